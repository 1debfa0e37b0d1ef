package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

/**
 * The older ads consent screen (ads/ConsentInformation asks through UMP now, and nothing starts
 * this one). Only what its listeners call: the agree check box, and the agree and reject buttons,
 * which close the screen with the user's answer.
 */
public class ActivityAd extends Activity {
    private boolean agreed = false;

    static void onAgreeCheckedChanged(ActivityAd activity, CompoundButton buttonView, boolean isChecked) {
        activity.agreed = isChecked;
    }

    static void onAgreeClick(ActivityAd activity, View view) {
        // Until the box is checked, the agree button does nothing and the screen stays open.
        if (activity.agreed) {
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    static void onRejectClick(ActivityAd activity, View view) {
        // Reject always closes the screen, whatever the state of the check box.
        activity.setResult(RESULT_CANCELED);
        activity.finish();
    }
}
