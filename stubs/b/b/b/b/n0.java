// Stands in for ExoPlayer's event listener defaults.
package b.b.b.b;

public final class n0 {
    public static void a(m0.b_2 listener, int repeatMode) {
    }

    public static void a(m0.b_2 listener, boolean shuffleModeEnabled) {
    }
}
