/*
 * Ad listener that finishes the held Player2Activity when its ad closes, ending that screen
 * together with the ad.
 */
package app.ui;

import com.google.android.gms.ads.AdListener;
import com.dorvozo.Player2Activity;

public class AdCloseListener extends AdListener {
    public final Player2Activity activity;

    public AdCloseListener(Player2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        this.activity.finish();
    }
}
