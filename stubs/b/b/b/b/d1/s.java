// Stands in for ExoPlayer's media source.
package b.b.b.b.d1;

public interface s {
}
