/*
 * Stand-in for Google Mobile Ads' RewardedAdLoadCallback (AdMob, not served by the registry).
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
