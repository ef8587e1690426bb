// Stands in for ExoPlayer's playback parameters.
package b.b.b.b;

public final class k0 {
}
