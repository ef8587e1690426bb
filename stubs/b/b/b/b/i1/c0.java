// Stands in for ExoPlayer's utilities: the SDK level and the looper.
package b.b.b.b.i1;

import android.os.Build;
import android.os.Looper;

public final class c0 {
    public static final int a = Build.VERSION.SDK_INT;

    public static Looper a() {
        Looper looper = Looper.myLooper();
        return looper != null ? looper : Looper.getMainLooper();
    }
}
