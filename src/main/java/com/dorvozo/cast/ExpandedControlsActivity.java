package com.dorvozo.cast;

import android.view.Menu;

import cast.ui.AdAutoShowListener;

import b.b.b.c.d.f.a_2;
import app.ui.tracks.host.b_2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dorvozo.R;

public class ExpandedControlsActivity extends b_2 {

    /**
     * Every time the options menu is built, a new interstitial is created and loaded. The listener
     * is handed that same instance.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cast, menu);
        a_2.a(this, menu, R.id.media_route_menu_item);
        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_cast));
        mInterstitialAd.setAdListener(new AdAutoShowListener(this, mInterstitialAd));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        return true;
    }
}
