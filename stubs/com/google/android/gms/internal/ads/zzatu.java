/*
 * Stand-in for com.google.android.gms.internal.ads.zzatu, an obfuscated class of Google Mobile Ads
 * (play-services-ads, not served by the registry) that the library fragment
 * androidx/media/session/MediaTrackEventHelper names: a listener for the checksums the package
 * manager reports. The stand-in only gives the type.
 */
package com.google.android.gms.internal.ads;

import android.content.pm.PackageManager;

public interface zzatu extends PackageManager.OnChecksumsReadyListener {
}
