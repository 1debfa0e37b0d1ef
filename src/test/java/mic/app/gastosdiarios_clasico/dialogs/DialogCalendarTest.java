/*
 * Drives DialogCalendar from a dd/MM/yyyy starting date and collects what its callback hands back.
 * open shows the dialog fragment and idles the looper. pickDay scans the day grid's adapter for
 * the cell whose item equals the day number and clicks it, so a test can pick any day of the shown
 * month.
 */
package mic.app.gastosdiarios_clasico.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;

@RunWith(RobolectricTestRunner.class)
public class DialogCalendarTest {

    private FragmentActivity activity;
    /**
     * Gets one string per callback call.
     */
    private final List<String> dates = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Opens the calendar on a date, as the date fields do. */
    private Dialog open(String date) {
        DialogCalendar calendar = DialogCalendar.newInstance(activity, date, dates::add);
        calendar.show(activity.getSupportFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
        ShadowLooper.idleMainLooper();
        return calendar.getDialog();
    }

    private void pickDay(Dialog dialog, int day) {
        GridView grid = dialog.findViewById(R.id.gridDays);
        for (int i = 0; i < grid.getCount(); i++) {
            // Items are compared as String.valueOf(day), so day 7 matches "7" and not "07". If no
            // cell matches, nothing is clicked.
            if (String.valueOf(day).equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
    }

    @Test
    public void handsThePickedDayOfTheShownMonth() {
        Dialog dialog = open("15/12/2023");
        // Next moves the shown month from December 2023 to January 2024. Day 7 of that month is
        // handed back with day and month zero-padded as 07/01/2024.
        dialog.findViewById(R.id.imageNext).performClick();
        pickDay(dialog, 7);
        dialog.findViewById(R.id.buttonOk).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("07/01/2024"), dates);
    }

    @Test
    public void cancelHandsAnEmptyDate() {
        Dialog dialog = open("15/12/2023");
        // Cancel hands back an empty string even though a day was picked first.
        pickDay(dialog, 3);
        dialog.findViewById(R.id.buttonCancel).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(""), dates);
    }
}
