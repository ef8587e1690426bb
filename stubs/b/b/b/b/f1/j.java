// Stands in for ExoPlayer's track selection array.
package b.b.b.b.f1;

public final class j {
}
