/*
 * Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (AdMob, not served by the registry):
 * told when the user earned a rewarded ad's reward (in the stand-in: when a test says so).
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
