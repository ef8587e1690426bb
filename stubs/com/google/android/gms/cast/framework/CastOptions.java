// Stand-in for the cast SDK's CastOptions (a device, not rebuilt).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.List;

public class CastOptions {
    private final String receiverApplicationId;
    private final CastMediaOptions castMediaOptions;

    /**
     * Keeps only the receiver ID and media options; the SDK's CastOptions keeps every setting.
     */
    public CastOptions(String receiverApplicationId, List<String> supportedNamespaces, boolean stopReceiverApplicationWhenEndingSession,
            LaunchOptions launchOptions, boolean resumeSavedSession, CastMediaOptions castMediaOptions,
            boolean enableReconnectionService, double volumeDelta, boolean enableIpv6Support) {
        this.receiverApplicationId = receiverApplicationId;
        this.castMediaOptions = castMediaOptions;
    }

    public String getReceiverApplicationId() { return receiverApplicationId; }
    public CastMediaOptions getCastMediaOptions() { return castMediaOptions; }
}
