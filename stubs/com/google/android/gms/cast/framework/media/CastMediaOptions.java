// Stand-in for the cast SDK's CastMediaOptions (a device, not rebuilt).
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private final String expandedControllerActivityClassName;
    private final NotificationOptions notificationOptions;

    /**
     * Drops all but two arguments; the SDK's CastMediaOptions also reports the media intent
     * receiver class.
     */
    public CastMediaOptions(String mediaIntentReceiverClassName, String expandedControllerActivityClassName, Object imagePicker,
            NotificationOptions notificationOptions, boolean disableRemoteControlNotification, boolean mediaSessionEnabled) {
        this.expandedControllerActivityClassName = expandedControllerActivityClassName;
        this.notificationOptions = notificationOptions;
    }

    public String getExpandedControllerActivityClassName() { return expandedControllerActivityClassName; }
    public NotificationOptions getNotificationOptions() { return notificationOptions; }
}
