// Stands in for ExoPlayer's base media source: the URI, how to open it, and whether it is an HLS playlist.
package b.b.b.b.d1;

import android.net.Uri;

import b.b.b.b.h1.f_2;
import b.b.b.b.v0.a_2;

public abstract class k implements s {
    public final Uri a;
    public final f_2.a_2 b;
    public final boolean c;

    protected k(Uri uri, f_2.a_2 factory, boolean hls) {
        a = uri;
        b = factory;
        c = hls;
    }

    public void a(a_2 listener) {
    }
}
