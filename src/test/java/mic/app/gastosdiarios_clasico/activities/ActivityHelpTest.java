/*
 * Checks the help screen's visible sections and two hidden maintenance actions, each reached by
 * tapping a text three times and confirming the dialog. One action starts ActivityUpdateWeeks to
 * renumber weeks without going to the main screen. The other marks movements filed under the
 * transfer category as transfers. Movements are written directly through Database before the
 * screen opens.
 */
package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.server.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelpTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityHelp start() {
        ActivityHelp activity = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Three clicks open the confirmation dialog, and OK on the latest dialog runs the action.
     */
    private static void tapThreeTimesAndConfirm(ActivityHelp activity, int id) {
        for (int i = 0; i < 3; i++) activity.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
    }

    @Test
    public void helpShowsTheSectionsAndHidesTheProPartOutsideProMode() {
        ActivityHelp activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_budgets).getVisibility());
        // Outside pro mode the pro help layout is GONE, while regular sections such as budgets
        // stay visible.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutHelpPRO).getVisibility());

        // The back key finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hiddenWeekUpdateRenumbersAndStaysOffTheMainScreen() {
        Database database = new Database(context);
        database.writeMovement(0, "Cash", "Food", "3", "-", "", "02/01/2024", "10:00 am", "", "", "", true, false);

        ActivityHelp activity = start();
        tapThreeTimesAndConfirm(activity, R.id.text_report_by_date);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityUpdateWeeks.class.getName(), intent.getComponent().getClassName());
        // The extras ask ActivityUpdateWeeks to force the week update and not to start the main
        // screen afterwards.
        assertFalse(intent.getBooleanExtra("start_activity_main", true));
        assertTrue(intent.getBooleanExtra("force_week_update", false));

        ActivityUpdateWeeks updateWeeks = Robolectric.buildActivity(ActivityUpdateWeeks.class, intent).setup().get();
        // The update screen is run with the same intent; once it is finishing, the absence of a
        // next started activity shows it did not open the main screen.
        BackendRule.await(updateWeeks::isFinishing);
        assertNull(shadowOf(updateWeeks).getNextStartedActivity());
    }

    @Test
    public void hiddenTransferOptionMarksOldTransferRecords() {
        Database database = new Database(context);
        // After the action, the first row is expected back with category R.string.transfer and
        // transfer=1, and the second unchanged with transfer=0.
        database.writeMovement(0, "Cash", "Transfer", "5", "-", "", "02/01/2024", "10:00 am", "", "", "", true, false);
        database.writeMovement(0, "Cash", "Food", "7", "-", "", "02/01/2024", "10:00 am", "", "", "", true, false);

        tapThreeTimesAndConfirm(start(), R.id.text2);

        // Ordering by _id keeps the rows in insertion order for the cursor checks that follow.
        Cursor cursor = database.getCursorOrder("table_movements", "category, transfer", "_id");
        cursor.moveToFirst();
        assertEquals(context.getString(R.string.transfer), cursor.getString(0));
        assertEquals(1, cursor.getInt(1));
        cursor.moveToNext();
        assertEquals("Food", cursor.getString(0));
        assertEquals(0, cursor.getInt(1));
        cursor.close();
    }
}
