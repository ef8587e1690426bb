// Stand-in for the cast SDK's CastSession (a device, not rebuilt).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient(this);

    public RemoteMediaClient getRemoteMediaClient() { return remoteMediaClient; }
}
