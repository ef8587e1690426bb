// Stand-in for the ads SDK's RewardItem (an ad service, not rebuilt).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
