// Stand-in for the cast SDK's MediaTrack (a device, not rebuilt).
package com.google.android.gms.cast;

public class MediaTrack {
    private final long id;
    private String name;

    MediaTrack(long id) { this.id = id; }

    public long getId() { return id; }
    public String getName() { return name; }

    public static class Builder {
        private final MediaTrack track;

        /**
         * Drops the track type, which the SDK's MediaTrack reports through getType.
         */
        public Builder(long trackId, int trackType) { track = new MediaTrack(trackId); }
        public Builder setName(String name) { track.name = name; return this; }
        public MediaTrack build() { return track; }
    }
}
