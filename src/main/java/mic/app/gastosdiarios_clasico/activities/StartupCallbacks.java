/*
 * Implements three unrelated callbacks in one class, and each one casts the stored activity to a
 * different type. The location result needs ActivityMain, the splash keep-on-screen check needs
 * ActivitySplash, and the billing product response needs ActivityStore.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;

import androidx.core.splashscreen.SplashScreen;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

import mic.app.gastosdiarios_clasico.server.RequestLocationV2;

public final class StartupCallbacks implements RequestLocationV2.OnFinished, SplashScreen.KeepOnScreenCondition, ProductDetailsResponseListener {
    public final Activity activity;

    public StartupCallbacks(Activity activity) {
        this.activity = activity;
    }

    /**
     * The location arrives as city then country but is passed on as country then city. success is
     * not checked, so saveUserLocation also runs after a failed lookup.
     */
    @Override
    public void onFinish(boolean success, String cityName, String countryCode) {
        ((ActivityMain) this.activity).saveUserLocation(countryCode, cityName);
    }

    @Override
    public boolean shouldKeepOnScreen() {
        return ((ActivitySplash) this.activity).isKeepSplashScreen();
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List list) {
        ((ActivityStore) this.activity).onProductsQueried(billingResult, list);
    }
}
