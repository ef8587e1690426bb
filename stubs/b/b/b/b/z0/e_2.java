// Stands in for ExoPlayer's extractors factory.
package b.b.b.b.z0;

public final class e_2 {
}
