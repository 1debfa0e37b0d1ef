/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, AdMob), which the registry does not serve:
 * the test switch of the stand-in. No ad network is reached; every load fails with "no fill" unless a
 * test calls setAdsLoad(true), an interstitial's show only counts, and a shown rewarded ad earns its
 * reward only when a test calls watchRewardedAd(). Only tests call the public methods here.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public final class AdsTestSwitch {

    /** The error code the stand-in reports when loads fail (AdMob's "no fill"). */
    public static final int ERROR_CODE_NO_FILL = 3;

    private static boolean adsLoad;
    private static int interstitialShows;
    private static OnUserEarnedRewardListener shownRewarded;

    private AdsTestSwitch() {
    }

    /** Tests: later ad loads succeed (true) or fail with no fill (false, the default). */
    public static void setAdsLoad(boolean load) {
        adsLoad = load;
    }

    /** Tests: how many interstitials were shown since the last reset. */
    public static int getInterstitialShows() {
        return interstitialShows;
    }

    /**
     * Tests: the user watched the shown rewarded ad to its end, so its listener earns the reward.
     * Returns false when no rewarded ad is showing.
     */
    public static boolean watchRewardedAd() {
        OnUserEarnedRewardListener listener = shownRewarded;
        shownRewarded = null;
        if (listener == null) return false;
        listener.onUserEarnedReward(new RewardItem() {
        });
        return true;
    }

    /** Tests: back to the start state (loads fail, nothing shown). */
    public static void reset() {
        adsLoad = false;
        interstitialShows = 0;
        shownRewarded = null;
    }

    // Used by the stand-in's own classes.

    public static boolean adsLoad() {
        return adsLoad;
    }

    public static void interstitialShown() {
        interstitialShows++;
    }

    public static void rewardedShown(OnUserEarnedRewardListener listener) {
        shownRewarded = listener;
    }

    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.");
    }

    /** Ad callbacks arrive later on the main thread, as the real SDK delivers them. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
