// Stands in for ExoPlayer's playback error; a is its type (0 = source).
package b.b.b.b;

public final class w extends Exception {
    public final int a;

    public w(int type, String message, Throwable cause) {
        super(message, cause);
        a = type;
    }
}
