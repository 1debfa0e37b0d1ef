/*
 * Loads a rewarded AdMob ad for an ad unit the caller chooses, and reports the outcome through
 * OnFinishedListener. requestRewardedAd starts the load. When the load succeeds, it enables the
 * given button with new text and color so the user can call showRewardedAd. Showing the stored ad
 * reports true once the user earns the reward, and a failed load reports false. Unlike the other
 * managers, this one makes no license check.
 */
package mic.app.gastosdiarios_clasico.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import mic.app.gastosdiarios_clasico.R;

public class RewardedManager {

    private static final String ADS = "AD_REWARDED";
    private final Activity activity;
    private final Context context;
    /**
     * Gets true when the reward is earned and false when loading fails; it is not called on a
     * successful load or when show finds no ad.
     */
    private final OnFinishedListener listener;
    private RewardedAd rewardedAd;

    public RewardedManager(Context context, OnFinishedListener listener) {
        this.activity = (Activity) context;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Ignores the reward's amount and type and only signals completion to the owning instance's
     * listener.
     */
    public static void grantReward(RewardedManager instance, RewardItem rewardItem) {
        Log.i(ADS, "*** REWARDED ***");
        instance.listener.setFinished(true);
    }

    /**
     * idAds is a string resource holding the ad unit; the button changes only on a successful
     * load, so after a failure it stays as the caller set it.
     */
    private void requestRewardedAdMob(int idAds, TextView buttonAds, int color) {
        Log.i(ADS, "requestRewardedAdMob()");
        String adID = context.getString(idAds);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, adID, adRequest, new RewardedAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.i(ADS, "onRewardedAdFailedToLoad(): " + loadAdError.getMessage());

                listener.setFinished(false);
                rewardedAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                super.onAdLoaded(ad);
                Log.i(ADS, "onAdLoaded()");

                rewardedAd = ad;
                buttonAds.setText(R.string.license_promotion_button_2);
                buttonAds.setTextColor(color);
                buttonAds.setEnabled(true);
            }
        });
    }

    private void showRewardedAdMob() {
        Log.i(ADS, "showRewardedAdMob()");
        if (rewardedAd != null) {
            // The lambda runs only when the user earns the reward, not when the ad is merely
            // dismissed.
            rewardedAd.show(activity, rewardItem -> grantReward(this, rewardItem));
        } else {
            Log.i(ADS, "The rewarded is null");
        }
    }

    public void requestRewardedAd(int idAds, TextView buttonAds, int color) {
        requestRewardedAdMob(idAds, buttonAds, color);
    }

    public void showRewardedAd() {
        showRewardedAdMob();
    }

    public interface OnFinishedListener {
        void setFinished(boolean finished);
    }
}
