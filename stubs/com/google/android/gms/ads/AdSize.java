/*
 * Stand-in for Google Mobile Ads' AdSize (AdMob, not served by the registry): a banner size in dp;
 * the adaptive sizes of the stand-in are the asked width by a 50 dp height.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private static final int ADAPTIVE_HEIGHT = 50;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        // Fixed 50 dp here and below; the SDK computes it.
        return new AdSize(width, ADAPTIVE_HEIGHT);
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ADAPTIVE_HEIGHT);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
