/*
 * Stand-in for Google Mobile Ads' AdView (AdMob, not served by the registry): a real (empty) view
 * that goes into layouts and list rows. loadAd reaches no network: the listener later hears
 * onAdLoaded or onAdFailedToLoad (no fill) as AdsTestSwitch says.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight(Math.round(adSize.getHeight() * density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        final boolean loads = AdsTestSwitch.adsLoad();
        AdsTestSwitch.post(() -> {
            if (destroyed || adListener == null) return;
            if (loads) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(AdsTestSwitch.noFill());
            }
        });
    }

    /**
     * Does nothing here; the SDK's pause stops refresh and other work.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
