// Stand-in for Play services' obfuscated availability utilities (a device, not rebuilt).
package b.b.b.c.e;

public class h {
    /** Whether the user can resolve the error: missing, update required, disabled or invalid. */
    public static boolean b(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }
}
