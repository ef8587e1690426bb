// Stand-in for the cast SDK's SessionManager (a device, not rebuilt).
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    private final List<SessionManagerListener> listeners = new ArrayList<>();
    private CastSession current;

    public CastSession getCurrentCastSession() { return current; }

    public void addSessionManagerListener(SessionManagerListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener listener) { listeners.remove(listener); }

    /** Stand-in only: connects to the stand-in receiver, as picking a cast device would. */
    public CastSession connectStandInReceiver() {
        endCurrentSession(true);
        CastSession session = new CastSession();
        for (SessionManagerListener l : new ArrayList<>(listeners)) l.onSessionStarting(session);
        session.connected = true;
        current = session;
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener l : new ArrayList<>(listeners)) l.onSessionStarted(session, sessionId);
        return session;
    }

    /**
     * Ignores stopCasting, which in the SDK decides whether the receiver app stops too; listeners
     * always get error 0.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null)
            return;
        for (SessionManagerListener l : new ArrayList<>(listeners)) l.onSessionEnding(session);
        session.connected = false;
        current = null;
        for (SessionManagerListener l : new ArrayList<>(listeners)) l.onSessionEnded(session, 0);
    }
}
