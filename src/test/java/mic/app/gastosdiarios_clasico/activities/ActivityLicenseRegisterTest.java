/*
 * Drives the licence screen's open button twice and checks both outcomes. The first click happens
 * while nothing can answer the register action, so it expects an attention dialog, no started
 * activity and the screen still open. The test then gives the shadow package manager a component
 * and an intent filter for that action. The second click then expects a launch that carries a
 * bundle, and the screen finishing. The application and its package manager keep their state
 * between the two clicks, so the two steps must run in this order.
 */
package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mic.app.gastosdiarios_clasico.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityLicenseRegisterTest {

    /**
     * The action the licence app's register screen declares; the intent filter added later and the
     * assertion on the launched intent both use it, so the second click resolves only if they
     * match.
     */
    private static final String ACTION_REGISTER = "mic.app.gastosdiarios_licencia.ActivityRegister";

    @Test
    public void openLicenceAppWarnsWhileItIsMissingThenAsksItToRegister() {
        Application application = RuntimeEnvironment.getApplication();
        // With activity checking on, Robolectric throws when no installed activity resolves an
        // intent, so the first click really meets a missing licence app instead of quietly
        // recording a launch.
        shadowOf(application).checkActivities(true);
        ActivityLicenseRegister activity = Robolectric.buildActivity(ActivityLicenseRegister.class).setup().get();

        assertTrue(activity.findViewById(R.id.buttonOpenLicense).performClick());
        // Runs the tasks posted by the click so the warning dialog is showing before it is read.
        ShadowLooper.idleMainLooper();
        Dialog attention = ShadowDialog.getLatestDialog();
        assertTrue(attention.isShowing());
        assertEquals(activity.getString(R.string.message_error_try_again),
                ((TextView) attention.findViewById(R.id.textLine1)).getText().toString());
        // Nothing was queued as started, so the failed launch left no intent behind.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // The licence app installed: its register screen answers the action.
        ComponentName register = new ComponentName("mic.app.gastosdiarios_licencia", "mic.app.gastosdiarios_licencia.ActivityRegister");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(register);
        IntentFilter filter = new IntentFilter(ACTION_REGISTER);
        // An implicit intent sent through startActivity resolves only against filters with the
        // default category, so the filter needs it as well as the action.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(register, filter);

        assertTrue(activity.findViewById(R.id.buttonOpenLicense).performClick());
        // The intent the second click started, now that the shadow package manager resolves the
        // action.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACTION_REGISTER, intent.getAction());
        // The extras travel inside a nested bundle under the key "bundle", not as top-level
        // extras.
        Bundle bundle = intent.getBundleExtra("bundle");
        assertEquals("2", bundle.getString("app_version"));
        assertTrue(bundle.getBoolean("open_register_activity"));
        // After a successful hand-off the screen closes itself, unlike after the first, failed
        // click.
        assertTrue(activity.isFinishing());
    }
}
