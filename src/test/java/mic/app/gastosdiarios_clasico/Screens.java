package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingTestStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

/**
 * What the record screens' tests share: the data a first run leaves, the host activity, and the
 * taps on the app's own dialogs and lists.
 */
public final class Screens {

    private Screens() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The currencies with USD as the app's, the cash account (selected) and two more accounts, and
     * the default categories of each.
     */
    public static Database fillData() {
        Database database = new Database(context());
        database.createCurrencies();
        database.setISOCode("USD");
        database.createAccounts(true);
        // Categories are created per account, so each account gets its own copy of the defaults.
        for (String account : database.getListAccounts()) {
            database.createCategories(account);
        }
        return database;
    }

    /** The cash account with its categories and one expense: 12.5 for lunch, 05/03/2024 10:15 am. */
    public static Database lunch() {
        Database database = new Database(context());
        String cash = string(R.string.cash);
        database.createCategories(cash);
        database.createAccounts(true);
        // The date index is written by hand from the same date and time: 2024, 03, 05, 10, 15, 00.
        database.writeMovement(0, cash, "Food", "12.5", "-", "lunch", "05/03/2024", "10:15 am",
                "20240305101500", "", "", true, false);
        return database;
    }

    public static String string(int id) {
        return context().getString(id);
    }

    /** A transfer as the accounts screen writes it: two rows sharing their date index. */
    public static void transfer(String source, String target, double amount, String date, String detail) {
        Database database = new Database(context());
        // Both rows share one index, which marks them as one transfer. The source gets "-" and the
        // target "+".
        String index = database.getUniqueDateIdx(date, "11:00 am");
        String category = context().getString(R.string.transfer);
        database.writeMovement(0, source, category, String.valueOf(amount), "-", detail, date, "11:00 am", index, "", "", true, true);
        database.writeMovement(0, target, category, String.valueOf(amount), "+", detail, date, "11:00 am", index, "", "", true, true);
    }

    /** A movement as the add-record screen writes it. */
    public static void movement(String account, String category, double amount, String sign, String date, String detail) {
        Database database = new Database(context());
        database.writeMovement(0, account, category, String.valueOf(amount), sign, detail, date, "10:00 am",
                database.getUniqueDateIdx(date, "10:00 am"), "", "", true, false);
    }

    /** The given day of the month that is months away from this one, as dd/MM/yyyy. */
    public static String day(int day, int months) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.DATE, 1);
        // Calendar months start at 0, hence the + 1 below. For example, day(5, -1) in April 2024
        // gives "05/03/2024".
        calendar.add(java.util.Calendar.MONTH, months);
        // Locale.US keeps ASCII digits whatever the default locale is.
        return String.format(java.util.Locale.US, "%02d/%02d/%d", day, calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.YEAR));
    }

    public static String today() {
        return new Functions(context()).getDate();
    }

    public static HostActivity host() {
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /**
     * The licence bought through the billing stand-in (the test's own call) and found by the
     * purchase check the app runs at start; the saved e-mail is the one the user registered.
     */
    public static void license() {
        // Cleared first, so the licence is the only purchase in the store.
        BillingTestStore.clear();
        BillingTestStore.recordPurchase(PurchaseManager.ID_LICENSE);
        new Functions(context()).getSharedPreferences().edit().putString("user_email", "user@example.com").apply();
        new PurchaseManager(context()).execute();
        // The check runs off the main thread. This idles until it has stored the licence, or fails
        // after 30 s.
        await(() -> new PurchaseManager(context()).isLicensed());
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs what the screens post for later, such as the refresh after a row's delete animation. */
    public static void later() {
        // Moves the main looper 3 s ahead, running messages posted with delays up to that.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The values of a column in the rows of a list over a cursor, in list order. */
    public static List<String> column(ListView list, String column) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cursor adapter's item is the cursor moved to row i. Read it before the next
            // getItem moves it again.
            Cursor cursor = (Cursor) list.getAdapter().getItem(i);
            // An unknown column throws IllegalArgumentException.
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        return values;
    }

    /** Taps the row of a list over a cursor whose column holds value. */
    public static void clickRow(ListView list, String column, String value) {
        // The first row holding the value is used. The assert message names the value when no row
        // has it.
        int position = column(list, column).indexOf(value);
        assertTrue(value, position >= 0);
        clickItem(list, position);
    }

    /** Idles the main looper until done holds (30 s at most), for work on background threads. */
    public static void await(BooleanSupplier done) {
        // 30000 ms is the 30 s limit.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                // Gives background threads time to run. An interrupt is restored rather than
                // swallowed.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A final idle runs what the finished work posted, before the last check.
        idle();
        assertTrue("not done in time", done.getAsBoolean());
    }

    /** The dialog shown last, which must still be showing. */
    public static Dialog dialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog keeps a dialog after it is dismissed, so isShowing is checked too.
        assertTrue("no dialog showing", dialog != null && dialog.isShowing());
        return dialog;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    public static void click(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
        idle();
    }

    /** Taps row position of a list, as the list does (its adapter gives the row's id first). */
    public static void clickItem(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // The id comes from the adapter first, as ListView itself does, so listeners that read it
        // get the row's id.
        long id = adapter.getItemId(position);
        View row = adapter.getView(position, null, list);
        list.performItemClick(row, position, id);
        idle();
    }

    /** Taps row position of the list in the dialog shown last. */
    public static void clickItem(int listId, int position) {
        clickItem((ListView) dialog().findViewById(listId), position);
    }

    /** The message of the attention or information dialog shown last. */
    public static String message() {
        return text(dialog(), R.id.textLine1);
    }

    public static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Rows of a table as "column=value" lists of the given columns, in _id order. */
    public static List<String> rows(String table, String where, String... columns) {
        Database database = new Database(context());
        // Ordered by _id, so rows appear in the order they were stored.
        Cursor cursor = database.getCursorWhere(table, "*", where, "_id");
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (String column : columns) {
                if (row.length() > 0) row.append(", ");
                row.append(column).append('=').append(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
            rows.add(row.toString());
        }
        // Closed once read. Each call opens its own Database.
        cursor.close();
        return rows;
    }

    public static int count(String table, String where) {
        // Reads only the _id of each matching row.
        return rows(table, where, "_id").size();
    }

    /** The activity the screen started last. */
    public static String startedActivity(HostActivity host) {
        // getNextStartedActivity takes the intent off the queue: a second call gives the next one,
        // or null.
        android.content.Intent intent = shadowOf(host).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
