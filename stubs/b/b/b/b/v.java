// Stands in for ExoPlayer's renderers factory.
package b.b.b.b;

import android.content.Context;

public final class v {
    public v(Context context) {
    }
}
