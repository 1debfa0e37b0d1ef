/*
 * Stand-in for Google Mobile Ads' RewardedAd (AdMob, not served by the registry): load answers later
 * on the main thread, loaded or no fill as AdsTestSwitch says; after show, the reward reaches the
 * listener only when a test calls AdsTestSwitch.watchRewardedAd().
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsTestSwitch;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback callback) {
        final boolean loads = AdsTestSwitch.adsLoad();
        AdsTestSwitch.post(() -> {
            if (loads) {
                callback.onAdLoaded(new RewardedAd());
            } else {
                callback.onAdFailedToLoad(AdsTestSwitch.noFill());
            }
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Only stores the listener; the SDK opens a full-screen ad.
        AdsTestSwitch.rewardedShown(listener);
    }
}
