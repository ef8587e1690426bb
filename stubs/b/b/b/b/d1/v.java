// Stands in for ExoPlayer's progressive (file) media source.
package b.b.b.b.d1;

import android.net.Uri;

import b.b.b.b.h1.f_2;
import b.b.b.b.h1.m;
import b.b.b.b.z0.e_2;

public final class v extends k {
    public v(Uri uri, f_2.a_2 factory, e_2 extractors, m policy, String cacheKey, int interval, Object tag) {
        // This stub drops the extractors and the other arguments, which ExoPlayer's progressive
        // source uses.
        super(uri, factory, false);
    }
}
