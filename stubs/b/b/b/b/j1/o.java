// Stands in for ExoPlayer's video listener.
package b.b.b.b.j1;

public interface o {
    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void a(int width, int height);

    void b();
}
