/*
 * Builds a report of income or expense movements grouped by category for a chosen day, date range,
 * week, biweek, month or year, and shows it as a sortable list with a total. Settings are restored
 * from shared preferences when the view is created and written back after each build. Every change
 * of a selector goes through updateOnBackground: prepareViews updates the selector buttons on the
 * main thread, createReport queries and groups rows on a worker thread, and finishUpdate posts
 * back to redraw the list. The grouped list also feeds the share dialog and the graph screen
 * through static lists, and tapping a row opens a dialog with that category's movements.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterReportsByCategory;
import mic.app.gastosdiarios_clasico.ads.InterstitialManager;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalendar;
import mic.app.gastosdiarios_clasico.dialogs.DialogShare;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelExport;
import mic.app.gastosdiarios_clasico.models.ModelReportCategory;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.MenuRecords;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentReportByCategory extends Fragment {

    /**
     * Log tag used for the per-category entry logged in updateList and for the month-name
     * fallback.
     */
    private static final String TAG = "REPORT_BY_CATEGORY";

    // Tipos de nivel de texto
    private static final int TEXT_SMALL = 0;

    /**
     * Default for the "account_selection" preference; when the stored value equals it,
     * getAmountExChange skips currency conversion.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;

    // Reporte por
    private static final int REPORT_BY_DAY = 0;
    /**
     * The period constants must follow the order of the reports_03 string array, because
     * selectPeriod stores the tapped list position directly into period.
     */
    private static final int REPORT_BY_PERIOD = 1;
    private static final int REPORT_BY_WEEK = 2;
    private static final int REPORT_BY_BIWEEK = 3;
    private static final int REPORT_BY_MONTH = 4;
    private static final int REPORT_BY_YEAR = 5;

    // Mostrar por
    private static final int REPORT_BY_EXPENSE = 1;

    // Orden
    private static final int ORDER_ASCENDING = 0;
    /**
     * toggleOrder flips between this value and ORDER_ASCENDING; sortList puts the largest amounts
     * first only when order is ORDER_ASCENDING.
     */
    private static final int ORDER_DESCENDING = 1;

    /**
     * Static so other classes can read the last export through the static getters without holding
     * this fragment; createListToExport clears and refills all three lists together, so they stay
     * index-aligned.
     */
    private static final List<String> listCategories = new ArrayList<>();
    private static final List<String> listLabels = new ArrayList<>();
    private static final List<Double> listAmounts = new ArrayList<>();
    /**
     * One entry per category for the current report; createReport rebuilds it on the worker
     * thread, and updateViews hands the same instance to the list adapter.
     */
    private final List<ModelReportCategory> listModelReportCategory = new ArrayList<>();
    /**
     * Rows for the spreadsheet export, each holding a row number, "category (count)" and the
     * formatted amount, aligned with listExport.
     */
    private final List<String[]> listCSV = new ArrayList<>();
    private final List<ModelExport> listExport = new ArrayList<>();
    /**
     * Choices for the type selector: index 0 is income and index 1 is expense, which is why type
     * stores the tapped position and getSign maps 0 to "+".
     */
    private List<String> listReports1 = new ArrayList<>();
    private List<String> listReports2 = new ArrayList<>();
    /**
     * Holds the report query while createReport walks it; isTransfer, getString and getAmount read
     * the current row from this field.
     */
    private Cursor cursor;
    // Database
    private Database database;
    // Context
    private Activity activity;
    private Context context;
    // SharePreferences
    private SharedPreferences sharedPreferences;
    // Extras
    private Functions functions;
    private Currency currency;
    private CustomDialog customDialog;
    // Elementos visuales
    private Button spinnerType;
    private Button spinnerPeriod;
    private Button spinnerLeft;
    private Button spinnerRight;
    private ListView listReport;
    private TextView textTotal;
    private TextView textCurrencyUsed;
    private ImageButton buttonGraph;
    private ImageButton buttonExport;
    private LinearLayout layoutProgress;
    private ImageButton buttonOrder;
    // Ads
    private InterstitialManager interstitialManager;

    // Variables
    private volatile boolean isUpdating = false;
    /**
     * Set when a row in the category detail dialog is tapped, so closing that dialog rebuilds the
     * report; reset each time a detail dialog opens.
     */
    private boolean isEdited;
    /**
     * Position in listReports1 (0 income, 1 expense), persisted as "report_category_type".
     */
    private int type = 0;
    private int period = 0;
    private int order = 0;
    /**
     * Month number 1 to 12, matching the month column in the WHERE clause; nameMonth holds its
     * display name at index month - 1 of the months array.
     */
    private int month;
    private String nameMonth;
    /**
     * 1-based week number; selectWeek stores the tapped position plus one.
     */
    private int week;
    private int biweek;
    private int year;

    /**
     * When true, the yearly report covers every year and the year selector shows the "all" label
     * instead of a number.
     */
    private boolean isAllYears;
    private String dateReport;
    private String datePeriod1;
    private String datePeriod2;
    /**
     * Full WHERE clause of the last report, including the account filter and sign; kept so
     * showDialogDetail can narrow it to one category.
     */
    private String whereCursor;
    /**
     * WHERE clause for the period total without the account filter or sign; getSum receives the
     * sign separately.
     */
    private String whereSum;
    /**
     * Localized report title; used as the sheet name for the spreadsheet export and as the prefix
     * of titleGraph.
     */
    private String sheetName;
    private String titleGraph;
    /**
     * Currency code of the app, compared with each account's code in getAmountExChange.
     */
    private String appIsoCode;

    /**
     * Sum of the amounts of every row in the current report, after any conversion by
     * getAmountExChange; shown in textTotal when the list is not empty.
     */
    private double totalAmount = 0;

    /**
     * Read-only access to the static export lists, which hold data only after createListToExport
     * has run from openGraph or the share action.
     */
    public static List<Double> getListAmounts() {
        return listAmounts;
    }

    public static List<String> getListCategories() {
        return listCategories;
    }

    public static List<String> getListLabels() {
        return listLabels;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_reports, container, false);

        // Class
        currency = new Currency(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        sharedPreferences = functions.getSharedPreferences();

        // Restores the last selections, falling back to an expense report for the current month,
        // the ORDER_ASCENDING value and today's date; month, week, biweek and year default to the
        // parts of the restored dateReport.
        appIsoCode = database.getISOCode();
        type = sharedPreferences.getInt("report_category_type", REPORT_BY_EXPENSE);
        period = sharedPreferences.getInt("report_category_period", REPORT_BY_MONTH);
        order = sharedPreferences.getInt("report_category_order", ORDER_ASCENDING);

        dateReport = sharedPreferences.getString("report_category_date", functions.getDate());
        month = sharedPreferences.getInt("report_category_month_number", functions.getMonthInteger(dateReport));
        week = sharedPreferences.getInt("report_category_week_number", functions.getWeekInteger(dateReport));
        biweek = sharedPreferences.getInt("report_category_biweek_number", functions.getBiweekInteger(dateReport));
        year = sharedPreferences.getInt("report_category_year_number", functions.getYearInteger(dateReport));

        datePeriod1 = sharedPreferences.getString("report_category_period_1", functions.getDate());
        datePeriod2 = sharedPreferences.getString("report_category_period_2", functions.getDate());

        isAllYears = sharedPreferences.getBoolean("report_category_all_years", false);

        // Must follow the month restore, because the month selector text comes from nameMonth.
        updateNameMonth();

        // View
        Theme theme = new Theme(context, rootView);
        TextView tvAccountName = theme.setTextView(R.id.textAccountName);
        tvAccountName.setText(functions.getSelectedAccounts(database));

        layoutProgress = rootView.findViewById(R.id.layoutProgress);
        theme.setTextView(R.id.textProgress);
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);

        // Lists
        listReports1 = new ArrayList<>(Arrays.asList(context.getString(R.string.income), context.getString(R.string.expense)));
        listReports2 = functions.getListFromResource(R.array.reports_03);

        LinearLayout layoutToolBar = rootView.findViewById(R.id.layoutToolBar);
        layoutToolBar.setBackgroundResource(theme.getToolBarBackground());

        spinnerType = theme.setSpinner(R.id.spinnerType);
        spinnerPeriod = theme.setSpinner(R.id.spinnerPeriod);
        spinnerLeft = theme.setSpinner(R.id.spinnerLeft);
        spinnerRight = theme.setSpinner(R.id.spinnerRight);
        listReport = theme.setListView(R.id.listReport);
        TextView textIncome = theme.setTotalText(R.id.textIncome);
        TextView textExpense = theme.setTotalText(R.id.textExpense);
        textTotal = theme.setTotalText(R.id.textBalance);
        textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);
        buttonGraph = theme.setImageButton2(R.id.buttonGraph);
        buttonExport = theme.setImageButton2(R.id.buttonExport);
        buttonOrder = theme.setImageButton2(R.id.buttonOrder);

        // type and period are used as indexes here, so stored values outside the list sizes would
        // throw.
        spinnerType.setText(listReports1.get(type));
        spinnerPeriod.setText(listReports2.get(period));
        // Graph and export stay disabled until a build finishes with at least one category.
        buttonGraph.setEnabled(false);
        buttonExport.setEnabled(false);
        textTotal.setText("");
        textIncome.setVisibility(View.GONE);
        textExpense.setVisibility(View.GONE);

        buttonGraph.setImageResource(R.drawable.chart_pie);

        // Tablets get the small result icon and phones the extra-small one, drawn to the right of
        // the total.
        int resultIcon = functions.isTablet() ? R.drawable.sign_small_result : R.drawable.sign_xsmall_result;

        textTotal.setCompoundDrawablesWithIntrinsicBounds(0, 0, resultIcon, 0);

        // Listener
        listReport.setOnItemClickListener(this::openCategoryDetail);

        spinnerType.setOnClickListener(this::showTypes);
        spinnerPeriod.setOnClickListener(this::showPeriods);
        buttonGraph.setOnClickListener(this::openGraph);
        buttonExport.setOnClickListener(this::shareReport);
        buttonOrder.setOnClickListener(this::toggleOrder);

        // Interstitial
        interstitialManager = new InterstitialManager(context);
        interstitialManager.requestNewInterstitial();

        // Run
        updateOnBackground();

        return rootView;
    }

    private void updateNameMonth() {
        // Maps month 1..12 to listMonths index 0..11, for example month 3 gives index 2; any other
        // value leaves nameMonth as it was.
        List<String> listMonths = functions.getListFromResource(R.array.months);
        try {
            if (month - 1 >= 0 && month - 1 <= 11) {
                nameMonth = listMonths.get(month - 1);
            }
        } catch (NumberFormatException ex) {
            Log.i(TAG, "Error: " + ex.getMessage());
            nameMonth = listMonths.get(0);
            month = 1;
        }
    }

    /**
     * Must be called on the main thread: prepareViews touches views before the query is handed to
     * a new single-thread executor.
     */
    public void updateOnBackground() {
        prepareViews();
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(this::runUpdate);
    }

    /**
     * Runs on the worker thread; the flag check and set share one synchronized block, so two runs
     * cannot both pass the check.
     */
    void runUpdate() {
        // The flag skips the whole run while a build is already in progress. That build posts its
        // own finishUpdate, so the views are refreshed only once the list is complete.
        synchronized (this) {
            if (isUpdating) return;
            isUpdating = true;
        }
        // The finish step is posted to the main looper because only that thread may touch the
        // views.
        createReport();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(this::finishUpdate);
    }

    /**
     * Shows the progress layout and a zero total while the report is rebuilt, then sets up the two
     * selector buttons for the current period.
     */
    private void prepareViews() {
        listReport.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);
        textTotal.setText(currency.format(0.0));

        if (type != REPORT_BY_YEAR && isAllYears) {
            year = functions.getYearInteger(functions.getDate());
        }

        // The same two buttons serve different pickers per period, so their text and click
        // listener are reassigned on every rebuild; GONE lets the right button take the row for a
        // date range, while INVISIBLE keeps the layout space for day and year.
        switch (period) {
            case REPORT_BY_DAY:
                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(functions.getDateToDisplay(dateReport));
                spinnerRight.setOnClickListener(this::pickReportDate);
                break;
            case REPORT_BY_PERIOD:
                String date1 = functions.getDateToDisplay(datePeriod1) + " " + context.getString(R.string.to) + " " + functions.getDateToDisplay(datePeriod2);
                spinnerLeft.setVisibility(View.GONE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(date1);
                spinnerRight.setOnClickListener(this::showSelectPeriod);
                break;
            case REPORT_BY_WEEK:
                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(functions.getWeekPeriod(week, year));
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(this::pickWeek);
                spinnerRight.setOnClickListener(this::showYearSpinner);
                break;
            case REPORT_BY_BIWEEK:
                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(getBiweek(biweek));
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(this::pickBiweek);
                spinnerRight.setOnClickListener(this::showYearPicker);
                break;
            case REPORT_BY_MONTH:
                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(nameMonth);
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(this::pickMonth);
                spinnerRight.setOnClickListener(this::showYearSelector);
                break;
            case REPORT_BY_YEAR:
                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(isAllYears ? context.getString(R.string.all) : String.valueOf(year));
                spinnerRight.setOnClickListener(this::pickYearsWithAll);
                break;
        }

        // Selectors stay disabled until updateViews re-enables them, so no new selection can start
        // while the query runs.
        setEnableControls(false);
    }

    /**
     * Runs on the worker thread; it builds both WHERE clauses for the period, groups the rows by
     * category, sorts them and persists the selections.
     */
    private void createReport() {

        // The sign column separates income ("+") from expense ("-"); it is added to whereCursor
        // but passed to getSum as a separate argument.
        String sign = getSign();
        // Starts from the account filter so every period clause below can begin with AND.
        whereCursor = database.getSqlAccounts() + " ";

        switch (period) {
            case REPORT_BY_DAY:
                sheetName = context.getString(R.string.report_title_per_day);
                titleGraph = sheetName + " - " + functions.getDateToDisplay(dateReport);
                whereCursor += ("AND date='" + dateReport + "' AND sign='" + sign + "'");
                whereSum = "date='" + dateReport + "'";
                break;
            case REPORT_BY_PERIOD:
                sheetName = context.getString(R.string.report_title_by_period);
                titleGraph = sheetName + " - " + functions.getDateToDisplay(datePeriod1) + " " + context.getString(R.string.to) + " " + functions.getDateToDisplay(datePeriod2);
                String dateField = "date_idx";
                // The date range is compared on date_idx, with the start at 00:00:00 and the end
                // at 23:59:59, so both end days are fully included.
                String datePeriodFrom = functions.getDateIdx(datePeriod1, "00:00:00");
                String datePeriodTo = functions.getDateIdx(datePeriod2, "23:59:59");
                whereCursor += ("AND " + dateField + " BETWEEN '" + datePeriodFrom + "' AND '" + datePeriodTo + "' AND sign='" + sign + "'");
                whereSum = dateField + " BETWEEN " + "'" + datePeriodFrom + "' AND " + "'" + datePeriodTo + "'";
                break;
            case REPORT_BY_WEEK:
                sheetName = context.getString(R.string.report_title_weekly);
                titleGraph = sheetName + " - " + functions.getWeekPeriod(week, year) + " " + year;
                whereCursor += ("AND week='" + week + "' AND year='" + year + "' AND sign='" + sign + "'");
                whereSum = "week='" + week + "' AND year='" + year + "'";
                break;
            case REPORT_BY_BIWEEK:
                sheetName = context.getString(R.string.report_title_biweekly);
                titleGraph = sheetName + " - " + getBiweek(biweek) + " " + year;
                whereCursor += ("AND fortnight='" + biweek + "' AND year='" + year + "' AND sign='" + sign + "'");
                whereSum = "fortnight='" + biweek + "' AND year='" + year + "'";
                break;
            case REPORT_BY_MONTH:
                sheetName = context.getString(R.string.report_title_monthly);
                titleGraph = sheetName + " - " + nameMonth + " " + year;
                whereCursor += ("AND month='" + month + "' AND year='" + year + "' AND sign='" + sign + "'");
                whereSum = "month='" + month + "' AND year='" + year + "'";
                break;
            case REPORT_BY_YEAR:
                sheetName = context.getString(R.string.report_title_yearly);
                if (isAllYears) {
                    // Matching every year is expressed as year<>'*' so the clause keeps the same
                    // AND-joined shape as the single-year case.
                    whereCursor += ("AND year<>'*' AND sign='" + sign + "'");
                    whereSum = "year<>'*'";
                    titleGraph = sheetName + " - " + context.getString(R.string.year_all);
                } else {
                    whereCursor += ("AND year='" + year + "' AND sign='" + sign + "'");
                    whereSum = "year='" + year + "'";
                    titleGraph = sheetName + " - " + year;
                }

                break;
        }

        // The list and total are reset before the query, so each build starts from an empty
        // report.
        listModelReportCategory.clear();
        totalAmount = 0;

        cursor = getCursor(whereCursor, "");

        // Grand total for the period and sign, stored in each new category model as its total.
        double sumTotal = getSum(whereSum, sign);

        if (cursor.moveToFirst()) {
            do {
                // Each row's category, account and converted amount are read from the current row
                // of the shared cursor and merged into the category list.
                boolean isTransfer = isTransfer();
                String categoryName = getString("category");
                String accountName = getString("account");
                double amount = getAmountExChange(accountName);
                updateList(categoryName, sign, accountName, amount, sumTotal, isTransfer);
            } while (cursor.moveToNext());
        }

        // Titles and ordering are applied once after all rows are merged, so the counts in the
        // titles are final.
        sortList();

        cursor.close();

        // Persists the selections after every build, so the next view creation restores this
        // report; order is saved separately in toggleOrder.
        saveChanges();
    }

    private void saveChanges() {
        SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
        sharedPrefEditor.putInt("report_category_type", type);
        sharedPrefEditor.putInt("report_category_period", period);
        sharedPrefEditor.putString("report_category_date", dateReport);
        sharedPrefEditor.putInt("report_category_week_number", week);
        sharedPrefEditor.putInt("report_category_biweek_number", biweek);
        sharedPrefEditor.putString("report_category_month_name", nameMonth);
        sharedPrefEditor.putInt("report_category_month_number", month);
        sharedPrefEditor.putInt("report_category_year_number", year);
        sharedPrefEditor.putString("report_category_period_1", datePeriod1);
        sharedPrefEditor.putString("report_category_period_2", datePeriod2);
        sharedPrefEditor.putBoolean("report_category_all_years", isAllYears);
        sharedPrefEditor.apply();
    }

    /**
     * True only while the fragment is attached, not being removed and still has a view, because
     * the worker can finish after the user has left.
     */
    private boolean isFragmentSafe() {
        return !isRemoving() && getActivity() != null && !isDetached()
                && isAdded() && getView() != null;
    }

    void finishUpdate() {

        // The interstitial is shown whenever a build finishes, before the view checks.
        interstitialManager.showInterstitial();

        if (isFragmentSafe()) updateViews();

        // Cleared even when the views are skipped, or the next updateOnBackground would stop at
        // the guard in runUpdate.
        isUpdating = false;
    }

    private void updateViews() {

        // Enables graph and export first; the empty-list branch below disables them again.
        setEnableControls(true);

        updateButtonOrder();

        layoutProgress.setVisibility(View.GONE);
        listReport.setVisibility(View.VISIBLE);

        // With no categories, graph, export and order stay disabled and the total shows zero.
        if (!listModelReportCategory.isEmpty()) {
            buttonGraph.setEnabled(true);
            buttonExport.setEnabled(true);
            buttonOrder.setEnabled(true);
            textTotal.setText(currency.format(totalAmount));
            // When the currency symbol is hidden, the ISO code is shown under the total so the
            // amounts still name their currency.
            if (currency.isCurrencyHidden()) {
                String currencyUsed = context.getString(R.string.currency_used) + " " + currency.getIsoCode();
                textCurrencyUsed.setText(currencyUsed);
                textCurrencyUsed.setVisibility(View.VISIBLE);
            } else {
                textCurrencyUsed.setVisibility(View.GONE);
            }
        } else {
            buttonGraph.setEnabled(false);
            buttonExport.setEnabled(false);
            buttonOrder.setEnabled(false);
            textTotal.setText(currency.format(0.0));
            textCurrencyUsed.setVisibility(View.GONE);
        }

        // A new adapter is set over the shared list on every finish, so the rows reflect the last
        // build.
        AdapterReportsByCategory adapter = new AdapterReportsByCategory(context, database, currency,
                functions.isTablet(), listModelReportCategory);
        listReport.setAdapter(adapter);
    }

    private void updateButtonOrder() {
        // The icon follows the stored order value, not the sort direction it produces.
        int drawable = (order == ORDER_DESCENDING) ? R.drawable.order_descending : R.drawable.order_ascending;
        buttonOrder.setImageResource(drawable);
    }

    private void setEnableControls(boolean isEnabled) {
        if (spinnerType != null) {
            spinnerType.setEnabled(isEnabled);
        }
        if (spinnerPeriod != null) {
            spinnerPeriod.setEnabled(isEnabled);
        }
        if (spinnerLeft != null) {
            spinnerLeft.setEnabled(isEnabled);
        }
        if (spinnerRight != null) {
            spinnerRight.setEnabled(isEnabled);
        }
        buttonExport.setEnabled(isEnabled);
        buttonGraph.setEnabled(isEnabled);
    }

    /**
     * Type 0 (income) gives "+" and any other type gives "-".
     */
    private String getSign() {
        String sign = "+";
        if (type != 0) sign = "-";
        return sign;
    }

    /**
     * Biweek numbers are 1-based; for example biweek 3 returns entry 2 of this year's list, and a
     * number outside the list falls back to the first entry.
     */
    private String getBiweek(int number) {
        List<String> listBiweek = functions.getBiweekList(year);
        if (number - 1 > 0 && number - 1 < listBiweek.size()) {
            return listBiweek.get(number - 1);
        }
        return listBiweek.get(0);
    }

    private boolean isTransfer() {
        return database.getBoolean(cursor, "transfer");
    }

    private String getString(String field) {
        return database.getString(cursor, field);
    }

    private double getAmount() {
        return database.getDouble(cursor, "amount");
    }

    /**
     * Amounts are used as stored when one account is selected or the account's currency equals the
     * app currency; otherwise they are multiplied by the account's rate, so an amount of 10 at a
     * rate of 20 gives 200.
     */
    private double getAmountExChange(String accountName) {
        int accountSelection = sharedPreferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        boolean isOneAccount = accountSelection == SELECTION_ONE_ACCOUNT;
        String accountCode = database.getISOCodeFromAccount(accountName);
        double amount = getAmount();

        if (isOneAccount || appIsoCode.equals(accountCode)) {
            return amount;
        } else {
            double rate = database.getRateFromAccount(accountName);
            return amount * rate;
        }
    }

    /**
     * Merges one row into its category; for example rows Food 5, Food 7 and Rent 100 give Food
     * with counter 2 and amount 12, Rent with counter 1 and amount 100, and totalAmount 112.
     */
    private void updateList(String category, String sign, String account, double amount, double total, boolean isTransfer) {

        totalAmount += amount;

        int position = search(category, listModelReportCategory);

        if (position != -1) {
            ModelReportCategory model = listModelReportCategory.get(position);
            int counter = model.getCounter();
            counter++;
            double amt = model.getAmount();
            amt += amount;
            model.setAmount(amt);
            model.setCounter(counter);
            listModelReportCategory.set(position, model);
        } else {
            Log.i(TAG, category + ", " + amount + " " + sign);
            // A new category keeps the sign, account, grand total and transfer flag of its first
            // row; later rows only add to its amount and counter.
            listModelReportCategory.add(new ModelReportCategory(category, sign, account, amount, total, 1, isTransfer));
        }
    }

    /**
     * Linear scan by exact, case-sensitive category name; returns -1 when there is no match, which
     * tells updateList to add a new entry.
     */
    private static int search(String name, List<ModelReportCategory> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCategory().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets each title to "category (count)", for example "Food (2)", and then sorts by amount.
     */
    private void sortList() {
        if (!listModelReportCategory.isEmpty()) {
            for (int i = 0; i < listModelReportCategory.size(); i++) {
                ModelReportCategory model = listModelReportCategory.get(i);
                model.setTitle(model.getCategory() + " (" + model.getCounter() + ")");
            }
        }

        if (order == ORDER_ASCENDING) {
            // With the ORDER_ASCENDING value the largest amount comes first: amounts 12 and 100
            // sort as 100, 12.
            Collections.sort(listModelReportCategory, FragmentReportByCategory::compareDescending);
        } else {
            Collections.sort(listModelReportCategory, FragmentReportByCategory::compareAscending);
        }
    }

    /**
     * Appends the transfer filter to the clause and records the clauses and sort order in shared
     * preferences before querying the movements table.
     */
    private Cursor getCursor(String where, String sort) {

        String whereTransfer = functions.getSqlTransfer("transfers_reports_by_category");
        sharedPreferences.edit().putString("sum_where", whereSum).apply();
        sharedPreferences.edit().putString("cursor_where", where + " " + whereTransfer).apply();
        sharedPreferences.edit().putString("cursor_order", sort).apply();

        return database.getCursorWhere("table_movements", "*", where + " " + whereTransfer, sort);
    }

    /**
     * The grand total uses the same transfer filter as the row query, so both cover the same kind
     * of movements.
     */
    private double getSum(String where, String isPlus) {
        String whereTransfer = functions.getSqlTransfer("transfers_reports_by_category");
        String subClass = getClass().getSimpleName().concat(" (935)");
        return database.getSumMultiCurrency(isPlus, where + " " + whereTransfer, subClass);
    }

    /**
     * Reads the selector button texts, so it must run on the main thread after prepareViews has
     * set them; an unknown period is treated as a day.
     */
    private String getSubtitle() {
        String subtitle;
        switch (period) {
            default:
            case REPORT_BY_DAY:
                subtitle = functions.getDateToDisplay(dateReport);
                break;
            case REPORT_BY_PERIOD:
                subtitle = spinnerRight.getText().toString();
                break;
            case REPORT_BY_WEEK:
                subtitle = spinnerLeft.getText().toString() + ", " + spinnerRight.getText().toString();
                break;
            case REPORT_BY_BIWEEK:
                subtitle = spinnerLeft.getText().toString() + ", " + spinnerRight.getText().toString();
                break;
            case REPORT_BY_MONTH:
                subtitle = spinnerLeft.getText().toString() + ", " + spinnerRight.getText().toString();
                break;
            case REPORT_BY_YEAR:
                subtitle = spinnerRight.getText().toString();
                break;
        }
        return subtitle;
    }

    private String[] convertToArray(String n, String c, String t) {
        return new String[]{n, c, t};
    }

    /**
     * Clears all five export lists and refills them in the sorted order shown on screen, so the
     * graph and the share files match the list.
     */
    private void createListToExport() {
        listCategories.clear();
        listLabels.clear();
        listAmounts.clear();
        listExport.clear();
        listCSV.clear();

        int count = 0;
        // Row numbers start at 1 because count is pre-incremented; for example the first entry
        // becomes row 1 with "Food (2)".
        for (int i = 0; i < listModelReportCategory.size(); i++) {
            ModelReportCategory model = listModelReportCategory.get(i);
            listCategories.add(model.getCategory());
            listLabels.add(currency.format(model.getAmount()));
            listAmounts.add(model.getAmount());
            listExport.add(new ModelExport(++count, model.getCategory() + " (" + model.getCounter() + ")", model.getAmount()));
            listCSV.add(convertToArray(String.valueOf(count), model.getCategory() + " (" + model.getCounter() + ")", currency.format(model.getAmount())));
        }
    }

    void showTypes(View view) {
        showDialogTypes();
    }

    /**
     * The tapped position becomes the type, which keeps type aligned with the order of
     * listReports1.
     */
    void selectType(Dialog dialog, AdapterView<?> adapterView, View view, int position, long id) {
        spinnerType.setText(listReports1.get(position));
        type = position;

        dialog.dismiss();

        updateOnBackground();
    }

    void showPeriods(View view) {
        showDialogPeriods();
    }

    void selectPeriod(Dialog dialog, AdapterView<?> adapterView, View view, int position, long id) {
        spinnerPeriod.setText(listReports2.get(position));
        period = position;

        dialog.dismiss();

        updateOnBackground();
    }

    /**
     * The list is 0-based and weeks are 1-based, so position 0 stores week 1.
     */
    void selectWeek(Button button, List lists, Dialog dialog, AdapterView<?> adapterView, View view, int position, long id) {
        week = position + 1;
        button.setText((CharSequence) lists.get(position));

        updateOnBackground();

        dialog.dismiss();
    }

    void selectBiweek(Button button, List lists, Dialog dialog, AdapterView<?> adapterView, View view, int position, long id) {
        biweek = position + 1;
        button.setText((CharSequence) lists.get(position));

        updateOnBackground();

        dialog.dismiss();
    }

    /**
     * The month number and its name are stored together, so the name used for titles and the
     * selector matches the query.
     */
    void selectMonth(List lists, Button button, Dialog dialog, AdapterView<?> adapterView, View view, int position, long id) {
        month = position + 1;
        nameMonth = (String) lists.get(position);
        button.setText(nameMonth);

        updateOnBackground();

        dialog.dismiss();
    }

    /**
     * The "all" entry is recognised by its localized text; choosing it keeps the previous numeric
     * year unchanged.
     */
    public void selectYear(ArrayList lists, Button button, Dialog dialog, AdapterView<?> adapterView, View view, int position, long id) {

        String selectedYear = (String) lists.get(position);

        button.setText(selectedYear);

        isAllYears = selectedYear.equals(context.getString(R.string.all));
        if (!isAllYears) {
            year = functions.strToInt(selectedYear);
        }

        updateOnBackground();

        dialog.dismiss();
    }

    void pickReportDate(View view) {
        showDialogCalendar(spinnerRight, 0);
    }

    /**
     * Choices 1 and 2 fill the first and second dates of the range dialog, while 0 is the
     * single-day report.
     */
    void pickFirstDate(TextView firstDate, View view) {
        showDialogCalendar(firstDate, 1);
    }

    void pickSecondDate(TextView textView, View view) {
        showDialogCalendar(textView, 2);
    }

    void pickWeek(View view) {
        showDialogWeeks(spinnerLeft);
    }

    void pickBiweek(View view) {
        showDialogBiweeks(spinnerLeft);
    }

    void pickMonth(View view) {
        showDialogMonths(spinnerLeft);
    }

    void showYearSpinner(View view) {
        showDialogYears(spinnerRight, false);
    }

    void pickYearsWithAll(View view) {
        showDialogYears(spinnerRight, true);
    }

    void showYearPicker(View view) {
        showDialogYears(spinnerRight, false);
    }

    void showYearSelector(View view) {
        showDialogYears(spinnerRight, false);
    }

    void showSelectPeriod(View view) {
        showDialogSelectPeriod();
    }

    /**
     * An empty date is ignored; only the single-day choice rebuilds at once, while range dates are
     * only stored and wait for OK in the range dialog.
     */
    private void calendarDateSelected(TextView spinner, int type, String date) {
        if (!date.isEmpty()) {
            spinner.setText(functions.getDateToDisplay(date));
            switch (type) {
                case 0:
                    dateReport = date;
                    updateOnBackground();
                    break;
                case 1:
                    datePeriod1 = date;
                    break;
                case 2:
                    datePeriod2 = date;
                    break;
            }
        }
    }

    /**
     * Fills the static export lists and stores the title and report kind in shared preferences
     * before starting the graph screen.
     */
    void openGraph(View view) {
        createListToExport();

        sharedPreferences.edit().putString("report_title_graph", titleGraph).apply();
        sharedPreferences.edit().putString("report_type_graph", "reports_by_category").apply();
        startActivity(new Intent(context, ActivityGraph.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * The position indexes listModelReportCategory directly, because the list adapter is built
     * over that same list.
     */
    void openCategoryDetail(AdapterView<?> parent, View view, int position, long id) {
        ModelReportCategory model = listModelReportCategory.get(position);
        showDialogDetail(model.getCategory(), model.getAmount());
    }

    void shareReport(View view) {
        showDialogShareReport();
    }

    /**
     * The order is saved here because saveChanges does not store it.
     */
    void toggleOrder(View view) {
        order = (order == ORDER_DESCENDING) ? ORDER_ASCENDING : ORDER_DESCENDING;
        sharedPreferences.edit().putInt("report_category_order", order).apply();
        updateOnBackground();
    }

    /**
     * Rebuilds the report only if a detail row was tapped, and closes the detail cursor, which the
     * dialog owns.
     */
    public void closeDetail(Cursor cursor, Dialog dialog, View view) {
        if (isEdited) updateOnBackground();
        cursor.close();
        closeDialog(dialog, view);
    }

    private void exportDetail(Cursor cursor, View view) {
        showDialogShareDetail(cursor);
    }

    /**
     * Confirming the range rebuilds with whatever datePeriod1 and datePeriod2 hold; Cancel only
     * closes the dialog but leaves any dates already picked stored for the next rebuild.
     */
    private void confirmPeriod(Dialog dialog, View view) {
        updateOnBackground();
        closeDialog(dialog, view);
    }

    static void closeDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void showDialogShareDetail(Cursor cursor) {
        if (cursor.getCount() > 0) {
            DialogShare share = DialogShare.init(context);
            // The detail export receives the report's current year and month along with the detail
            // cursor.
            share.setFileExcelFromMovementList(cursor, year, month);
            share.show(getParentFragmentManager(), "");
        } else {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
    }

    private void showDialogShareReport() {
        // The export lists are rebuilt first, so an empty report shows the attention message
        // instead of the share dialog.
        createListToExport();
        if (!listExport.isEmpty()) {
            DialogShare share = DialogShare.init(context);
            share.setFileExcelFromReportByCategory(sheetName, getSubtitle(), listCSV, listExport);
            share.show(getParentFragmentManager(), "");
        } else {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
    }

    private void showDialogTypes() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> lists = listReports1;
        // The dialog title is the current choice, taken from the same list that is offered.
        String title = lists.get(type);
        functions.createListToChoose(dialog, title, lists)
                .setOnItemClickListener((parent, view, position, id) -> selectType(dialog, parent, view, position, id));
    }

    private void showDialogPeriods() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> lists = listReports2;
        String title = lists.get(period);
        functions.createListToChoose(dialog, title, lists)
                .setOnItemClickListener((parent, view, position, id) -> selectPeriod(dialog, parent, view, position, id));
    }

    /**
     * Opens the movements of one category by narrowing the last report's clauses with a category
     * filter, sorted by date_idx.
     */
    private void showDialogDetail(String category, double total) {
        isEdited = false;
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_detail, true);
        ListView listView = customDialog.setListViewDialog(R.id.listDetail);
        TextView textTotal = customDialog.setTotalText(R.id.textTotal);
        Button buttonExport = customDialog.setButtonDialog(R.id.buttonExport);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        textTotal.setText(currency.format(total));
        TextView textCurrencyUsed = customDialog.setTextDialog(R.id.textCurrencyUsed);
        if (currency.isCurrencyHidden()) {
            String currencyUsed = context.getString(R.string.currency_used) + " " + currency.getIsoCode();
            textCurrencyUsed.setText(currencyUsed);
            textCurrencyUsed.setVisibility(View.VISIBLE);
        } else {
            textCurrencyUsed.setVisibility(View.GONE);
        }

        // Quotes in the category name are doubled so they stay inside the SQL literal
        String categorySql = String.valueOf(category).replace("'", "''");
        String whereSum = this.whereSum + " AND category='" + categorySql + "'";
        String whereCursor = this.whereCursor + " AND category='" + categorySql + "'";
        String orderBy = "date_idx";

        // This cursor is local to the dialog and separate from the report cursor field; the close
        // button passes it to closeDetail.
        Cursor cursor = getCursor(whereCursor, orderBy);
        // Must come after getCursor, which writes the report-wide whereSum under "sum_where"; this
        // replaces it with the clause narrowed to the category.
        sharedPreferences.edit().putString("sum_where", whereSum).apply();

        AdapterList adapter = new AdapterList(context, cursor, database, functions, currency, TEXT_SMALL, true);

        listView.setAdapter(adapter);
        // Tapping a movement opens the record menu on the adapter and passes the dialog total, and
        // marks the report for a rebuild when the dialog closes.
        listView.setOnItemClickListener((parent, view, position, id) -> onDetailItem(adapter, textTotal, parent, view, position, id));

        // An empty detail keeps export disabled; showDialogShareDetail also shows the attention
        // message for an empty cursor.
        if (cursor.getCount() == 0) {
            buttonExport.setEnabled(false);
        }

        buttonExport.setOnClickListener(view -> exportDetail(cursor, view));
        buttonClose.setOnClickListener(view -> closeDetail(cursor, dialog, view));
    }

    public void onDetailItem(AdapterList adapter, TextView textTotal, AdapterView<?> parent, View view, int position, long id) {
        isEdited = true;
        MenuRecords menuRecords = new MenuRecords(context, adapter);
        menuRecords.setValues(id, "*");
        menuRecords.setTotal(textTotal);
        menuRecords.showDialog(view);
    }

    private void showDialogWeeks(Button button) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        // Week entries come from the selected year, so list position plus one is that year's week
        // number.
        List<String> lists = functions.getWeekList(year);
        String title = button.getText().toString();
        functions.createListToChoose(dialog, title, lists)
                .setOnItemClickListener((parent, view, position, id) -> selectWeek(button, lists, dialog, parent, view, position, id));
    }

    private void showDialogBiweeks(Button button) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> lists = functions.getBiweekList(year);
        String title = button.getText().toString();
        functions.createListToChoose(dialog, title, lists)
                .setOnItemClickListener((parent, view, position, id) -> selectBiweek(button, lists, dialog, parent, view, position, id));
    }

    private void showDialogMonths(Button button) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> lists = functions.getListFromResource(R.array.months);
        String title = button.getText().toString();
        functions.createListToChoose(dialog, title, lists)
                .setOnItemClickListener((parent, view, position, id) -> selectMonth(lists, button, dialog, parent, view, position, id));
    }

    /**
     * The position picks the date the calendar opens on (1 first range date, 2 second range date,
     * anything else the report date) and is passed back to calendarDateSelected.
     */
    private void showDialogCalendar(TextView textView, int position) {
        String date;
        switch (position) {
            case 1:
                date = datePeriod1;
                break;
            case 2:
                date = datePeriod2;
                break;
            default:
                date = dateReport;
                break;
        }

        DialogCalendar dialogCalendar = DialogCalendar.newInstance(context, date, dateSelected ->
                calendarDateSelected(textView, position, dateSelected));

        dialogCalendar.show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    /**
     * Years come from the database newest first; the "all" entry is appended last only for the
     * yearly report.
     */
    private void showDialogYears(Button button, boolean isAll) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ArrayList<String> lists = database.getYears("DESC");

        if (isAll) {
            lists.add(context.getString(R.string.all));
        }

        String title = button.getText().toString();
        functions.createListToChoose(dialog, title, lists)
                .setOnItemClickListener((parent, view, position, id) -> selectYear(lists, button, dialog, parent, view, position, id));
    }

    /**
     * The range dialog edits datePeriod1 and datePeriod2 through calendar pickers and rebuilds
     * only on OK.
     */
    private void showDialogSelectPeriod() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_period, true);

        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);

        Button firstDate = customDialog.setSpinnerDialog(R.id.spinnerDate1);
        Button secondDate = customDialog.setSpinnerDialog(R.id.spinnerDate2);

        firstDate.setText(functions.getDateToDisplay(datePeriod1));
        secondDate.setText(functions.getDateToDisplay(datePeriod2));

        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        firstDate.setOnClickListener(view -> pickFirstDate(firstDate, view));

        secondDate.setOnClickListener(view -> pickSecondDate(secondDate, view));

        buttonOk.setOnClickListener(view -> confirmPeriod(dialog, view));

        buttonCancel.setOnClickListener(view -> closeDialog(dialog, view));
    }

    /**
     * Orders by amount from largest to smallest by swapping the arguments to Double.compare.
     */
    public static int compareDescending(ModelReportCategory o1, ModelReportCategory o2) {
        return Double.compare(o2.getAmount(), o1.getAmount());
    }

    /**
     * Orders by amount from smallest to largest.
     */
    public static int compareAscending(ModelReportCategory o1, ModelReportCategory o2) {
        return Double.compare(o1.getAmount(), o2.getAmount());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last report cursor, if a build has created one.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context);
    }
}
