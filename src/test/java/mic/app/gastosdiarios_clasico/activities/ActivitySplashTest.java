/*
 * Robolectric tests of the start-up routing from the splash screen. startSplash builds the splash
 * activity, moves the clock past its one-second delay and returns the intent it launched. Which
 * screen comes next depends on the "store_values" preferences: the welcome pages on a first open,
 * the week-renumbering screen once, the PIN screen when a password is enabled, and the main screen
 * otherwise. The first test follows the welcome pages from the currency choice to the daily
 * reminder and the default data. The second test corrupts the stored week numbers and checks that
 * the update screen repairs them and runs only once.
 */
package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.server.BackendRule;
import mic.app.gastosdiarios_clasico.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences preferences() {
        return context.getSharedPreferences("store_values", 0);
    }

    /** Starts the launcher screen, passes its delay and answers the screen it opened. */
    static Intent startSplash() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The splash waits before routing, so the clock moves 1000 ms before checking that it
        // finished and launched something.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static int drawableOf(ImageView imageView) {
        // Reads the resource id the drawable was built from, which identifies the page indicator
        // shown.
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartShowsWelcomePagesThenMainWithDefaultData() {
        // Lets the shadow alarm manager accept exact alarms, so the reminder set on the last page
        // is recorded.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Intent next = startSplash();
        assertEquals(ActivityWelcome.class.getName(), next.getComponent().getClassName());
        // The first start sets the week-update flag at once, so a new install never goes through
        // the renumbering screen.
        assertTrue(preferences().getBoolean("update_weeks__2", false));

        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, next).setup().get();
        ViewPager2 viewPager = welcome.findViewById(R.id.viewPager);
        ImageView imageContinue = welcome.findViewById(R.id.imageContinue);
        ImageView imagePoints = welcome.findViewById(R.id.imagePoints);
        // Lets the pager lay out its first page before the indicator is read.
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.points_01, drawableOf(imagePoints));

        // page 1: the currency choice
        Button spinnerCurrency = welcome.findViewById(R.id.spinnerCurrency);
        assertEquals("USD", spinnerCurrency.getText().toString());
        spinnerCurrency.performClick();
        ListView listView = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Finds the row for EUR; if it were missing the index would stay -1 and the click below
        // would fail.
        int euro = -1;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (((ModelCurrency) listView.getAdapter().getItem(i)).getIsoCode().equals("EUR")) euro = i;
        }
        shadowOf(listView).performItemClick(euro);
        assertEquals("EUR", spinnerCurrency.getText().toString());
        // The choice is written to the database as soon as it is picked, not when the pages end.
        assertEquals("EUR", new Database(context).getISOCode());

        imageContinue.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, viewPager.getCurrentItem());
        assertEquals(R.drawable.points_02, drawableOf(imagePoints));

        imageContinue.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, viewPager.getCurrentItem());
        assertEquals(R.drawable.points_03, drawableOf(imagePoints));
        // The continue arrow is hidden on the last page, where the start button takes its place.
        assertEquals(View.GONE, imageContinue.getVisibility());

        // back steps one page, and only the first page's back closes the screen
        welcome.getOnBackPressedDispatcher().onBackPressed();
        // One back press goes from page 2 to page 1 without closing the screen.
        assertEquals(1, viewPager.getCurrentItem());
        // Returns to the last page without animation so its start button can be pressed.
        viewPager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();

        // page 3: the start button opens the main screen and sets the daily reminder at 20:30
        welcome.findViewById(R.id.imageButton).performClick();
        // The main screen starts after a short delay, so the clock moves 200 ms first.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertFalse(preferences().getBoolean("first_open", true));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Calendar alarm = Calendar.getInstance();
        // The trigger time is read back in the default time zone, so the check is only on the hour
        // and minute (20:30).
        alarm.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(20, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, alarm.get(Calendar.MINUTE));

        ActivityMain activityMain = Robolectric.buildActivity(ActivityMain.class, main).setup().get();
        BackendRule.await(() -> activityMain.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentHome);
        Database database = new Database(context);
        assertFalse(database.isTableEmpty("table_categories"));
        assertFalse(database.isTableEmpty("table_accounts"));
        assertEquals("EUR", database.getISOCode());
    }

    @Test
    public void laterStartRenumbersWeeksOnceThenOpensMain() {
        // Marking the first open as done skips the welcome pages, and with the week flag unset the
        // splash sends the user to the renumbering screen.
        preferences().edit().putBoolean("first_open", false).apply();
        Database database = new Database(context);
        database.writeMovement(0, "Cash", "Food", "12.5", "-", "", "15/03/2023", "10:00 am", "", "", "", true, false);
        ContentValues wrongWeek = new ContentValues();
        wrongWeek.put("week", 1);
        // A null where clause updates every row, so the one movement gets week 1, a wrong value
        // for 15/03/2023.
        database.getWritableDatabase().update("table_movements", wrongWeek, null, null);

        Intent next = startSplash();
        assertEquals(ActivityUpdateWeeks.class.getName(), next.getComponent().getClassName());
        // This extra tells the update screen to open the main screen when it is done.
        assertTrue(next.getBooleanExtra("start_activity_main", false));

        ActivityUpdateWeeks updateWeeks = Robolectric.buildActivity(ActivityUpdateWeeks.class, next).setup().get();
        // The renumbering runs in the background; the screen finishes when it is done, so the test
        // waits for that.
        BackendRule.await(updateWeeks::isFinishing);
        Cursor cursor = database.getCursorOrder("table_movements", "week", "_id");
        cursor.moveToFirst();
        // The cursor's first column is the week, which must now equal the week Functions computes
        // for the movement's date.
        assertEquals(new Functions(context).getWeekInteger("15/03/2023"), cursor.getInt(0));
        cursor.close();
        assertEquals(ActivityMain.class.getName(), shadowOf(updateWeeks).getNextStartedActivity().getComponent().getClassName());

        // the week update runs once; the next start goes straight to the main screen
        assertEquals(ActivityMain.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void startWithPasswordOpensThePinScreen() {
        // Both the first open and the week update are marked done, so only the enabled password
        // decides where the splash goes.
        preferences().edit().putBoolean("first_open", false).putBoolean("update_weeks__2", true)
                .putBoolean("password_enabled", true).putString("password", "4321").apply();
        assertEquals(ActivityPassword.class.getName(), startSplash().getComponent().getClassName());
    }
}
