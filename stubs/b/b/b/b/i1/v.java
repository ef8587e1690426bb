// Stands in for ExoPlayer's priority task manager.
package b.b.b.b.i1;

public final class v {
    public void b(int priority) {
    }
}
