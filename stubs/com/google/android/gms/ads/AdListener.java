/*
 * Stand-in for Google Mobile Ads' AdListener (AdMob, not served by the registry): the banner events
 * an AdView of the stand-in reports.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
