/*
 * Seeds the app's SQLite data with sample budgets and movements, but only when table_movements is
 * empty. executeOnBackground shows a non-cancelable progress dialog and hands a FillDatabaseTask
 * to a single-thread executor, and that task ends up in fillIfEmpty. fillIfEmpty opens the
 * writable database into the shared db field, writes budgets and many movements through
 * writeMovement, and records the outcome in finish. It then posts a second FillDatabaseTask to the
 * main looper, which reaches showResult to toast the outcome and dismiss the dialog. So
 * executeOnBackground must create progressDialog before showResult runs, and db must be opened
 * before any writeMovement call.
 */
package mic.app.gastosdiarios_clasico.files;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Functions;

public class FillDatabase {

    /**
     * Tag used for every Log.i call in this class, including skipped dates and reflection errors.
     */
    private static final String TAG = "FILL_DATABASE";

    /**
     * Used for string lookups, the progress dialog and Functions, so an activity context is needed
     * when showing the dialog.
     */
    private final Context context;

    private final Functions functions;

    /**
     * Helper used to check whether the table is empty, to open the writable connection and to
     * write categories and budgets.
     */
    private final Database database;

    /**
     * Display names read from string resources; every movement and budget stores one of these as
     * its account.
     */
    private final String accountCash;
    private final String accountCard;
    private final String accountSavings;
    /**
     * Captured once in the constructor, so every generated movement shares the same time and the
     * same time index.
     */
    private final String time;

    /**
     * Category name used for all "+" movements written by the income methods.
     */
    private final String income;

    // los elementos se usan como categorias (gastos)
    private final List<String> listExpenses;

    /**
     * Writable connection opened in fillIfEmpty only when the table is empty; writeMovement
     * inserts through it, so it stays null if no fill happens.
     */
    private SQLiteDatabase db;

    /**
     * Written on the background thread before showResult is posted; true means sample data was
     * written, false means the table already had rows.
     */
    private boolean finish;

    /**
     * Created in executeOnBackground and dismissed in showResult; null if showResult runs without
     * executeOnBackground having run first.
     */
    private ProgressDialog progressDialog;


    /**
     * Runs on the calling thread and does real database work, because createCategories is called
     * for the card and savings accounts before any fill starts.
     */
    public FillDatabase(Context context) {

        this.context = context;

        functions = new Functions(context);

        database = new Database(context);

        accountCash = context.getString(R.string.cash);

        accountCard = context.getString(R.string.account_name_01);

        accountSavings = context.getString(R.string.account_name_02);

        // Read once here, so a long fill does not spread movements across different times.
        time = functions.getTime();

        // ingreso en la base de datos de:
        // ingreso
        income = context.getString(R.string.sales);

        // gastos, se usan como categorias
        listExpenses = functions.getListFromResource(R.array.categories_expense);

        // se crean las categorias
        database.createCategories(accountCard);

        // The cash account is not passed to createCategories here, although budgets and many
        // movements use it.
        database.createCategories(accountSavings);

    }// fin de constructor


    // llamado desde FillDatabaseTask en el hilo secundario
    public static void runFillIfEmpty(FillDatabase fillDatabase) {
        // Static entry point that lets the task reach the private fill method.
        fillDatabase.fillIfEmpty();
    }


    // llamado desde FillDatabaseTask en el hilo principal
    public static void runShowResult(FillDatabase fillDatabase) {
        // Static entry point that lets the task reach the private result method.
        fillDatabase.showResult();
    }


    /**
     * Writes three fixed budgets, all on the cash account, for the expense categories at positions
     * 2, 3 and 7 of the categories_expense resource; it uses database.writeBudget rather than the
     * db connection.
     */
    private void createBudgets() {

        String category = functions.getElementFromResource(2, R.array.categories_expense);

        // escribo table_budgets
        database.writeBudget(0, accountCash, category, 3, 0.0, 1400, "", "", false);

        category = functions.getElementFromResource(3, R.array.categories_expense);

        // escribo table_budgets
        database.writeBudget(0, accountCash, category, 4, 0.0, 1200, "", "", false);

        category = functions.getElementFromResource(7, R.array.categories_expense);

        // escribo table_budgets
        database.writeBudget(0, accountCash, category, 4, 0.0, 850, "", "", false);

    }// fin de createBudgets


    /**
     * Picks a random string resource through reflection over R.string and returns its text, giving
     * each movement a varied detail.
     */
    private String getDetailRandom() {

        int result = 0;

        Field[] fields = R.string.class.getFields();

        int min = 0;

        // max is the index of the last field; nextInt needs a positive bound, so at least two
        // string fields must exist, or nextInt throws IllegalArgumentException.
        int max = fields.length - 1;

        Random random = new Random();

        // nextInt(max) returns 0 to max-1; for example, with 500 fields it returns 0..498, so the
        // range check below always passes.
        int iRandom = random.nextInt(max);

        if (iRandom >= min && iRandom <= max) {

            result = iRandom;
        }// fin de if

        try {

            // R.string fields are static ints, so getInt ignores its argument and returns the
            // resource id that getString resolves.
            return context.getString(fields[result].getInt(R.string.class));

        } catch (IllegalAccessException e) {

            Log.i(TAG, "error: " + e.getMessage());

            // On a reflection failure the detail column receives an empty string instead of
            // stopping the fill.
            return "";
        }

    }// fin de getDetailRandom


    /**
     * Returns true only when the dd/MM/yyyy string names a real calendar day, so writeMovement can
     * skip impossible dates such as day 30 in February.
     */
    private boolean isValid(String date) {

        int year = functions.getYearInteger(date);

        int month = functions.getMonthInteger(date);

        int day = functions.getDayInteger(date);

        try {

            Calendar calendar = Calendar.getInstance();

            // A non-lenient calendar rejects out-of-range fields instead of rolling them into the
            // next month.
            calendar.setLenient(false);

            // Calendar months are zero-based, so month 2 becomes index 1.
            calendar.set(year, month - 1, day);

            // Field checks happen only when the time is computed, so this call is what throws for
            // a bad date like 31/04.
            calendar.getTime();
        }//fin de try

        catch (Exception e) {

            // Logs the rejected date; the caller drops that movement without any other signal.
            Log.i(TAG, "date: " + day + "/" + month + "/" + year);

            return false;
        }//fin de catch

        return true;
    }// fin de isValid


    // avisa que ha terminado el proceso en el hilo secundario
    private void showResult() {

        // finish is true only when fillIfEmpty found the table empty and wrote data; otherwise the
        // attention message is shown.
        if (finish) {

            functions.toast(R.string.message_toast_01);

        } else {

            functions.toast(R.string.message_attention_20);
        }

        // Dismissing here closes the non-cancelable dialog that executeOnBackground opened; this
        // must run on the main thread, which the posted task ensures.
        progressDialog.dismiss();
    }


    // metodo que se ejecuta en el hilo secundario
    private void fillIfEmpty() {

        // algunas variables para la fecha
        String month;

        String year;

        // verifica si la tabla table_movements esta vacia
        if (database.isTableEmpty("table_movements")) {

            // Opened before any writeMovement call because those calls insert through db.
            db = database.getWritableDatabase();

            // Characters 3 to 5 of a dd/MM/yyyy date are the month, for example "15/06/2024" gives
            // "06".
            month = functions.getDate().substring(3, 5);

            try {

                // Budgets are written inside the try, so a NumberFormatException later still
                // leaves them in place.
                createBudgets();

                // One card expense dated today, using category index 8, so the expense list needs
                // at least nine entries.
                writeMovement(accountCard, listExpenses.get(8), "45000", "-", functions.getDate(), time);

                // Year of today, for example 2024; the current month's incomes and expenses use
                // it.
                year = String.valueOf(functions.getYearInteger(functions.getDate()));

                setMonthIncomes(month, year);

                setMonthExpenses(month, year);

                // One year back, for example 2023; that year gets the trend series plus yearly
                // incomes and expenses.
                year = String.valueOf(Integer.parseInt(year) - 1);

                setTrends(year);

                setYearIncomes(year);

                setYearExpenses(year);

                // Two years back, for example 2022; only yearly incomes and expenses are added,
                // with no trend series.
                year = String.valueOf(Integer.parseInt(year) - 1);

                setYearIncomes(year);

                setYearExpenses(year);

            } catch (NumberFormatException e) {

                // If a year fails to parse, the remaining steps are skipped but finish is still
                // set to true below.
                Log.i(TAG, "error: " + e.getMessage());

            }

            // ha terminado
            finish = true;

        } else {

            // se ha interrumpido
            finish = false;

        }

        // Se ejecuta el método 'showResult' en el hilo principal
        Handler handler = new Handler(Looper.getMainLooper());

        // Posted to the main looper because showResult touches the dialog and shows toasts, which
        // need the UI thread.
        handler.post(new FillDatabaseTask(this, 1)); // muestra el resultado al final de la tarea

    }// fin de fillIfEmpty


    /**
     * Writes expenses for month m of the given year: two passes over days 01 to 30 alternating
     * cash and card, then six decimal-valued savings expenses on days 25 to 30. Days that the
     * month lacks, such as 29 and 30 in February of a non-leap year, fail isValid and are skipped.
     * Days later than today in the current month are still written.
     */
    private void setMonthExpenses(String m, String year) {

        // Category indices 0 to 7 are used here, so the expense list must have at least eight
        // entries or get throws.
        writeMovement(accountCash, listExpenses.get(2), "50", "-", "01/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(0), "150", "-", "02/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "500", "-", "03/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "250", "-", "04/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(2), "50", "-", "05/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(3), "500", "-", "06/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(2), "50", "-", "07/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(0), "150", "-", "08/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(3), "550", "-", "09/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(2), "500", "-", "10/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(5), "543", "-", "11/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(0), "150", "-", "12/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(2), "450", "-", "13/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(1), "10", "-", "14/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(2), "150", "-", "15/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(0), "250", "-", "16/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "990", "-", "17/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(2), "650", "-", "18/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(3), "150", "-", "19/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(0), "350", "-", "20/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(2), "250", "-", "21/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(3), "750", "-", "22/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(2), "150", "-", "23/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(0), "550", "-", "24/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(2), "350", "-", "25/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(5), "789", "-", "26/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(3), "450", "-", "27/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(0), "350", "-", "28/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(2), "250", "-", "29/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "567", "-", "30/" + m + "/" + year, time);

        // Second pass over the same days with different categories and amounts, so most days get
        // two cash or card expenses.
        writeMovement(accountCash, listExpenses.get(0), "50", "-", "01/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(5), "950", "-", "02/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(6), "500", "-", "03/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(7), "250", "-", "04/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(5), "550", "-", "05/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(0), "500", "-", "06/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(6), "50", "-", "07/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(7), "150", "-", "08/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(4), "250", "-", "09/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "900", "-", "10/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(6), "150", "-", "11/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(0), "150", "-", "12/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(4), "420", "-", "13/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "950", "-", "14/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(0), "150", "-", "15/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(7), "250", "-", "16/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "1500", "-", "17/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(5), "990", "-", "18/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(0), "150", "-", "19/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(7), "350", "-", "20/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "2500", "-", "21/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(1), "10", "-", "22/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(6), "150", "-", "23/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(7), "550", "-", "24/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(4), "630", "-", "25/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(0), "150", "-", "26/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(6), "450", "-", "27/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(7), "350", "-", "28/" + m + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(5), "2500", "-", "29/" + m + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(1), "15", "-", "30/" + m + "/" + year, time);

        // ---------- cuenta de ahorros

        writeMovement(accountSavings, listExpenses.get(2), "350.25", "-", "25/" + m + "/" + year, time);

        writeMovement(accountSavings, listExpenses.get(4), "1500.44", "-", "26/" + m + "/" + year, time);

        writeMovement(accountSavings, listExpenses.get(3), "450.17", "-", "27/" + m + "/" + year, time);

        writeMovement(accountSavings, listExpenses.get(2), "350.56", "-", "28/" + m + "/" + year, time);

        writeMovement(accountSavings, listExpenses.get(2), "677.99", "-", "29/" + m + "/" + year, time);

        writeMovement(accountSavings, listExpenses.get(4), "150.81", "-", "30/" + m + "/" + year, time);

    }// fin de setMonthExpenses


    /**
     * Writes cash income for month m, often several entries per day, for example three on day 20
     * (700, 500 and 400); like the expenses, day 30 is skipped in February.
     */
    private void setMonthIncomes(String m, String year) {

        writeMovement(accountCash, income, "3800", "+", "01/" + m + "/" + year, time);

        writeMovement(accountCash, income, "1700", "+", "01/" + m + "/" + year, time);

        writeMovement(accountCash, income, "1200", "+", "02/" + m + "/" + year, time);

        writeMovement(accountCash, income, "2500", "+", "03/" + m + "/" + year, time);

        writeMovement(accountCash, income, "3560", "+", "03/" + m + "/" + year, time);

        writeMovement(accountCash, income, "800", "+", "04/" + m + "/" + year, time);

        writeMovement(accountCash, income, "1600", "+", "05/" + m + "/" + year, time);

        writeMovement(accountCash, income, "800", "+", "06/" + m + "/" + year, time);

        writeMovement(accountCash, income, "2280", "+", "06/" + m + "/" + year, time);

        writeMovement(accountCash, income, "600", "+", "07/" + m + "/" + year, time);

        writeMovement(accountCash, income, "1200", "+", "08/" + m + "/" + year, time);

        writeMovement(accountCash, income, "400", "+", "09/" + m + "/" + year, time);

        writeMovement(accountCash, income, "1100", "+", "10/" + m + "/" + year, time);

        writeMovement(accountCash, income, "500", "+", "11/" + m + "/" + year, time);

        writeMovement(accountCash, income, "800", "+", "12/" + m + "/" + year, time);

        writeMovement(accountCash, income, "700", "+", "13/" + m + "/" + year, time);

        writeMovement(accountCash, income, "2790", "+", "13/" + m + "/" + year, time);

        writeMovement(accountCash, income, "1300", "+", "14/" + m + "/" + year, time);

        writeMovement(accountCash, income, "800", "+", "15/" + m + "/" + year, time);

        writeMovement(accountCash, income, "1300", "+", "16/" + m + "/" + year, time);

        writeMovement(accountCash, income, "400", "+", "17/" + m + "/" + year, time);

        writeMovement(accountCash, income, "2650", "+", "17/" + m + "/" + year, time);

        writeMovement(accountCash, income, "500", "+", "18/" + m + "/" + year, time);

        writeMovement(accountCash, income, "5750", "+", "18/" + m + "/" + year, time);

        writeMovement(accountCash, income, "600", "+", "19/" + m + "/" + year, time);

        writeMovement(accountCash, income, "8900", "+", "19/" + m + "/" + year, time);

        writeMovement(accountCash, income, "700", "+", "20/" + m + "/" + year, time);

        writeMovement(accountCash, income, "500", "+", "20/" + m + "/" + year, time);

        writeMovement(accountCash, income, "400", "+", "20/" + m + "/" + year, time);

        writeMovement(accountCash, income, "800", "+", "21/" + m + "/" + year, time);

        writeMovement(accountCash, income, "2840", "+", "21/" + m + "/" + year, time);

        writeMovement(accountCash, income, "1860", "+", "21/" + m + "/" + year, time);

        writeMovement(accountCash, income, "1900", "+", "22/" + m + "/" + year, time);

        writeMovement(accountCash, income, "800", "+", "23/" + m + "/" + year, time);

        writeMovement(accountCash, income, "1500", "+", "23/" + m + "/" + year, time);

        writeMovement(accountCash, income, "3400", "+", "23/" + m + "/" + year, time);

        writeMovement(accountCash, income, "900", "+", "24/" + m + "/" + year, time);

        writeMovement(accountCash, income, "4960", "+", "24/" + m + "/" + year, time);

        writeMovement(accountCash, income, "2780", "+", "24/" + m + "/" + year, time);

        writeMovement(accountCash, income, "600", "+", "25/" + m + "/" + year, time);

        writeMovement(accountCash, income, "6580", "+", "25/" + m + "/" + year, time);

        writeMovement(accountCash, income, "800", "+", "26/" + m + "/" + year, time);

        writeMovement(accountCash, income, "500", "+", "27/" + m + "/" + year, time);

        writeMovement(accountCash, income, "1300", "+", "28/" + m + "/" + year, time);

        writeMovement(accountCash, income, "1200", "+", "29/" + m + "/" + year, time);

        writeMovement(accountCash, income, "800", "+", "30/" + m + "/" + year, time);

    }// fin de setMonthIncomes


    /**
     * Writes one cash expense per category on the first of each month of the given year, for the
     * first three expense categories, so a chart can compare their month-to-month values (36 rows
     * in total).
     */
    private void setTrends(String year) {

        String category01 = listExpenses.get(0);

        String category02 = listExpenses.get(1);

        String category03 = listExpenses.get(2);

        // cuenta efectivo

        writeMovement(accountCash, category01, "1516", "-", "01/01/" + year, time);

        writeMovement(accountCash, category02, "3819", "-", "01/01/" + year, time);

        writeMovement(accountCash, category03, "3474", "-", "01/01/" + year, time);

        writeMovement(accountCash, category01, "623", "-", "01/02/" + year, time);

        writeMovement(accountCash, category02, "4450", "-", "01/02/" + year, time);

        writeMovement(accountCash, category03, "2739", "-", "01/02/" + year, time);

        writeMovement(accountCash, category01, "697", "-", "01/03/" + year, time);

        writeMovement(accountCash, category02, "5646", "-", "01/03/" + year, time);

        writeMovement(accountCash, category03, "5081", "-", "01/03/" + year, time);

        writeMovement(accountCash, category01, "1529", "-", "01/04/" + year, time);

        writeMovement(accountCash, category02, "6452", "-", "01/04/" + year, time);

        writeMovement(accountCash, category03, "3600", "-", "01/04/" + year, time);

        writeMovement(accountCash, category01, "554", "-", "01/05/" + year, time);

        writeMovement(accountCash, category02, "7702", "-", "01/05/" + year, time);

        writeMovement(accountCash, category03, "3821", "-", "01/05/" + year, time);

        writeMovement(accountCash, category01, "1005", "-", "01/06/" + year, time);

        writeMovement(accountCash, category02, "5875", "-", "01/06/" + year, time);

        writeMovement(accountCash, category03, "2700", "-", "01/06/" + year, time);

        writeMovement(accountCash, category01, "2738", "-", "01/07/" + year, time);

        writeMovement(accountCash, category02, "5289", "-", "01/07/" + year, time);

        writeMovement(accountCash, category03, "2780", "-", "01/07/" + year, time);

        writeMovement(accountCash, category01, "2318", "-", "01/08/" + year, time);

        writeMovement(accountCash, category02, "4989", "-", "01/08/" + year, time);

        writeMovement(accountCash, category03, "1981", "-", "01/08/" + year, time);

        writeMovement(accountCash, category01, "3183", "-", "01/09/" + year, time);

        writeMovement(accountCash, category02, "5550", "-", "01/09/" + year, time);

        writeMovement(accountCash, category03, "2504", "-", "01/09/" + year, time);

        writeMovement(accountCash, category01, "1233", "-", "01/10/" + year, time);

        writeMovement(accountCash, category02, "6912", "-", "01/10/" + year, time);

        writeMovement(accountCash, category03, "4332", "-", "01/10/" + year, time);

        writeMovement(accountCash, category01, "2760", "-", "01/11/" + year, time);

        writeMovement(accountCash, category02, "1878", "-", "01/11/" + year, time);

        writeMovement(accountCash, category03, "2002", "-", "01/11/" + year, time);

        writeMovement(accountCash, category01, "3875", "-", "01/12/" + year, time);

        writeMovement(accountCash, category02, "2760", "-", "01/12/" + year, time);

        writeMovement(accountCash, category03, "2360", "-", "01/12/" + year, time);

    }// fin de metodo setTrends


    /**
     * Writes one cash expense per month, always category index 5, on the first day of each month
     * of the given year.
     */
    private void setYearExpenses(String year) {

        writeMovement(accountCash, listExpenses.get(5), "3000", "-", "01/01/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "1750", "-", "01/02/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "2800", "-", "01/03/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "1000", "-", "01/04/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "2300", "-", "01/05/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "7500", "-", "01/06/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "2800", "-", "01/07/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "3900", "-", "01/08/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "3000", "-", "01/09/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "2300", "-", "01/10/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "8700", "-", "01/11/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "4500", "-", "01/12/" + year, time);

    }// fin de setYearExpenses


    /**
     * Writes one income per month on the first day, spread over the cash, savings and card
     * accounts, so each account has a yearly series; for example, savings receives February,
     * March, May, July and August.
     */
    private void setYearIncomes(String year) {

        writeMovement(accountCash, income, "15000", "+", "01/01/" + year, time);

        writeMovement(accountSavings, income, "17500", "+", "01/02/" + year, time);

        writeMovement(accountSavings, income, "18000", "+", "01/03/" + year, time);

        writeMovement(accountCash, income, "16000", "+", "01/04/" + year, time);

        writeMovement(accountSavings, income, "13000", "+", "01/05/" + year, time);

        writeMovement(accountCash, income, "17000", "+", "01/06/" + year, time);

        writeMovement(accountSavings, income, "8000", "+", "01/07/" + year, time);

        writeMovement(accountSavings, income, "9000", "+", "01/08/" + year, time);

        writeMovement(accountCash, income, "14000", "+", "01/09/" + year, time);

        writeMovement(accountCash, income, "13000", "+", "01/10/" + year, time);

        writeMovement(accountCard, income, "25000", "+", "01/11/" + year, time);

        writeMovement(accountCash, income, "30000", "+", "01/12/" + year, time);

    }// fin de setYearIncomes


    /**
     * Inserts one row into table_movements through the db opened in fillIfEmpty, deriving the
     * index and calendar columns from the dd/MM/yyyy date; invalid dates write nothing. The time
     * parameter hides the field, but every caller passes the field.
     */
    private void writeMovement(String account, String category, String amount, String sign, String date, String time) {

        ContentValues contentValues;

        String date_idx;

        String t_idx;

        // verifica si es una fecha valida
        if (isValid(date)) {

            // Time index computed from the time string; it feeds the date index below.
            t_idx = functions.getTimeIdx(time);

            // The date index combines the date with the time index plus a random part, so rows on
            // the same day and time can get different index values.
            date_idx = functions.getDateIdxRandom(date, t_idx);

            // Se crea un objeto ContentValues para insertar los datos
            contentValues = new ContentValues();

            contentValues.put("account", account);
            contentValues.put("category", category);
            // Amount is stored as the text passed in, for example "350.25", and the sign column
            // alone marks it as income or expense.
            contentValues.put("amount", amount);
            contentValues.put("sign", sign);
            contentValues.put("time", time);
            contentValues.put("date", date);
            contentValues.put("date_idx", date_idx);
            // Day, week, fortnight, month and year are stored as separate integers from the same
            // date, so grouping queries do not need to parse the date string.
            contentValues.put("day", functions.getDayInteger(date));
            contentValues.put("week", functions.getWeekInteger(date));
            contentValues.put("fortnight", functions.getBiweekInteger(date));
            contentValues.put("month", functions.getMonthInteger(date));
            contentValues.put("year", functions.getYearInteger(date));
            // Generated rows are stored as not transfers, not confirmed and not selected.
            contentValues.put("transfer", false);
            contentValues.put("confirmed", false);
            contentValues.put("selected", false);
            // One reflection lookup per row gives each movement a random detail text.
            contentValues.put("detail", getDetailRandom());

            // Se insertan los datos en la tabla 'table_movements'
            db.insert("table_movements", null, contentValues);

        }// fin de if (isValid)

    }// fin de metodo writeMovement


    // ejecuta el proceso en un hilo secundario
    public void executeOnBackground() {

        // crea un progressDialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.dialog_progress));
        progressDialog.setMessage(context.getString(R.string.message_progress_01));
        progressDialog.setCancelable(false); // para que el usuario no pueda cancelar el progressDialog
        progressDialog.show(); // muestra el progressDialog

        // se ejecuta el metodo en el hilo secundario
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Task 0 starts the fill on the executor's single worker thread; the dialog stays up until
        // task 1 posted from fillIfEmpty dismisses it.
        executor.execute(new FillDatabaseTask(this, 0));// ejecutar tarea que rellena la base de datos en el hilo secundario

    }// fin de executeOnBackground


}// fin de la clase FillDatabase
