// Stand-in for the cast SDK's route discovery (a device, not rebuilt): publishes one receiver route to
// the real androidx MediaRouter; selecting it connects the stand-in session, unselecting it ends it.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

class StandInRouteProvider extends MediaRouteProvider {
    private final SessionManager sessionManager;

    StandInRouteProvider(Context context, String controlCategory, SessionManager sessionManager) {
        super(context);
        this.sessionManager = sessionManager;
        IntentFilter filter = new IntentFilter();
        filter.addCategory(controlCategory);
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(new MediaRouteDescriptor.Builder("stand-in-receiver", "Receptor stand-in")
                .addControlFilter(filter).setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV).build()).build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        return new RouteController() {
            @Override public void onSelect() { sessionManager.connectStandInReceiver(); }
            @Override public void onUnselect(int reason) { sessionManager.endCurrentSession(true); }
        };
    }
}
