/*
 * Ad listener that shows its interstitial as soon as the ad finishes loading. The constructor does
 * not keep the activity it is given.
 */
package cast.ui;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.dorvozo.cast.ExpandedControlsActivity;

public class AdAutoShowListener extends AdListener
{
   public final InterstitialAd mInterstitialAd;

   public AdAutoShowListener (ExpandedControlsActivity activity, InterstitialAd interstitialAd)
   {
      mInterstitialAd = interstitialAd;
   }

   @Override
   public void onAdLoaded ()
   {
      // Checks the loaded state again before showing.
      if (mInterstitialAd.isLoaded())
      {
         mInterstitialAd.show();
      }
   }
}
