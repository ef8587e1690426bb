// Stands in for ExoPlayer's default bandwidth meter.
package b.b.b.b.h1;

import b.b.b.b.v0.a_2;

public final class k implements d_2 {
    public final e c = new e();

    public static final class e {
        public void a(a_2 listener) {
        }
    }
}
