/*
 * Tests the rewarded video that unlocks the gallery button on a saved expense's edit screen.
 * editRecord writes currencies, accounts, categories and one movement into the Database, then
 * opens ActivityEditRecords on that movement's id. Tapping the gallery shows a licence dialog.
 * With ads loading, the image picker must start only after AdsTestSwitch delivers the reward.
 * Without that switch, a second dialog appears, the video option is disabled and no activity
 * starts.
 */
package mic.app.gastosdiarios_clasico.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.android.gms.ads.AdsTestSwitch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityEditRecords;
import mic.app.gastosdiarios_clasico.files.Database;

@RunWith(RobolectricTestRunner.class)
public class RewardedManagerTest {

    @Rule public LicenceRule licence = new LicenceRule();

    /** The edit screen of a saved expense, whose gallery button asks for the licence. */
    private ActivityEditRecords editRecord() {
        // The order matters: the ISO code is set after the currencies exist, and categories are
        // created for the first account's name.
        Database database = new Database(LicenceRule.context());
        database.createCurrencies();
        database.setISOCode("USD");
        database.createAccounts(true);
        String account = database.getListAccounts().get(0);
        database.createCategories(account);
        database.writeMovement(0, account, "Food", "12.5", "-", "", "15/03/2023", "10:00 am", "", "", "", true, false);
        // The id is cast to long, so the extra is stored as a long rather than an int.
        Intent intent = new Intent(LicenceRule.context(), ActivityEditRecords.class)
                .putExtra("id", (long) database.getLastId("table_movements"));
        return Robolectric.buildActivity(ActivityEditRecords.class, intent).setup().get();
    }

    /**
     * Clicks the gallery button, idles, and returns the latest dialog after asserting that it is
     * showing.
     */
    private static Dialog galleryLicenceDialog(ActivityEditRecords activity) {
        assertTrue(activity.findViewById(R.id.buttonGallery).performClick());
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void videoOpensTheGalleryOnlyAfterItsReward() {
        AdsTestSwitch.setAdsLoad(true);
        ActivityEditRecords activity = editRecord();
        Dialog licenceDialog = galleryLicenceDialog(activity);
        TextView watchVideo = licenceDialog.findViewById(R.id.textWatchVideo);
        assertTrue(watchVideo.isEnabled());
        assertEquals(activity.getString(R.string.license_promotion_button_2), watchVideo.getText().toString());

        assertTrue(watchVideo.performClick());
        ShadowLooper.idleMainLooper();
        // Tapping the video closes the licence dialog but starts nothing until the reward arrives.
        assertFalse(licenceDialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The switch plays the video through; the test needs it to report true before the picker
        // can start.
        assertTrue(AdsTestSwitch.watchRewardedAd());
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());
        // No new dialog was shown after the reward; the latest dialog is still the licence dialog.
        assertSame(licenceDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void videoThatDoesNotLoadLeavesTheGalleryLocked() {
        // Unlike the test above, ads are not switched to load here.
        ActivityEditRecords activity = editRecord();
        assertTrue(activity.findViewById(R.id.buttonGallery).performClick());
        ShadowLooper.idleMainLooper();

        // The two dialogs are taken from the end of the shown list: the licence dialog comes
        // second to last and the not-seen notice comes last.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog licenceDialog = shown.get(shown.size() - 2);
        Dialog notSeen = shown.get(shown.size() - 1);
        assertTrue(notSeen.isShowing());
        assertEquals(activity.getString(R.string.rewarded_not_seen_2),
                ((TextView) notSeen.findViewById(R.id.textLine1)).getText().toString());
        // Once the video has failed, its option in the licence dialog is disabled.
        assertFalse(licenceDialog.findViewById(R.id.textWatchVideo).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
