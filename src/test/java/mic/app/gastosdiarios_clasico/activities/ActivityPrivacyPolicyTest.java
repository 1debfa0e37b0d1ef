/*
 * Checks the privacy-policy screen: the policy link opens a view intent, agreeing stores the
 * acceptance flag and starts the main screen, and disagreeing finishes the screen. The manifest
 * lookup at the start fails with an exception if the activity is not declared.
 */
package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mic.app.gastosdiarios_clasico.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityPrivacyPolicyTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void agreeingIsRememberedAndOpensMainDisagreeingCloses() throws Exception {
        // declared in the manifest, so the host can start it
        context.getPackageManager().getActivityInfo(
                new android.content.ComponentName(context, ActivityPrivacyPolicy.class), PackageManager.GET_META_DATA);

        // The first instance covers the link and the agree button.
        ActivityPrivacyPolicy activity = Robolectric.buildActivity(ActivityPrivacyPolicy.class).setup().get();
        activity.findViewById(R.id.textPrivacyPolicy).performClick();
        // The link opens through an ACTION_VIEW intent, and its data string must contain
        // "privacy".
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().contains("privacy"));

        activity.findViewById(R.id.buttonAgree).performClick();
        // Agreeing writes the flag to the "store_values" preferences, where later start-ups check
        // it.
        assertTrue(context.getSharedPreferences("store_values", 0).getBoolean("privacy_policy_accepted", false));
        assertEquals(ActivityMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A new instance is needed because the first one has already moved on to the main screen.
        ActivityPrivacyPolicy other = Robolectric.buildActivity(ActivityPrivacyPolicy.class).setup().get();
        other.findViewById(R.id.buttonDisagree).performClick();
        assertTrue(other.isFinishing());
    }
}
