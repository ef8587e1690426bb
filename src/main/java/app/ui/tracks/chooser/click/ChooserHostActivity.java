/*
 * Lets the tracks chooser reach the activity and ask it for the cast session. The session comes
 * wrapped in the app's own CastSession so the chooser can check whether it is ready.
 */
package app.ui.tracks.chooser.click;

import android.app.Activity;

import app.ui.tracks.CastSession;

import com.google.android.gms.cast.framework.CastContext;

/**
 * The activity that hosts the tracks chooser, and the cast session it sees.
 */
public final class ChooserHostActivity {
    public final Activity activity;

    public ChooserHostActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The current cast session, or null when there is none.
     */
    public final CastSession getCastSession() {
        com.google.android.gms.cast.framework.CastSession session = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
        // A new wrapper is made on each call, so callers see the session that is current at that
        // moment.
        return session == null ? null : new CastSession(session);
    }
}
