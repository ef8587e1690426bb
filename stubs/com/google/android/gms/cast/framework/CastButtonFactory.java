// Stand-in for the cast SDK's CastButtonFactory (a device, not rebuilt).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

public final class CastButtonFactory {
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null)
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        MediaRouteSelector selector = CastContext.getSharedInstance(context).getMergedSelector();
        ActionProvider provider = MenuItemCompat.getActionProvider(item);
        if (provider instanceof MediaRouteActionProvider)
            ((MediaRouteActionProvider) provider).setRouteSelector(selector);
        else
            ((MediaRouteButton) item.getActionView()).setRouteSelector(selector);
        return item;
    }
}
