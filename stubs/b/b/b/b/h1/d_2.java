// Stands in for ExoPlayer's bandwidth meter.
package b.b.b.b.h1;

public interface d_2 {
}
