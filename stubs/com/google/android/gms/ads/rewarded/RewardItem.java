/*
 * Stand-in for Google Mobile Ads' RewardItem (AdMob, not served by the registry): the reward a
 * watched rewarded ad gives (the code reads none of its members).
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
