/*
 * Stand-in for Google Mobile Ads' OnInitializationCompleteListener (AdMob, not served by the registry).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
