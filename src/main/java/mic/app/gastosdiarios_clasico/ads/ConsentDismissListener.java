/*
 * Passes the consent form's dismissal result to ConsentInformation.logFormError, which logs only a
 * non-null error.
 */
package mic.app.gastosdiarios_clasico.ads;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ConsentDismissListener
        implements ConsentForm.OnConsentFormDismissedListener {

    @Override
    public final void onConsentFormDismissed(FormError error) {
        ConsentInformation.logFormError(error);
    }
}
