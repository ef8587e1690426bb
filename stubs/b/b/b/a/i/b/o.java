// Stands in for the play-services check helper: argument, state and null checks, and the bandwidth meter.
package b.b.b.a.i.b;

import android.content.Context;

import b.b.b.b.h1.d_2;
import b.b.b.b.h1.k;

public final class o {
    public static void b(boolean ok, Object message) {
        if (!ok) throw new IllegalArgumentException(String.valueOf(message));
    }

    public static void c(boolean ok) {
        if (!ok) throw new IllegalStateException();
    }

    public static <T> T a(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }

    public static d_2 a(Context context) {
        return new k();
    }
}
