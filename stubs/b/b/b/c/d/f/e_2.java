// Stand-in for the cast SDK's obfuscated OptionsProvider (a device, not rebuilt).
package b.b.b.c.d.f;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;

import java.util.List;

public interface e_2 {
    CastOptions getCastOptions(Context context);
    List<s> getAdditionalSessionProviders(Context context);
}
