/*
 * Adds the Cast route button to the expanded controller's menu and, each time the menu is created,
 * starts loading an interstitial ad whose listener, AdAutoShowListener, is given both the activity
 * and the ad.
 */
package com.dorvozo.cast;

import android.view.Menu;

import cast.ui.AdAutoShowListener;

import app.ui.tracks.host.ExpandedControllerActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.ads.InterstitialAd;
import com.dorvozo.R;

public class ExpandedControlsActivity extends ExpandedControllerActivity {

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cast, menu);
        // Binds the route button to the media_route_menu_item entry, which exists only after the
        // inflate just above, so that call must come first.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_cast));
        mInterstitialAd.setAdListener(new AdAutoShowListener(this, mInterstitialAd));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        return true;
    }
}
