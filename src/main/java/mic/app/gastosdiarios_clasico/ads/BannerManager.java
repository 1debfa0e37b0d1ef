/*
 * Shows an AdMob banner in the activity's layoutBanner container unless
 * PurchaseManager.isLicensed() reports true, and keeps that container visible only while an ad is
 * loaded. setBanner finds the container, replaces its contents with a fresh AdView, sizes it from
 * the container width and requests an ad; the ad listener then shows or hides the container, and
 * requests another ad after the ad is closed. initializeAdMob starts the Mobile Ads SDK, and
 * setPause, setResume and setDestroy pass activity lifecycle events to the current AdView.
 * getItemBanner builds a separate banner that none of the shared fields track.
 */
package mic.app.gastosdiarios_clasico.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.Map;
import java.util.Objects;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

public class BannerManager {

    /**
     * Log tag shared by every message from this class.
     */
    private static final String ADS = "AD_BANNER";
    private final Context context;
    /**
     * Assigned only by setBannerAdMob, so showBanner works only after setBanner has run; setResume
     * checks it for null instead.
     */
    private FrameLayout layoutBanner;
    /**
     * Created only for unlicensed users, which is why each lifecycle method checks it for null.
     */
    private AdView bannerAdMob;
    private final PurchaseManager purchaseManager;

    public BannerManager(Context context) {
        this.context = context;
        purchaseManager = new PurchaseManager(context);
    }

    /**
     * Completion callback for MobileAds.initialize; it logs each adapter's initialization state
     * and skips map entries whose status is null.
     */
    private static void logAdapterStatuses(InitializationStatus initializationStatus) {
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (String adapterClass : statusMap.keySet()) {
            AdapterStatus status = statusMap.get(adapterClass);
            if (status != null) {
                Log.d(ADS, "Adapter: " + adapterClass + ", Status: " + status.getInitializationState());
            }
        }
    }

    /**
     * Sizes the banner from the container's current pixel width, then requests an ad; a
     * NullPointerException on the way is logged rather than thrown.
     */
    private void loadBannerAdMob() {
        try {
            AdMob admob = new AdMob(context);
            AdSize adSize = admob.getBannerSize(layoutBanner.getWidth());
            bannerAdMob.setAdSize(adSize);

            // The request configuration is global to the SDK, so it is set before loadAd for this
            // request to use it.
            MobileAds.setRequestConfiguration(admob.requestConfiguration());

            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdMob.loadAd(adRequest);
        } catch (NullPointerException e) {
            Log.e(ADS, "error: " + e.getMessage());
        }
    }

    private void setBannerAdMob(int id) {
        // The cast requires the context to be an Activity; removeAllViews drops any earlier banner
        // so repeated calls don't stack views.
        layoutBanner = ((Activity) context).findViewById(R.id.layoutBanner);
        layoutBanner.removeAllViews();

        if (!purchaseManager.isLicensed()) {
            bannerAdMob = new AdView(context);
            bannerAdMob.setAdUnitId(context.getString(id));
            layoutBanner.addView(bannerAdMob);
            loadBannerAdMob();

            // Load failure hides the container and success shows it, so an empty banner slot never
            // takes space; closing the ad triggers a fresh load.
            bannerAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.i(ADS, "setBannerAdMob.onAdClosed()");
                    loadBannerAdMob();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.i(ADS, "setBannerAdMob.onAdFailedToLoad(): " + loadAdError.getMessage() + " (" + loadAdError.getCode() + ")");
                    showBanner(false);
                }

                @Override
                public void onAdLoaded() {
                    Log.i(ADS, "setBannerAdMob.onAdLoaded()");
                    showBanner(true);
                }
            });
        } else showBanner(false);
    }

    /**
     * True gives VISIBLE, false gives GONE, so a hidden container takes no layout space.
     */
    private void showBanner(boolean load) {
        layoutBanner.setVisibility(load ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns a 320 dp inline adaptive banner for the reports ad unit, with its load already
     * started. It doesn't consult PurchaseManager, and the lifecycle methods don't reach it, so
     * the caller owns it.
     */
    @NonNull
    public AdView getItemBanner() {
        AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, 320);
        AdView bannerAdView = new AdView(context);
        bannerAdView.setAdUnitId(context.getString(R.string.id_admob_banner_reports));
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(new AdRequest.Builder().build());

        return bannerAdView;
    }

    public void initializeAdMob() {
        try {
            Log.i(ADS, "initializeAdMob()");
            MobileAds.initialize(context, BannerManager::logAdapterStatuses);
        } catch (NullPointerException e) {
            Log.e(ADS, Objects.requireNonNull(e.getMessage()));
        }
    }

    public void setBanner(int id) {
        setBannerAdMob(id);
    }

    public void setDestroy() {
        if (bannerAdMob != null) bannerAdMob.destroy();
    }

    public void setPause() {
        if (bannerAdMob != null) bannerAdMob.pause();
    }

    /**
     * Also hides the container if a license now exists, so a purchase made while paused removes
     * the banner on return.
     */
    public void setResume() {
        if (bannerAdMob != null) bannerAdMob.resume();
        if (purchaseManager.isLicensed() && layoutBanner != null)
            layoutBanner.setVisibility(View.GONE);
    }
}
