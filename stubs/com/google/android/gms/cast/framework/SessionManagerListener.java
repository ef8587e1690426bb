// Stand-in for the cast SDK's SessionManagerListener (a device, not rebuilt).
package com.google.android.gms.cast.framework;

/**
 * Unlike the SDK's generic SessionManagerListener<T>, callbacks here receive a plain Session.
 */
public interface SessionManagerListener {
    void onSessionStarting(Session session);
    void onSessionStarted(Session session, String sessionId);
    void onSessionStartFailed(Session session, int error);
    void onSessionEnding(Session session);
    void onSessionEnded(Session session, int error);
    void onSessionResuming(Session session, String sessionId);
    void onSessionResumed(Session session, boolean wasSuspended);
    void onSessionResumeFailed(Session session, int error);
    void onSessionSuspended(Session session, int reason);
}
