/*
 * Stand-in for Google Mobile Ads' InitializationStatus (AdMob, not served by the registry): the
 * adapters by class name (empty in the stand-in).
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {

    Map<String, AdapterStatus> getAdapterStatusMap();
}
