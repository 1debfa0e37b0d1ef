/*
 * Stand-in for Google Mobile Ads' InterstitialAd (AdMob, not served by the registry): load answers
 * later on the main thread, loaded or no fill as AdsTestSwitch says; show only counts the showing
 * (AdsTestSwitch.getInterstitialShows) since there is no ad to display.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsTestSwitch;

public class InterstitialAd {

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        final boolean loads = AdsTestSwitch.adsLoad();
        AdsTestSwitch.post(() -> {
            if (loads) {
                callback.onAdLoaded(new InterstitialAd());
            } else {
                callback.onAdFailedToLoad(AdsTestSwitch.noFill());
            }
        });
    }

    public void show(Activity activity) {
        // Only counts; the SDK would open a full-screen ad.
        AdsTestSwitch.interstitialShown();
    }
}
