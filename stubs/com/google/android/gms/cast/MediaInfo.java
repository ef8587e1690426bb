// Stand-in for the cast SDK's MediaInfo (a device, not rebuilt).
package com.google.android.gms.cast;

import java.util.List;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public String a;
    public int b;
    public String c;
    public MediaMetadata d;
    public List<MediaTrack> e;

    /**
     * Keeps only the content ID, stream type, content type, metadata and tracks; the duration,
     * custom data and other arguments are dropped, where the SDK's MediaInfo keeps them.
     */
    public MediaInfo(String contentId, int streamType, String contentType, MediaMetadata metadata, long duration,
            List<MediaTrack> tracks, Object textTrackStyle, String customData, List<?> adBreaks, List<?> adBreakClips,
            String entity, Object vastAdsRequest, long startAbsoluteTime, String hlsSegmentFormat, String hlsVideoSegmentFormat) {
        a = contentId; b = streamType; c = contentType; d = metadata; e = tracks;
    }

    public void a(int streamType) { b = streamType; }
    public String getContentId() { return a; }
    public int getStreamType() { return b; }
    public String getContentType() { return c; }
    public MediaMetadata getMetadata() { return d; }
    public List<MediaTrack> getMediaTracks() { return e; }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId, -1, null, null, -1, null, null, null, null, null, null, null, -1, null, null);
        }

        public Builder setContentType(String type) { info.c = type; return this; }
        public Builder setStreamType(int type) { info.b = type; return this; }
        public Builder setMetadata(MediaMetadata metadata) { info.d = metadata; return this; }
        public Builder setMediaTracks(List<MediaTrack> tracks) { info.e = tracks; return this; }
        public MediaInfo build() { return info; }
    }
}
