// Stand-in for the cast SDK's obfuscated CastContext (a device, not rebuilt).
package b.b.b.c.d.f;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

public final class b_2 {
    private final CastContext castContext;

    private b_2(CastContext castContext) { this.castContext = castContext; }

    public static b_2 a(Context context) { return new b_2(CastContext.getSharedInstance(context)); }
    public SessionManager b() { return castContext.getSessionManager(); }
}
