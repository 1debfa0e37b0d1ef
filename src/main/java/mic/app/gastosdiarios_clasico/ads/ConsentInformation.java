/*
 * Runs the Google User Messaging Platform consent flow for one activity. request() asks UMP to
 * refresh the consent status. On success, loadFormAfterUpdate loads the consent form and shows it
 * only when UMP says consent is required, with ConsentDismissListener logging any dismissal error.
 * On failure, logRequestError logs the error code and message.
 */
package mic.app.gastosdiarios_clasico.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentInformation {

    private static final String TAG = "CONSENT_INFORMATION";
    private final Context context;
    private final Activity activity;

    /**
     * The context must be an Activity; it is cast once here and reused for both UMP calls.
     */
    public ConsentInformation(Context context) {
        this.context = context;
        this.activity = (Activity) context;
    }

    public static void loadFormAfterUpdate(ConsentInformation instance) {
        instance.loadForm(instance.activity);
    }

    public static void logRequestError(FormError error) {
        Log.e(TAG, String.format("Error code: " + error.getErrorCode() + ", " + error.getMessage()));
    }

    /**
     * Dismissal may report a null error when nothing went wrong, hence the check.
     */
    public static void logFormError(FormError error) {
        if (error != null)
            Log.e(TAG, String.format("Error code: " + error.getErrorCode() + ", " + error.getMessage()));
    }

    /**
     * Default parameters with no debug geography or age setting.
     */
    private ConsentRequestParameters getParams() {
        return new ConsentRequestParameters.Builder().build();
    }

    private void loadForm(Activity activity) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                new ConsentDismissListener());
    }

    public void request() {
        UserMessagingPlatform.getConsentInformation(context)
                .requestConsentInfoUpdate(
                        activity,
                        getParams(),
                        () -> loadFormAfterUpdate(this),
                        ConsentInformation::logRequestError
                );
    }
}
