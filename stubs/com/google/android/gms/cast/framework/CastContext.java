// Stand-in for the cast SDK's CastContext (a device, not rebuilt).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext instance;
    private final Context app;
    private final CastOptions options;
    private final SessionManager sessionManager = new SessionManager();
    private final MediaRouteSelector selector;

    /** Adds the stand-in receiver's route to the application's media router. */
    private CastContext(Context app, CastOptions options) {
        this.app = app;
        this.options = options;
        String category = "com.google.android.gms.cast.CATEGORY_CAST/" + options.getReceiverApplicationId();
        selector = new MediaRouteSelector.Builder().addControlCategory(category).build();
        MediaRouter.getInstance(app).addProvider(new StandInRouteProvider(app, category, sessionManager));
    }

    /** Reads the options provider named in the manifest's application meta-data (once per application). */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        // Makes a new context whenever another application context is passed; the SDK keeps one
        // shared instance for the process.
        if (instance == null || instance.app != app) {
            try {
                Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                OptionsProvider provider = (OptionsProvider) Class.forName(meta.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY)).getDeclaredConstructor().newInstance();
                instance = new CastContext(app, provider.getCastOptions(app));
            } catch (Exception e) {
                throw new IllegalStateException("Failed to initialize CastContext.", e);
            }
        }
        return instance;
    }

    public CastOptions getCastOptions() { return options; }
    public SessionManager getSessionManager() { return sessionManager; }
    public MediaRouteSelector getMergedSelector() { return selector; }
}
