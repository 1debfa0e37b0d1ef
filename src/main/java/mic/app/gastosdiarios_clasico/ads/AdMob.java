package mic.app.gastosdiarios_clasico.ads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.RequestConfiguration;

/**
 * The AdMob settings BannerManager asks for: the banner size for the container's width and the
 * request configuration given to MobileAds before each load.
 */
public class AdMob {

    private final Context context;

    public AdMob(Context context) {
        this.context = context;
    }

    /**
     * An anchored adaptive banner as wide as the container. The width comes in pixels and is 0
     * while the container is not laid out yet; then the screen width is used.
     */
    public AdSize getBannerSize(int widthPixels) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 1080 pixels at density 2.75 gives 392.7, cut to 392 dp below.
        float width = widthPixels > 0 ? widthPixels : metrics.widthPixels;
        // AdSize takes the width in dp, so pixels are divided by density and truncated.
        int adWidth = (int) (width / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public RequestConfiguration requestConfiguration() {
        // The default configuration: no test devices or content rating set.
        return new RequestConfiguration.Builder().build();
    }
}
