// Stand-in for the cast SDK's RemoteMediaClient (a device, not rebuilt).
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class RemoteMediaClient {
    private final CastSession session;
    private MediaInfo mediaInfo;
    private long[] activeTrackIds;

    public RemoteMediaClient(CastSession session) { this.session = session; }

    public interface MediaChannelResult {
        Status getStatus();
    }

    /** Hands the media to the receiver of a connected session; the result arrives on the main thread. */
    public PendingResult<MediaChannelResult> load(MediaInfo info, boolean autoplay, long playPosition) {
        boolean connected = session.isConnected();
        if (connected) {
            mediaInfo = info;
            activeTrackIds = new long[0];
        }
        return result(connected);
    }

    /** Makes the given tracks of the loaded media the active ones, as the media status then reports. */
    public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
        boolean ready = session.isConnected() && hasMediaSession();
        if (ready)
            activeTrackIds = trackIds.clone();
        return result(ready);
    }

    private static PendingResult<MediaChannelResult> result(boolean success) {
        Status status = new Status(success ? 0 : 2100);
        MediaChannelResult result = () -> status;
        return callback -> new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }

    public MediaInfo getMediaInfo() { return mediaInfo; }
    public MediaStatus getMediaStatus() { return hasMediaSession() ? new MediaStatus(activeTrackIds) : null; }
    public boolean hasMediaSession() { return mediaInfo != null; }
}
