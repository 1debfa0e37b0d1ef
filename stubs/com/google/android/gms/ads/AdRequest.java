/*
 * Stand-in for Google Mobile Ads' AdRequest (AdMob, not served by the registry): an empty request
 * built by its Builder; the stand-in's loads answer as AdsTestSwitch says.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
