// Stand-in for the cast SDK's Session (a device, not rebuilt).
package com.google.android.gms.cast.framework;

public abstract class Session {
    boolean connected;

    public boolean isConnected() { return connected; }
}
