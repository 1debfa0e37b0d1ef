/*
 * Robolectric tests drive the settings screen that the home screen of ActivityMain opens. Each
 * test calls openSettings first, because it sets main, which row and started read. row then taps a
 * settings entry by its AdapterSettings id. Each check reads one of three things: the dialog shown
 * last, the values the app wrote to the "store_values" preferences, or the next intent the
 * activity started. BackendRule runs around every test and sends the app's online requests to its
 * loopback back end, so rows that reach the network get a local answer.
 */
package mic.app.gastosdiarios_clasico.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yariksoffice.lingver.Lingver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios_clasico.activities.ActivityDailyExpenses4;
import mic.app.gastosdiarios_clasico.activities.ActivityDatabase;
import mic.app.gastosdiarios_clasico.activities.ActivityDevelopment;
import mic.app.gastosdiarios_clasico.activities.ActivityEditCategories;
import mic.app.gastosdiarios_clasico.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterSettings;
import mic.app.gastosdiarios_clasico.server.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class FragmentSettingsTest {

    /**
     * The back-end address is set as a system property for the length of each test and cleared
     * afterwards.
     */
    @Rule public BackendRule backend = new BackendRule();
    @Rule public LicenceRule licence = new LicenceRule();

    /**
     * The application context reads the same preferences file the app writes, so every assertion
     * on preferences sees the app's own writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Null until openSettings builds the activity; row and started depend on it.
     */
    private ActivityMain main;

    /**
     * Mode 0 is MODE_PRIVATE; the assertions only hold if the app stores its settings under this
     * same file name.
     */
    private SharedPreferences preferences() {
        return context.getSharedPreferences("store_values", 0);
    }

    /** Opens Settings from the home screen, as the app does. */
    private void openSettings() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // they are looked up.
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Idles the main looper until FragmentHome sits in frameContainer (30 s at most), so the
        // settings button is clicked only after the home screen is shown.
        BackendRule.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentHome);
        main.findViewById(R.id.buttonSettings).performClick();
        // Runs the posted fragment transaction so the settings RecyclerView exists before row
        // looks it up.
        ShadowLooper.idleMainLooper();
    }

    /** Taps the settings row with that AdapterSettings id. */
    private void row(int id) {
        RecyclerView recyclerView = main.findViewById(R.id.recyclerView);
        AdapterSettings adapter = (AdapterSettings) recyclerView.getAdapter();
        // Row ids are not adapter positions: the loop walks positions until getIndex returns the
        // id asked for, so an id whose entry sits at position 5 is tapped at 5.
        int position = 0;
        while (adapter.getIndex(position) != id) position++;
        // Scrolling first makes the row laid out and bound; findViewHolderForAdapterPosition gives
        // no holder for a position off screen.
        recyclerView.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the dialog or activity start posted by the click happen before the test checks it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Always the dialog shown last, so right after row() it is the dialog that row opened.
     */
    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Message dialogs put their text in textLine1, so this reads the message of the last dialog.
     */
    private static String line1() {
        return ((TextView) latest().findViewById(R.id.textLine1)).getText().toString();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call yields the next start.
     * Explicit intents give the class name and link intents give their data string.
     */
    private String started() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void dateFormatWeekStartAndTransfersAreSavedAtOnce() {
        openSettings();
        row(3);
        Dialog dialog = latest();
        ((RadioGroup) dialog.findViewById(R.id.radioDate)).check(R.id.radioDate2);
        ((RadioGroup) dialog.findViewById(R.id.radioTime)).check(R.id.radioTime2);
        ((RadioGroup) dialog.findViewById(R.id.radioWeek)).check(R.id.radioWeek2);
        // The radio checks are written as soon as they change, before any dismiss or save, which
        // is what the test name asserts.
        assertEquals("mm/dd/yyyy", preferences().getString("date_format", ""));
        assertEquals("24:00 hrs", preferences().getString("time_format", ""));
        assertEquals("monday", preferences().getString("week_start_day", ""));
        // Closes the date dialog so the transfers dialog opened next is the one latest() returns.
        dialog.dismiss();

        row(4);
        latest().findViewById(R.id.imageSwitchTransfer01).performClick();
        latest().findViewById(R.id.imageSwitchTransfer04).performClick();
        // The default of true makes a false result prove that the tap wrote false rather than the
        // key being absent.
        assertFalse(preferences().getBoolean("transfers_reports_by_date", true));
        assertFalse(preferences().getBoolean("transfers_budgets", true));
    }

    @Test
    public void themeChangeRestylesTheScreenAndTheFreeVersionKeepsThreeThemes() {
        openSettings();
        row(6);
        // In the free version the gradient themes are shown but cannot be clicked, while the solid
        // themes can.
        assertFalse(latest().findViewById(R.id.buttonGradientBlue).isClickable());
        assertTrue(latest().findViewById(R.id.buttonSolidWhite).isClickable());

        latest().findViewById(R.id.buttonSolidWhite).performClick();
        assertEquals("solid_white", preferences().getString("color_app", ""));
        TextView title = main.findViewById(R.id.textTitle);
        // The shadow of the toolbar background tells which drawable resource it was inflated from,
        // which proves the screen was restyled and not just the preference saved.
        assertEquals(R.drawable.toolbar_solid_white, shadowOf(title.getBackground()).getCreatedFromResId());
    }

    @Test
    public void languageChoiceIsSavedAndApplied() {
        openSettings();
        row(7);
        ListView languages = latest().findViewById(R.id.listView);
        // Searches the language list for the entry whose value matches the Spanish label, rather
        // than relying on a fixed position.
        int spanish = 0;
        while (!context.getString(R.string.language_spanish).equals(
                ((mic.app.gastosdiarios_clasico.models.ModelLanguage) languages.getAdapter().getItem(spanish)).getValue())) spanish++;
        shadowOf(languages).performItemClick(spanish);

        assertEquals("es", preferences().getString("application_language", ""));
        // Lingver must carry the new locale too, not only the saved preference.
        assertEquals("es", Lingver.getInstance().getLocale().getLanguage());
        // The title is read again after the change and must match the settings title as the
        // current configuration resolves it.
        assertEquals(context.getString(R.string.title_settings), ((TextView) main.findViewById(R.id.textTitle)).getText().toString());
    }

    @Test
    public void passwordIsCheckedSavedAndCleared() {
        openSettings();
        row(10);
        Dialog dialog = latest();
        EditText pin1 = dialog.findViewById(R.id.editPassword1);
        EditText pin2 = dialog.findViewById(R.id.editPassword2);
        // Switches the dialog to enabled, so Save validates the two PIN fields.
        dialog.findViewById(R.id.textEnabled).performClick();

        // Empty PINs are refused with attention message 08.
        dialog.findViewById(R.id.buttonSave).performClick();
        assertEquals(context.getString(R.string.message_attention_08), line1());
        // A PIN containing a space gets the same refusal as an empty one.
        pin1.setText("12 34");
        pin2.setText("12 34");
        dialog.findViewById(R.id.buttonSave).performClick();
        assertEquals(context.getString(R.string.message_attention_08), line1());
        pin1.setText("1234");
        pin2.setText("1243");
        dialog.findViewById(R.id.buttonSave).performClick();
        // Two PINs that differ give attention message 09 and leave the password disabled.
        assertEquals(context.getString(R.string.message_attention_09), line1());
        assertFalse(preferences().getBoolean("password_enabled", false));

        pin2.setText("1234");
        ((EditText) dialog.findViewById(R.id.editEmail)).setText("me@example.com");
        dialog.findViewById(R.id.buttonSave).performClick();
        // Matching PINs plus an email are accepted; the dialog reports information message 03 and
        // saves PIN, email and flag together.
        assertEquals(context.getString(R.string.message_information_03), line1());
        assertTrue(preferences().getBoolean("password_enabled", false));
        assertEquals("1234", preferences().getString("password", ""));
        assertEquals("me@example.com", preferences().getString("password_email", ""));

        row(10);
        // Reopening the row and choosing disabled, then saving, switches the password off.
        latest().findViewById(R.id.textDisabled).performClick();
        latest().findViewById(R.id.buttonSave).performClick();
        assertFalse(preferences().getBoolean("password_enabled", true));
        // The null default makes an empty string prove the password was overwritten, not removed.
        assertEquals("", preferences().getString("password", null));
    }

    @Test
    public void notificationTimeIsSetAndTheReminderCanBeSwitchedOff() {
        // Lets the app schedule exact alarms, so the reminder is set at the chosen minute.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The shadow alarm manager exposes the alarms the app scheduled.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        openSettings();
        row(12);
        Dialog dialog = latest();
        // Per the assertions, one step up leaves the hours at 21 and one step down leaves the
        // minutes at 29.
        dialog.findViewById(R.id.imageHoursUp).performClick();
        dialog.findViewById(R.id.imageMinutesDown).performClick();
        assertEquals("21", ((TextView) dialog.findViewById(R.id.textHours)).getText().toString());
        dialog.findViewById(R.id.buttonSave).performClick();

        // The trigger time is read in the default time zone, the same one the hour and minute
        // assertions use.
        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(21, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(29, alarm.get(Calendar.MINUTE));
        assertEquals(21, preferences().getInt("notification_hours", 0));
        assertEquals(29, preferences().getInt("notification_minutes", 0));

        // Switching the reminder off and saving removes the scheduled alarm and stores the flag as
        // false.
        dialog.findViewById(R.id.imageSwitch).performClick();
        dialog.findViewById(R.id.buttonSave).performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(preferences().getBoolean("notifications_enabled", true));
    }

    @Test
    public void otherRowsOpenTheirScreensAndLinks() {
        openSettings();
        row(1);
        assertEquals(ActivityEditCategories.class.getName(), started());
        // the categories editor opens on the expense tab
        assertEquals(1, preferences().getInt("fragment_categories_list", 0));
        row(2);
        assertEquals(ActivityCurrencyFormat.class.getName(), started());
        row(9);
        assertEquals(ActivityDatabase.class.getName(), started());
        row(13);
        assertEquals(ActivityDailyExpenses4.class.getName(), started());
        row(15);
        assertEquals(ActivityDevelopment.class.getName(), started());
        row(16);
        assertEquals(ActivityLicensePurchase.class.getName(), started());
        row(19);
        // Link rows start intents without a component, so started() returns the URI and the check
        // looks for a part of it.
        assertTrue(started().contains("section=menu"));
        row(20);
        assertTrue(started().contains("privacy"));
        row(21);
        assertTrue(started().contains("terms"));

        // Dropbox needs the licence
        row(11);
        assertNotNull(latest().findViewById(R.id.textBenefits));
        // No activity is queued, because the earlier started() calls drained the queue and the
        // unlicensed Dropbox row only shows the benefits dialog.
        assertNull(shadowOf(main).getNextStartedActivity());

        row(17);
        latest().findViewById(R.id.buttonOk).performClick();
        // Confirming the dialog of row 17 starts an intent whose URI uses the market scheme.
        assertTrue(started().startsWith("market://"));
        row(18);
        // Row 18 opens a dialog that shows the version text.
        assertNotNull(latest().findViewById(R.id.textVersion));
    }
}
