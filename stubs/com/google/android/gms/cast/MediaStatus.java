// Stand-in for the cast SDK's MediaStatus (a device, not rebuilt).
package com.google.android.gms.cast;

public class MediaStatus {
    private final long[] activeTrackIds;

    public MediaStatus(long[] activeTrackIds) { this.activeTrackIds = activeTrackIds; }

    public long[] getActiveTrackIds() { return activeTrackIds; }
}
