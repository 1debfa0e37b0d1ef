/*
 * Checks how the Dropbox settings screen writes its choices to the app's shared preferences.
 * Enabling stores dropbox=1 and dropbox_action=2 and starts ActivityDropboxAuth. Disabling stores
 * dropbox=0 and removes the stored credential. The folder radio stores both a position and a name.
 */
package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.dropbox.ActivityDropboxAuth;
import mic.app.gastosdiarios_clasico.dropbox.DropboxV7;
import mic.app.gastosdiarios_clasico.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ActivityDropboxSettingsTest
{
    /**
     * The preferences are read through Functions, the store whose keys these asserts check.
     */
    private final SharedPreferences preferences = new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();

    @Test
    public void enableOpensTheDropboxLoginAndDisableForgetsTheLink()
    {
        ActivityDropboxSettings activity = Robolectric.setupActivity(ActivityDropboxSettings.class);

        activity.findViewById(R.id.textEnabled).performClick();
        // Each default passed to getInt differs from the expected value, so a key that was never
        // written fails the assert.
        assertEquals(1, preferences.getInt("dropbox", 0));
        assertEquals(2, preferences.getInt("dropbox_action", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDropboxAuth.class.getName(), next.getComponent().getClassName());

        // the login screen stores the credential; disabling must forget it
        preferences.edit().putString(DropboxV7.DROPBOX_CREDENTIAL, "{\"access_token\":\"t\"}").commit();
        activity.findViewById(R.id.textDisabled).performClick();
        // The default of 1 makes a missing key fail, so only a written 0 passes.
        assertEquals(0, preferences.getInt("dropbox", 1));
        assertFalse(preferences.contains(DropboxV7.DROPBOX_CREDENTIAL));
    }

    @Test
    public void folderChoiceIsStoredByPositionAndName()
    {
        ActivityDropboxSettings activity = Robolectric.setupActivity(ActivityDropboxSettings.class);

        ((RadioButton) activity.findViewById(R.id.radioFolderApp)).performClick();

        // The app-folder radio is stored as position 1, with its name taken from
        // R.string.app_folder_v3.
        assertEquals(1, preferences.getInt("dropbox_folder_position", 0));
        assertEquals(activity.getString(R.string.app_folder_v3), preferences.getString("dropbox_folder_name", ""));
    }
}
