// Stand-in for the cast SDK's obfuscated CastButtonFactory (a device, not rebuilt).
package b.b.b.c.d.f;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.framework.CastButtonFactory;

public final class a_2 {
    public static MenuItem a(Context context, Menu menu, int menuResourceId) {
        return CastButtonFactory.setUpMediaRouteButton(context, menu, menuResourceId);
    }
}
