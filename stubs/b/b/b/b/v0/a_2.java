// Stands in for ExoPlayer's analytics collector and its factory.
package b.b.b.b.v0;

public class a_2 {
    public static class a_3 {
    }
}
