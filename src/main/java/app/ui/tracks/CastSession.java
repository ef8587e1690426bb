/*
 * Holds a Play services cast session and tells whether track selection can work on it.
 */
package app.ui.tracks;

/**
 * Wraps a cast session for the tracks chooser.
 */
public final class CastSession {
    public final com.google.android.gms.cast.framework.CastSession session;

    public CastSession(com.google.android.gms.cast.framework.CastSession session) {
        this.session = session;
    }

    /**
     * True for a connected session with media loaded.
     */
    public final boolean isReady() {
        // Through short-circuit evaluation, the remote media client is read only when the session
        // is connected.
        return session.isConnected() && session.getRemoteMediaClient().hasMediaSession();
    }
}
