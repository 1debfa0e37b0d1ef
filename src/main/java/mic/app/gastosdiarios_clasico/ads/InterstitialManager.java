/*
 * Loads and shows a full-screen AdMob interstitial for the home ad unit, for users without a
 * license. requestNewInterstitial starts an asynchronous load, and its callback stores the loaded
 * ad or clears the stored one on failure. showInterstitial displays whatever is stored, so a load
 * must finish before showing works; showing too early only logs an error.
 */
package mic.app.gastosdiarios_clasico.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

public class InterstitialManager {

    private static final String ADS = "AD_INTERSTITIAL";
    private final Activity activity;
    private final Context context;
    /**
     * Last successfully loaded ad; null before the first load completes or after a failed load.
     */
    private InterstitialAd interstitialAdMob;
    private final PurchaseManager purchaseManager;

    public InterstitialManager(Context context) {
        // The cast requires an Activity, which InterstitialAd.show needs.
        activity = (Activity) context;
        this.context = context;
        purchaseManager = new PurchaseManager(context);
    }

    private void requestAdMobInterstitial() {
        Log.i(ADS, "requestAdMobInterstitial()");
        String adID = context.getString(R.string.id_admob_interstitial_home);
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, adID, adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(ADS, "requestAdMobInterstitial.onAdFailedToLoad(): " + loadAdError.getMessage() + " (" + loadAdError.getCode() + ")");
                Log.i(ADS, "configured to read one interstitial per minute.");
                // Clearing here keeps an older ad from being shown after a failed reload.
                interstitialAdMob = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i(ADS, "requestAdMobInterstitial.onAdLoaded()");
                interstitialAdMob = interstitialAd;
            }
        });
    }

    private void showAdMobInterstitial() {
        if (interstitialAdMob != null) {
            Log.i(ADS, "showAdMobInterstitial()");
            interstitialAdMob.show(activity);
        } else {
            Log.e(ADS, "interstitialAdMob is null!");
        }
    }

    public void requestNewInterstitial() {
        if (!purchaseManager.isLicensed()) requestAdMobInterstitial();
    }

    /**
     * The license is checked again here, so a purchase made between request and show suppresses
     * the ad.
     */
    public void showInterstitial() {
        if (!purchaseManager.isLicensed()) showAdMobInterstitial();
    }
}
