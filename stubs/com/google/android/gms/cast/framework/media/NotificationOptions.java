// Stand-in for the cast SDK's NotificationOptions (a device, not rebuilt).
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {
    public final String targetActivityClassName;
    public final List<String> actions;
    public final int[] compatActionIndices;
    public final long skipStepMs;

    NotificationOptions(Builder b) { targetActivityClassName = b.a; actions = b.b; compatActionIndices = b.d; skipStepMs = b.r; }

    public static class Builder {
        public String a;
        public List<String> b;
        public int[] d;
        public long r = 30000L;

        /**
         * Builds without checking the action lists, unlike the SDK builder, which rejects
         * out-of-range compat action indices.
         */
        public NotificationOptions build() { return new NotificationOptions(this); }
    }
}
