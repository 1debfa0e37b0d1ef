/*
 * Checks Scheduler, which posts the movements that scheduled records owe from the last pass
 * through today. The first test lets ActivityMain's start run a pass and then checks the posted
 * movements, each record's next date and counter, and that a second pass on the same day posts
 * nothing more. The second test checks a monthly record on the 31st across a shorter month.
 * daysFromToday gives dates in the dd/MM/yyyy form the records and movements use.
 */
package mic.app.gastosdiarios_clasico.utils;

import static org.junit.Assert.assertEquals;
import static mic.app.gastosdiarios_clasico.Screens.rows;
import static mic.app.gastosdiarios_clasico.Screens.string;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

    private static String daysFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        // Locale.US keeps the digits ASCII; two days before 05/03/2024 would give "03/03/2024".
        return String.format(Locale.US, "%02d/%02d/%d", calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }

    @Test
    public void startUpPassPostsWhatIsDueOnceAndWithinTheRepetitions() {
        Database database = Screens.fillData();
        String cash = string(R.string.cash);
        // Daily forever, and daily twice, both from two days ago; one switched off
        database.writeAutomatic(0, "Bus", 0, 0, 1, true, cash, "Transport", 2, "-", "Bus", "bus", daysFromToday(-2), daysFromToday(-2));
        database.writeAutomatic(0, "Gift", 0, 2, 1, true, cash, "Gifts", 10, "-", "Gift", "gift", daysFromToday(-2), daysFromToday(-2));
        database.writeAutomatic(0, "Off", 0, 0, 1, false, cash, "Food", 5, "-", "Off", "off", daysFromToday(-2), daysFromToday(-2));
        SharedPreferences preferences = new Functions(Screens.context()).getSharedPreferences();
        // The last pass is marked two days ago, so the pass covers three days: two days ago,
        // yesterday and today.
        preferences.edit().putString("last_schedule_date", daysFromToday(-2)).apply();

        // ActivityMain's start runs it: the days since the last pass, today included
        Robolectric.buildActivity(ActivityMain.class).setup();
        // Five movements: Bus on each of the three days plus the two Gift repetitions. The saved
        // date then moves to tomorrow.
        Screens.await(() -> Screens.count("table_movements", "") == 5 && daysFromToday(1).equals(preferences.getString("last_schedule_date", "")));
        // Gift's details are numbered [1/2] and [2/2]; the switched-off record posts nothing.
        assertEquals(List.of("detail=Bus, date=" + daysFromToday(-2), "detail=Gift [1/2], date=" + daysFromToday(-2),
                        "detail=Bus, date=" + daysFromToday(-1), "detail=Gift [2/2], date=" + daysFromToday(-1),
                        "detail=Bus, date=" + daysFromToday(0)),
                rows("table_movements", "", "detail", "date"));
        // Bus is due again tomorrow with counter 3; Gift, having used both repetitions, is left
        // with next date today and counter 2.
        assertEquals(List.of("next_date=" + daysFromToday(1) + ", counter=3", "next_date=" + daysFromToday(0) + ", counter=2"),
                rows("table_automatics", "enabled='1'", "next_date", "counter"));

        // A second start the same day posts nothing more
        new Scheduler(Screens.context()).execute();
        assertEquals(5, Screens.count("table_movements", ""));

        // The next day's start (the saved day has come) posts that day's record
        preferences.edit().putString("last_schedule_date", daysFromToday(0)).apply();
        // Rewinds Bus to today and removes today's Bus movement, so the pass has to post it again.
        database.update("table_automatics", "next_date", daysFromToday(0), "code='bus'");
        database.delete("table_movements", "code='bus' AND date='" + daysFromToday(0) + "'");
        new Scheduler(Screens.context()).execute();
        // Exactly one Bus movement is posted for today.
        assertEquals(List.of("date=" + daysFromToday(0)), rows("table_movements", "code='bus' AND date='" + daysFromToday(0) + "'", "date"));
    }

    @Test
    public void monthlyOnThe31stTakesTheLastDayOfShortMonths() {
        Database database = Screens.fillData();
        // A monthly record for day 31, starting 31/01/2025.
        database.writeAutomatic(0, "Rent", 3, 3, 31, true, string(R.string.cash), "Rent", 100, "-", "", "rent", "31/01/2025", "31/01/2025");
        new Scheduler(Screens.context()).runOne("rent");
        // February 2025 has 28 days, so that posting falls on the 28th; March returns to the 31st.
        assertEquals(List.of("date=31/01/2025", "date=28/02/2025", "date=31/03/2025"), rows("table_movements", "code='rent'", "date"));
    }
}
