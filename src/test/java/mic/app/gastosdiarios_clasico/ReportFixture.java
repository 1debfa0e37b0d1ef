package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingTestStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

/**
 * Test data and hosting for the report screens: one USD account "Cash" with movements in March and
 * April 2023 and one in December 2022, the reports pointed at March 2023; the screens opened from
 * the home screen of ActivityMain, as the app opens them.
 */
public final class ReportFixture {

    public FragmentActivity activity;
    public final Database db;
    public final SharedPreferences prefs;

    public ReportFixture() {
        // No purchase carries over from an earlier test, so the reports start unlicensed unless
        // buyLicence is called.
        BillingTestStore.clear();
        // FileProvider keeps its roots from the first test's folders in a static map.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        db = new Database(RuntimeEnvironment.getApplication());
        db.createCurrencies();
        db.setISOCode("USD");
        db.writeAccount(0, "Cash", "", 0, "+", "USD", 1, "cash", 0, 0, 0, 1000, 1000, true, true, true);
        // March 2023: income 1000, expenses 30 + 20 = 50. April: income 200, expense 50. The 40 in
        // December 2022 falls outside both.
        add("Food", "-", "30", "lunch", "05/03/2023", "12:00:00");
        add("Salary", "+", "1000", "march pay", "05/03/2023", "18:00:00");
        add("Transport", "-", "20", "", "20/03/2023", "10:00:00");
        add("Food", "-", "50", "dinner", "10/04/2023", "21:00:00");
        add("Gift", "+", "200", "", "17/04/2023", "09:00:00");
        add("Food", "-", "40", "", "15/12/2022", "13:00:00");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("store_values", 0);
        // The date report and the category report both point at March 2023: day 05/03, month 3
        // (1-based here), period 01/03 to 31/03.
        prefs.edit().putString("report_date_date", "05/03/2023").putInt("report_date_month_number", 3)
                .putInt("report_date_year_number", 2023).putString("report_date_period_1", "01/03/2023")
                .putString("report_date_period_2", "31/03/2023").putString("report_category_date", "05/03/2023")
                .putInt("report_category_month_number", 3).putInt("report_category_year_number", 2023)
                .putString("report_category_period_1", "01/03/2023")
                .putString("report_category_period_2", "31/03/2023").apply();
    }

    private void add(String category, String sign, String amount, String detail, String date, String time) {
        // Each movement gets its date index from its own date and time.
        db.writeMovement(0, "Cash", category, amount, sign, detail, date, time,
                db.getUniqueDateIdx(date, time), "", "", true, false);
    }

    /** Starts the app's main screen and presses a button of its home screen. */
    public void open(int homeButton) {
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Runs what setup posted, so the home screen's buttons exist before the click.
        ShadowLooper.idleMainLooper();
        click(homeButton);
        waitReport();
    }

    /** Waits for the background build and its posting back to the main thread. */
    public void waitReport() {
        View progress = activity.findViewById(R.id.layoutProgress);
        // Screens.await idles the main looper for up to 30 s until the progress layout is hidden.
        Screens.await(() -> progress.getVisibility() == View.GONE);
    }

    public void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Picks an entry of the list dialog that the last click opened, and waits for the rebuild. */
    public void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        list.performItemClick(null, position, position);
        waitReport();
    }

    /** Picks a month (0 is January) in the month selector of the report. */
    public void pickMonth(int position) {
        click(R.id.spinnerLeft);
        pick(position);
    }

    /** The text of a view of the screen (or dialog) itself, not of a list row with the same id. */
    public String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        // The view with this id must be a TextView, or the cast throws ClassCastException.
        if (view.getId() == id) return ((TextView) view).getText().toString();
        // AdapterView children are skipped, so a list row with the same id is never read. The
        // first match in depth-first order wins, and null means none.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i), id);
                if (text != null) return text;
            }
        }
        return null;
    }

    /** The texts of one row view of a list, joined with "|", for each row. */
    public static List<String> rows(ListView list, int... ids) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no view to reuse, so it can be read without being laid
            // out on screen.
            View row = adapter.getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            for (int id : ids) {
                // Two ids give "first|second" for each row.
                if (sb.length() > 0) sb.append('|');
                sb.append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    public String money(double amount) {
        // Uses the app's own Currency, so expected amounts match the screen's formatting.
        return new Currency(activity).format(amount);
    }

    /** The licence, the way the app gets it: a purchase on Play, found by the check at start. */
    public void buyLicence() {
        // Call this before open(): the app's check at start is what finds the purchase.
        BillingTestStore.recordPurchase(PurchaseManager.ID_LICENSE);
        prefs.edit().putString("user_email", "user@example.com").apply();
    }
}
