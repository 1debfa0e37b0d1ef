/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump, consent SDK), which the
 * registry does not serve: consent is never required here, so the update succeeds and no form is
 * shown (the dismissed listener hears no error). Callbacks arrive later on the main thread.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        // Always succeeds; onFailure is never called, unlike the SDK.
        return (activity, parameters, onSuccess, onFailure) ->
                post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public static void loadAndShowConsentFormIfRequired(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        post(() -> listener.onConsentFormDismissed(null));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
