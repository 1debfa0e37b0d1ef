/*
 * Robolectric tests of the main screen's navigation, back handling, first-open setup and currency
 * prompt. Each test starts the activity through startMain, which waits until the home fragment
 * sits in the container, and then works only through clicks, the back dispatcher and the main
 * looper. Two rules surround every test: a backend rule and a licence rule, whose buyLicence must
 * be called before startMain for the licensed sections to open. The tests check their results in
 * the "store_values" shared preferences and in the Database tables that the activity fills.
 */
package mic.app.gastosdiarios_clasico.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import mic.app.gastosdiarios_clasico.LicenceRule;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.fragments.FragmentAccounts;
import mic.app.gastosdiarios_clasico.fragments.FragmentAddRecord;
import mic.app.gastosdiarios_clasico.fragments.FragmentAgenda;
import mic.app.gastosdiarios_clasico.fragments.FragmentBudgets;
import mic.app.gastosdiarios_clasico.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.fragments.FragmentMovementList;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByDate;
import mic.app.gastosdiarios_clasico.fragments.FragmentSettings;
import mic.app.gastosdiarios_clasico.server.BackendRule;
import mic.app.gastosdiarios_clasico.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Rule public BackendRule backend = new BackendRule();
    @Rule public LicenceRule licence = new LicenceRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by startMain; the helpers below read it, so each test must call startMain before using
     * them.
     */
    private ActivityMain main;

    /**
     * Opens the preferences file that the activity writes, in private mode (0).
     */
    private SharedPreferences preferences() {
        return context.getSharedPreferences("store_values", 0);
    }

    private Fragment shown() {
        // Whatever fragment currently fills the main container, the one spot every section
        // replaces.
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    private void startMain() {
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The home fragment arrives after start-up work, so tests block here until the container
        // holds FragmentHome rather than asserting too early.
        BackendRule.await(() -> shown() instanceof FragmentHome);
    }

    private void open(int buttonId) {
        main.findViewById(buttonId).performClick();
        // Idling the main looper commits the fragment transaction the click posted, so shown()
        // sees the new section.
        ShadowLooper.idleMainLooper();
    }

    private void back() {
        // Going through the dispatcher runs the back callbacks the activity registered, which is
        // where its double-press and return-home logic lives.
        main.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.textTitle)).getText().toString();
    }

    @Test
    public void homeButtonsOpenTheirSectionsAndBackReturnsHome() {
        startMain();
        // Each row holds a home button id, the fragment it must show and the title string
        // resource; the income and expense rows share FragmentAddRecord and differ only in the
        // title.
        Object[][] sections = {
                {R.id.buttonAddIncome, FragmentAddRecord.class, R.string.title_add_income},
                {R.id.buttonAddExpenses, FragmentAddRecord.class, R.string.title_add_expense},
                {R.id.buttonMovementList, FragmentMovementList.class, R.string.title_movements},
                {R.id.buttonReportsByDate, FragmentReportByDate.class, R.string.title_report_by_date},
                {R.id.buttonFrequentRecords, FragmentFrequentRecords.class, R.string.title_frequent_records},
                {R.id.buttonSettings, FragmentSettings.class, R.string.title_settings}};
        for (Object[] section : sections) {
            open((Integer) section[0]);
            assertEquals(section[1], shown().getClass());
            assertEquals(context.getString((Integer) section[2]), title());
            back();
            assertTrue(shown() instanceof FragmentHome);
            // Returning home stores 0 as the current fragment; the default of -1 would show if the
            // key was never written.
            assertEquals(0, preferences().getInt("current_fragment", -1));
        }

        // without a licence the four PRO sections show the licence dialog and stay home
        for (int button : new int[]{R.id.buttonReportsByCategory, R.id.buttonAgenda, R.id.buttonBudgets, R.id.buttonAccountBalances}) {
            open(button);
            assertTrue(shown() instanceof FragmentHome);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // textBenefits exists only in the licence dialog, so finding it tells this dialog
            // apart from other dialogs.
            assertTrue(dialog.findViewById(R.id.textBenefits) != null);
            // Dismissing it keeps the next iteration's getLatestDialog check about the next
            // button.
            dialog.dismiss();
        }
    }

    @Test
    public void licensedSectionsOpen() throws Exception {
        // Bought before startMain, so the activity already sees the licence when it builds its
        // home buttons.
        licence.buyLicence();
        startMain();

        Object[][] sections = {
                {R.id.buttonReportsByCategory, FragmentReportByCategory.class},
                {R.id.buttonAgenda, FragmentAgenda.class},
                {R.id.buttonBudgets, FragmentBudgets.class},
                {R.id.buttonAccountBalances, FragmentAccounts.class}};
        for (Object[] section : sections) {
            open((Integer) section[0]);
            assertEquals(section[1], shown().getClass());
            back();
        }
    }

    @Test
    public void backTwiceOnHomeExitsButOnlyWithinTwoSeconds() {
        startMain();
        back();
        // The first back on home only shows the "press again" toast and keeps the screen.
        assertEquals(context.getString(R.string.message_toast_10), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Advancing the clock two seconds lets the first press expire, so the next back counts as
        // a new first press and must not close the screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        back();
        assertFalse(main.isFinishing());
        back();
        // The third back falls within two seconds of the second, so it finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstOpenFillsTheDefaultsAndTheOneOffPreferences() {
        startMain();
        Functions functions = new Functions(context);
        String today = functions.getDate();
        assertTrue(preferences().getBoolean("update_numeric_preferences", false));
        // The expected month, year and week come from Functions applied to today's date, the same
        // helper the activity uses, so the test holds whatever day it runs.
        assertEquals(functions.getMonthInteger(today), preferences().getInt("list_month_number", 0));
        assertEquals(functions.getYearInteger(today), preferences().getInt("list_year_number", 0));
        assertEquals(functions.getWeekInteger(today), preferences().getInt("automatic_backup_weekly", 0));

        Database database = new Database(context);
        assertFalse(database.isTableEmpty("table_categories"));
        assertFalse(database.isTableEmpty("table_accounts"));
        assertEquals("USD", database.getISOCode());
        // The defaults that startMain created also set this one-off flag, so the table setup is
        // not repeated on later starts.
        assertTrue(preferences().getBoolean("update_tables_3", false));
    }

    @Test
    public void emptyCurrencyAsksForOneAndRefusesThePlaceholder() {
        Database database = new Database(context);
        // Currencies exist before start, so the currency dialog has a list to offer.
        database.createCurrencies();
        startMain();
        // Clearing the code after start-up and calling setupMainScreen again makes the activity
        // find no currency and open its prompt.
        database.setISOCode("");
        main.setupMainScreen();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The currency "spinner" is a Button whose text holds the chosen code; the Ok handler
        // reads that text.
        Button spinner = dialog.findViewById(R.id.spinnerCurrency);
        // With the unchanged placeholder text, Ok opens a message dialog and stores nothing.
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals(context.getString(R.string.currency_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textLine1)).getText().toString());
        assertEquals("", database.getISOCode());

        // Setting the text directly stands for picking EUR from the list.
        spinner.setText("EUR");
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals("EUR", database.getISOCode());
        // A valid code is saved and closes the prompt.
        assertFalse(dialog.isShowing());
    }
}
