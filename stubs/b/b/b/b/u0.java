// Stands in for ExoPlayer's timeline.
package b.b.b.b;

public final class u0 {
}
