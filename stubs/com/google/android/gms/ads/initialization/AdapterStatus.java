/*
 * Stand-in for Google Mobile Ads' AdapterStatus (AdMob, not served by the registry): the state of a
 * mediation adapter (the stand-in has none).
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    State getInitializationState();

    enum State {
        NOT_READY,
        READY
    }
}
