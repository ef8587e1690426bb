// Stand-in for the cast SDK's RemoteMediaClient (a device, not rebuilt).
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class RemoteMediaClient {
    private final CastSession session;
    private MediaInfo mediaInfo;

    public RemoteMediaClient(CastSession session) { this.session = session; }

    public interface MediaChannelResult {
        Status getStatus();
    }

    /** Hands the media to the receiver of a connected session; the result arrives on the main thread. */
    public PendingResult<MediaChannelResult> load(MediaInfo info, boolean autoplay, long playPosition) {
        boolean connected = session.isConnected();
        if (connected)
            mediaInfo = info;
        Status status = new Status(connected ? 0 : 2100);
        MediaChannelResult result = () -> status;
        return callback -> new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }

    public MediaInfo getMediaInfo() { return mediaInfo; }
    public boolean hasMediaSession() { return mediaInfo != null; }
}
