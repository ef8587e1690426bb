// Stands in for ExoPlayer's video listener defaults.
package b.b.b.b.j1;

public final class n {
    public static void a(o listener) {
    }
}
