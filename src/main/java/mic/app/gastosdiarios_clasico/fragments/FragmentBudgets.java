/*
 * Shows budgets by account, category and period for a chosen month and year, each with its spent
 * total, plus overall totals and a progress bar. Refreshes run on one background thread:
 * readDatabase walks every budget row, getWhere builds a SQL filter for that row's period within
 * the selected month, getSumMultiCurrency adds per-account sums with rate conversion, and each
 * spent total is written back while grand totals accumulate. The main thread then swaps the list
 * cursor and shows the totals. Dialogs create, edit, delete or drill into budgets, and each path
 * ends in another refresh. The selected month and year are kept in shared preferences between
 * views.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterBudgets;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.dialogs.DialogShare;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.MenuRecords;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentBudgets extends Fragment {

    private static final String TAG = "FRAGMENT_BUDGETS";

    /**
     * Period codes stored in each budget row; getWhere switches on them and they double as
     * positions in listPeriods once the free-period entry is removed.
     */
    private static final int BUDGET_BY_DAY = 0;
    private static final int BUDGET_BY_WEEK = 1;
    private static final int BUDGET_BY_BIWEEK = 2;
    private static final int BUDGET_BY_MONTH = 3;
    private static final int BUDGET_BY_YEAR = 4;

    /**
     * Positions in the row menu that onMenuItemSelected maps to edit, delete and the appended
     * details entry.
     */
    private static final int BUDGET_EDIT = 0;
    private static final int BUDGET_DELETE = 1;
    private static final int BUDGET_DETAILS = 2;

    /**
     * Directions passed to go() by the header arrows.
     */
    private static final int BUDGET_GO_LEFT = 0;
    private static final int BUDGET_GO_RIGHT = 1;

    /**
     * Text size code passed to AdapterList for the detail dialog rows.
     */
    private static final int TEXT_SMALL = 0;

    private Context context;
    private Currency currency;
    private Functions functions;
    private Database database;
    private SharedPreferences preferences;
    private CustomDialog customDialog;
    private Theme theme;

    /**
     * Budgets ordered by category; backs the list adapter, and the edit and detail dialogs read
     * the current row from it.
     */
    private Cursor cursor;
    /**
     * Movement rows shown in the open detail dialog; showDialogShare exports from it and the close
     * button closes it.
     */
    private Cursor detailCursor;
    private AdapterBudgets adapter;

    private LinearLayout layoutProgress;
    private ListView listBudgets;
    private TextView textMonth;
    private TextView textTotal;
    private TextView textBudget;
    private TextView spinnerAccount;
    private TextView spinnerCategory;
    private TextView spinnerPeriod;
    private EditText editBudget;

    private ProgressBar progressBudget;

    private List<String> listPeriods;
    private String nameMonth;
    /**
     * Account shown in the edit dialog; it starts as the first selected account and also filters
     * the category list in showDialogCategories.
     */
    private String accountBudget;
    /**
     * Grand spent and budget totals over all rows, rebuilt by each background pass and shown by
     * updateTotal.
     */
    private double totalAmount;
    private double totalBudget;
    private int month;
    private int year;
    private int period;
    /**
     * Row id of the budget picked from the menu, or 0 when a new budget is being created;
     * saveBudget and delete both use it.
     */
    private int pointer;
    /**
     * Set when a movement is opened from the detail list, so closing that dialog triggers a
     * refresh.
     */
    private boolean isEdited;
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Number of refreshes queued but not yet finished; finishUpdate only redraws when it has
     * dropped back to zero.
     */
    private final AtomicInteger pendingUpdates = new AtomicInteger();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_budgets, container, false);

        // Helpers are built here rather than in onAttach because the view, theme and list below
        // need them at once.
        currency = new Currency(context);
        functions = new Functions(context);
        database = new Database(context);
        customDialog = new CustomDialog(context);
        preferences = functions.getSharedPreferences();

        accountBudget = database.getFirstSelectedAccount();

        // Falls back to the current month and year when nothing was saved by saveChanges.
        month = preferences.getInt("budget_number_month", functions.getMonthInteger(functions.getDate()));
        year = preferences.getInt("budget_number_year", functions.getYearInteger(functions.getDate()));

        theme = new Theme(context, view);
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);
        layoutProgress = view.findViewById(R.id.layoutProgress);
        theme.setTextView(R.id.textProgress);
        View buttonBudget = theme.setButton(R.id.buttonNewBudget);
        View buttonLeft = theme.setHeaderImageButton(R.id.buttonLeft);
        View buttonRight = theme.setHeaderImageButton(R.id.buttonRight);
        // textMonth must be assigned before updateNameMonth runs, since that method writes into
        // it.
        textMonth = theme.setCellSunday(R.id.textMonth);
        updateNameMonth();
        // The one-time period migration runs before the budgets cursor is opened, so the adapter
        // sees the shifted period values.
        updatePeriods();

        listPeriods = functions.getListFromResource(R.array.reports_03);
        // reports_03 lists day, period, week, fortnight, month and year; removing index 1 (the
        // free period, which budgets don't use) leaves a position for each BUDGET_BY_* constant.
        listPeriods.remove(BUDGET_BY_WEEK);

        // Opened on the main thread for the first draw; onResume then starts a background pass
        // that replaces it.
        cursor = getBudgetsCursor();
        adapter = new AdapterBudgets(context, cursor, database, functions);

        listBudgets = view.findViewById(R.id.listBudgets);
        listBudgets.setAdapter(adapter);
        listBudgets.setOnItemClickListener((parent, view1, position, id) -> showDialogMenu(view1, id));

        buttonBudget.setOnClickListener(view1 -> showDialogEdit(true));
        buttonLeft.setOnClickListener(view1 -> go(BUDGET_GO_LEFT));
        buttonRight.setOnClickListener(view1 -> go(BUDGET_GO_RIGHT));
        textMonth.setOnClickListener(view1 -> showDialogMonths());

        theme.setTextView(R.id.text01);
        theme.setTextView(R.id.text02);
        textTotal = theme.setTextView(R.id.textTotal);
        textBudget = theme.setTextView(R.id.textBudget);
        progressBudget = view.findViewById(R.id.progressBudget);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the budgets cursor is closed here; the detail cursor is closed when its dialog is
        // closed.
        if (cursor != null) cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context);
        // Every return to the fragment recomputes the spent totals, as movements may have changed
        // elsewhere.
        updateOnBackground();
    }

    private void updateAdapter() {
        // The field is replaced so the edit and detail dialogs read from the same cursor the list
        // shows.
        cursor = getBudgetsCursor();
        adapter.changeCursor(cursor);
    }

    private Cursor getBudgetsCursor() {
        return database.getCursorOrder("table_budgets", "*", "category");
    }

    private void updateNameMonth() {
        // A month outside 1 to 12 keeps the previous label, which is still null on the first call.
        if (month >= 1 && month <= 12) {
            nameMonth = functions.getElementFromResource((month - 1), R.array.months) + ", " + year;
        }
        textMonth.setText(nameMonth);
    }

    public void updateOnBackground() {
        // The list stays hidden behind the progress layout until finishUpdate decides this is the
        // last pending pass.
        listBudgets.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);
        // All refreshes share one single-thread executor, so passes run one after another and
        // only the last pending one is shown.
        pendingUpdates.incrementAndGet();
        executor.execute(this::runUpdate);
    }

    /**
     * Runs on the executor thread; it reads the month and year fields as they are when the pass
     * starts.
     */
    void runUpdate() {
        // Totals are reset here, on the worker, before each pass adds into them.
        totalAmount = 0;
        totalBudget = 0;
        readDatabase();
        pendingUpdates.decrementAndGet();
        // Views may only be touched on the main thread, so the result is handed back through a
        // main-looper Handler.
        new Handler(Looper.getMainLooper()).post(this::finishUpdate);
    }

    void finishUpdate() {
        // Example: two quick arrow taps raise the counter to 2; the first pass drops it to 1 and
        // its finish is skipped, the second drops it to 0 and redraws. The fragment check guards
        // against a post that lands after the view is gone.
        if (isFragmentSafe() && pendingUpdates.get() == 0) {
            listBudgets.setVisibility(View.VISIBLE);
            layoutProgress.setVisibility(View.GONE);
            updateAdapter();
            updateTotal();
        }
    }

    // Update total amount
    private void updateTotal() {
        textTotal.setText(currency.format(totalAmount));
        textBudget.setText(currency.format(totalBudget));
        // The theme helper is given the spent and budgeted totals to set the bar and the total
        // text's look.
        theme.setProgressBudget(textTotal, progressBudget, totalAmount, totalBudget);
    }

    // *** Read Database
    private void readDatabase() {
        // Ordered by _id, not by category like the list cursor; the order only affects the log and
        // the write-back sequence.
        Cursor cursorBudgets = database.getCursorOrder("table_budgets", "*", "_id");
        if (cursorBudgets.moveToFirst()) {
            do {
                int idBudget = database.getInteger(cursorBudgets, "_id");
                String account = database.getString(cursorBudgets, "account");
                String category = database.getString(cursorBudgets, "category");
                int idPeriod = database.getInteger(cursorBudgets, "period");
                double amount = getSum(account, category, idPeriod);
                double budget = database.getDouble(cursorBudgets, "budget");
                Log.i(TAG, "account: " + account + ", category: " + category + ", period: " + idPeriod + ", total: " + amount);
                // The spent total is stored on the row so the list adapter and the detail dialog
                // can show it without recomputing.
                database.setTotalSpent(idBudget, amount);
                totalAmount += amount;
                totalBudget += budget;
            } while (cursorBudgets.moveToNext());
        }
        cursorBudgets.close();
    }

    /**
     * getWhere also saves the filter to preferences, so after a pass the saved filter is the last
     * budget row's.
     */
    private double getSum(String account, String category, int idPeriod) {
        String where = getWhere(account, category, idPeriod);
        return getSumMultiCurrency(where);
    }

    // For multi-currency
    private double getSumMultiCurrency(String where) {
        double sum = 0;
        // The default currency code; accounts using it are added without conversion.
        String code = database.getISOCode();
        Cursor cursor = database.getCursorOrder("table_accounts", "*", "account");
        if (cursor.moveToFirst()) {
            do {
                String accName = database.getString(cursor, "account");
                String accCode = database.getString(cursor, "iso_code");
                double rate = database.getDouble(cursor, "rate");

                // Quotes are doubled so the name stays inside the SQL literal
                String accNameSql = accName.replace("'", "''");

                double sum2;
                // An empty filter leaves only the account condition; otherwise the budget's filter
                // is ANDed on.
                if (where.isEmpty()) sum2 = database.getSum("-", "account ='" + accNameSql + "'");
                else sum2 = database.getSum("-", "account ='" + accNameSql + "'" + " AND " + where);

                // If currency rate cannot be converted, use default currency amount
                if (code.equals(accCode) || accCode.isEmpty() || rate <= 0) {
                    sum = sum + sum2;
                }
                // Conver to default currency amount
                else {
                    sum = sum + (sum2 * rate);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return sum;
    }

    @SuppressLint("ApplySharedPref")
    private String getWhere(String account, String category, int idPeriod) {

        String where;
        // Extra SQL appended at the end that decides how transfers count toward budgets.
        String allTransfers = functions.getSqlTransfer("transfers_budgets");

        // Today's day in the selected month and year
        Calendar calendar = Calendar.getInstance();
        // Only the day comes from today; month and year are the selected ones, so day, week and
        // fortnight budgets measure the day matching today within the chosen month.
        int number = calendar.get(Calendar.DATE); // day in the month
        // The date string is day/month/year; the week and fortnight numbers are derived from it.
        String date = functions.doubleDigit(number) + "/" + functions.doubleDigit(month) + "/" + year;

        // Create sql query by a period of time
        switch (idPeriod) {
            // By day
            case BUDGET_BY_DAY:
                where = "date='" + date + "'";
                break;
            // By week
            case BUDGET_BY_WEEK:
                int weekNumber = functions.getWeekInteger(date);
                where = "year='" + year + "' AND week='" + weekNumber + "'";
                break;
            // By fortnight
            case BUDGET_BY_BIWEEK:
                int biweekNumber = functions.getBiweekInteger(date);
                where = "year='" + year + "' AND fortnight='" + biweekNumber + "'";
                break;
            // By month
            case BUDGET_BY_MONTH:
                where = "year='" + year + "' AND month='" + month + "'";
                break;
            // By year
            case BUDGET_BY_YEAR:
                where = "year='" + year + "'";
                break;
            default:
                where = "";
                break;
        }

        // Quotes are doubled so the names stay inside the SQL literals
        if (!account.equals(context.getString(R.string.account_all))) {
            where = where + " AND account='" + account.replace("'", "''") + "'";
        }

        // Likewise, the "all categories" label adds no category filter.
        if (!category.equals(context.getString(R.string.category_all))) {
            if (where.isEmpty()) where = where + " AND category='" + category.replace("'", "''") + "'";
            else where = where + " AND category='" + category.replace("'", "''") + "'";
        }

        where = (where + " ") + allTransfers;

        // Save query to read Movements database
        preferences.edit().putString("sum_where", where).commit();
        preferences.edit().putString("cursor_where", where).commit();
        preferences.edit().putString("cursor_order", "date_idx").apply();

        Log.i(TAG, "where: " + where);

        return where;
    }

    // *** Actions
    void go(int side) {
        // Example: going left from month 1 of a year gives month 12 of the year before; going
        // right from month 12 gives month 1 of the next year.
        if (side == BUDGET_GO_LEFT) {
            if (month > 1) month -= 1;
            else {
                month = 12;
                year -= 1;
            }
            updateNameMonth();
            updateOnBackground();
            // The new month and year are stored so the next onCreateView opens on them.
            saveChanges();
        }
        if (side == BUDGET_GO_RIGHT) {
            if (month < 12) month += 1;
            else {
                month = 1;
                year += 1;
            }
            updateNameMonth();
            updateOnBackground();
            saveChanges();
        }
    }

    @SuppressLint("ApplySharedPref")
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("budget_number_month", month);
        editor.putInt("budget_number_year", year);
        // The month label is stored too, from the value updateNameMonth just set.
        editor.putString("budget_name_month", nameMonth);
        editor.apply();
    }

    // *** Dialogs
    void showDialogMenu(View view, long id) {
        // The row id becomes the pointer for editing or deleting. The cursor position set by the
        // list click is what detail reads from; edit looks up its row by this id.
        pointer = (int) id;
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        List<ModelImageText> listObjects;
        // The shared action entries come first and details is appended after them, matching the
        // BUDGET_* positions in onMenuItemSelected.
        listObjects = functions.getListActions(false);
        listObjects.add(new ModelImageText(R.drawable.option_details, R.string.budget_detail));

        ListView lstOptions = customDialog.setListViewDialog(R.id.listView);
        lstOptions.setAdapter(new AdapterImageText(context, functions.isTablet(), listObjects, true));
        // The row's view is passed through so delete can animate it.
        lstOptions.setOnItemClickListener((parent, v, position, itemId) -> onMenuItemSelected(view, dialog, parent, v, position, itemId));
    }

    private void showDialogDetail() {
        // Cleared on each open so only edits made in this dialog trigger a refresh on close.
        isEdited = false;
        Currency currency = new Currency(context);

        // The total shown is the spent value stored on the current cursor row, not recomputed
        // here.
        double totalAmount = database.getDouble(cursor, "amount");
        String account = database.getString(cursor, "account");
        String category = database.getString(cursor, "category");
        int idPeriod = database.getInteger(cursor, "period");

        String where = getWhere(account, category, idPeriod);

        String type = "-";
        where = where + " AND sign='" + type + "'";
        preferences.edit().putString("cursor_where", where).apply();

        Cursor cursor = database.getCursorWhere("table_movements", "*", where, "date_idx");
        // Kept in the field so the export button can reach it after this method returns.
        detailCursor = cursor;

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_detail, true);
        ListView listDetail = customDialog.setListViewDialog(R.id.listDetail);
        TextView textTotal = customDialog.setTotalText(R.id.textTotal);

        textTotal.setText(currency.format(totalAmount));
        View buttonExport = customDialog.setButtonDialog(R.id.buttonExport);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        TextView textIsoCode = customDialog.setTextDialog(R.id.textCurrencyUsed);
        if (currency.isCurrencyHidden()) {
            textIsoCode.setText(context.getString(R.string.currency_used) + " " + currency.getIsoCode());
            textIsoCode.setVisibility(View.VISIBLE);
        } else textIsoCode.setVisibility(View.GONE);

        AdapterList adapterDetail = new AdapterList(context, cursor, database, functions, currency, TEXT_SMALL, true);
        listDetail.setAdapter(adapterDetail);
        listDetail.setOnItemClickListener((parent, view, position, id) -> onDetailRowSelected(adapterDetail, textTotal, parent, view, position, id));

        buttonExport.setOnClickListener(view -> showDialogShare());
        // The close handler receives this cursor and closes it together with the dialog.
        buttonClose.setOnClickListener(view -> onDetailDialogClosed(cursor, dialog, view));

        // No movements: export is disabled
        if (cursor.getCount() == 0) {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
            buttonExport.setEnabled(false);
        }
    }

    void showDialogShare() {
        // Without rows to export a message is shown
        if (detailCursor.getCount() > 0) {
            DialogShare dialog = DialogShare.init(context);
            // The selected month and year are passed along with the rows for the export.
            dialog.setFileExcelFromMovementList(detailCursor, year, month);
            dialog.show(getParentFragmentManager(), "");
        } else {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
    }

    void showDialogEdit(boolean create) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_edit_budget, true);
        TextView baseText1 = customDialog.setTitleDialog(R.id.titleDialog);
        TextView baseText2 = customDialog.setTextDialog(R.id.text1);
        TextView baseText3 = customDialog.setTextDialog(R.id.text2);
        TextView baseText4 = customDialog.setTextDialog(R.id.text3);
        TextView baseText5 = customDialog.setTextDialog(R.id.text4);
        editBudget = dialog.findViewById(R.id.editAmount);
        spinnerAccount = customDialog.setSpinnerDialog(R.id.spinnerAccount);
        spinnerCategory = customDialog.setSpinnerDialog(R.id.spinnerCategory);
        spinnerPeriod = customDialog.setSpinnerDialog(R.id.spinnerPeriod);
        LinearLayout layoutDate = dialog.findViewById(R.id.layoutDate);
        layoutDate.setVisibility(View.GONE);
        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        EditText editText = editBudget;
        // The watcher ties the save button to the amount text.
        editText.addTextChangedListener(functions.getWatcher(editText, buttonSave));

        // Adding a new budget
        if (create) {
            // Pointer 0 tells saveBudget to write a new row instead of updating one.
            pointer = 0;
            // Index 3 of listPeriods is BUDGET_BY_MONTH's label.
            period = BUDGET_BY_MONTH;
            baseText1.setText(R.string.budget_new);

            editBudget.setText("");
            spinnerAccount.setText(accountBudget);
            spinnerCategory.setText(R.string.spinner_text);
            spinnerPeriod.setText(listPeriods.get(period));
            // Save starts disabled until an amount is typed.
            buttonSave.setEnabled(false);
        }
        // Editing budget
        else {
            // Scans the cursor until its _id equals the pointer, leaving the cursor on that row
            // for the reads below.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (database.getInteger(cursor, "_id") == pointer) break;
            }
            // The edit overwrites accountBudget, so a later category list is filtered by this
            // budget's account.
            accountBudget = database.getString(cursor, "account");
            String category = database.getString(cursor, "category");
            period = database.getInteger(cursor, "period");
            String budget = database.getString(cursor, "budget");

            baseText1.setText(R.string.budget_edit);

            editBudget.setText(budget);
            spinnerAccount.setText(accountBudget);
            spinnerCategory.setText(category);
            // The stored period is used directly as an index into listPeriods.
            spinnerPeriod.setText(listPeriods.get(period));
        }

        spinnerAccount.setOnClickListener(view -> showDialogAccounts());
        spinnerCategory.setOnClickListener(view -> showDialogCategories());
        spinnerPeriod.setOnClickListener(view -> showDialogPeriods());
        buttonSave.setOnClickListener(view -> saveBudget(dialog));
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    private void showDialogDelete(View view) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView text = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        text.setText(R.string.message_question_01);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        // Delete gets the list row's view so it can run the removal animation after the row is
        // gone.
        buttonOk.setOnClickListener(view1 -> delete(view, dialog));
        buttonCancel.setOnClickListener(view1 -> dialog.dismiss());
    }

    void showDialogMonths() {
        String month = textMonth.getText().toString();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> listMonths = getMonths();
        // The current label is passed as the choice to mark in the list.
        ListView listView = functions.createListToChoose(dialog, month, listMonths);
        listView.setOnItemClickListener((parent, view, position, id) -> onMonthSelected(listMonths, dialog, parent, view, position, id));
    }

    private List<String> getMonths() {
        String[] months = getResources().getStringArray(R.array.months);
        List<String> listMonths = new ArrayList<>();
        Collections.addAll(listMonths, months);
        return listMonths;
    }

    void showDialogAccounts() {
        PurchaseManager purchaseManager = new PurchaseManager(context);
        // The account picker needs a license; without one a license dialog is shown instead.
        boolean purchaseLicensed = purchaseManager.isLicensed();

        if (purchaseLicensed) {
            String account = spinnerAccount.getText().toString();
            ArrayList<ModelAccounts> mList = database.getListRowAccounts(account);
            String allAccounts = context.getString(R.string.account_all);

            boolean isSelected = account.equals(allAccounts);
            // An "all accounts" entry is appended last and marked selected when it matches the
            // current text.
            mList.add(new ModelAccounts(allAccounts, R.drawable.acc_cards, isSelected));

            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView2 = customDialog.setListViewDialog(R.id.listView);
            listView2.setAdapter(new AdapterListAccounts(context, functions.isTablet(), mList));
            listView2.setOnItemClickListener((parent, view, position, id) -> onAccountSelected(mList, dialog, parent, view, position, id));
        } else {
            customDialog.showDialogLicenseRequired();
        }
    }

    void showDialogCategories() {
        String allCategories = context.getString(R.string.category_all);
        String category = spinnerCategory.getText().toString();
        boolean isSelected = category.equals(allCategories) || category.equals(allCategories);

        // Categories of sign '-' for the edit dialog's account, with the current one passed for
        // marking.
        ArrayList<ModelCategories> mList = database.getListRowCategories(category, "-", accountBudget, false);
        // An "all categories" entry is always appended, so the list is never empty at the check
        // below.
        mList.add(new ModelCategories(context.getString(R.string.category_all), "-", accountBudget, R.drawable.cat_all, isSelected));

        if (!mList.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView2 = customDialog.setListViewDialog(R.id.listView);
            listView2.setAdapter(new AdapterListCategories(context, functions.isTablet(), mList));
            listView2.setOnItemClickListener((parent, view, position, id) -> onCategorySelected(mList, dialog, parent, view, position, id));
            // Unlike the other pickers, this one calls show on the dialog itself.
            dialog.show();
        } else {
            customDialog.showDialogCreateCategories(accountBudget);
        }
    }

    void showDialogPeriods() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = functions.createListToChoose(dialog, listPeriods.get(period), listPeriods);
        listView.setOnItemClickListener((parent, view, position, id) -> onPeriodSelected(dialog, parent, view, position, id));
    }

    // *** UI actions
    private boolean isFragmentSafe() {
        // All five conditions must hold before views are touched from a posted callback, since the
        // fragment may be leaving or gone by then.
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    // *** Save and delete data
    @SuppressLint("ApplySharedPref")
    private void saveBudget(Dialog dialog) {
        // Both checks below run, so an empty amount and an unchosen category can each show a
        // message.
        String budget = editBudget.getText().toString();
        String account = spinnerAccount.getText().toString();
        String category = spinnerCategory.getText().toString();
        double amount = functions.strToDouble(editBudget.getText().toString());

        boolean save = true;
        if (budget.isEmpty() || functions.strToDouble(budget) == 0) {
            customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
            save = false;
        }
        // The placeholder text, set on create and after an account change, means no category was
        // chosen.
        if (category.equals(context.getString(R.string.spinner_text))) {
            customDialog.showDialog(R.string.message_attention_33, "", R.layout.dialog_attention);
            save = false;
        }
        if (save) {
            // Spent total is written as 0; the refresh started next recomputes it.
            database.writeBudget(pointer, account, category, period, 0, amount, "", "", false);
            functions.toast(R.string.message_toast_01);
            updateOnBackground();
            dialog.dismiss();
        }
    }

    public void delete(View view, Dialog dialog) {
        // Deletes the row whose id showDialogMenu stored in pointer.
        String where = "_id='" + pointer + "'";
        database.delete("table_budgets", where);
        functions.toast(R.string.message_toast_02);
        dialog.dismiss();
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.delete));
        // The refresh waits for the delete animation before the list is hidden and reloaded.
        new Handler(Looper.getMainLooper()).postDelayed(this::updateOnBackground, functions.getAnimationDelay());
    }

    private void updatePeriods() {
        // Does nothing if table_preferences is missing; the marker query below decides whether the
        // shift has already run.
        if (database.isTableExists("table_preferences")) {
            String query = "SELECT * FROM table_preferences WHERE key = 'budget_reduce_period'";
            Cursor cursorKey = database.getCursor(query);
            if (!cursorKey.moveToFirst()) {
                Cursor cursorBudgets = database.getCursorOrder("table_budgets", "*", "_id");
                if (cursorBudgets.moveToFirst()) {
                    do {
                        int pointer = database.getInteger(cursorBudgets, "_id");
                        String account = database.getString(cursorBudgets, "account");
                        String category = database.getString(cursorBudgets, "category");
                        int period = database.getInteger(cursorBudgets, "period");
                        double total = database.getDouble(cursorBudgets, "amount");
                        double budget = database.getDouble(cursorBudgets, "budget");
                        // Runs at most once per install: the "budget_reduce_period" row in
                        // table_preferences is the marker, so budgets are never shifted twice.
                        // Each stored period of 1 or more is lowered by one, so values saved under
                        // the old numbering line up with listPeriods, which has no free-period entry.
                        if (period >= 1) {
                            // Example: a stored period of 2 becomes 1 and 4 becomes 3, while 0 (by
                            // day) is left as it is.
                            database.writeBudget(pointer, account, category, period - 1, total, budget, "", "", true);
                        }
                    } while (cursorBudgets.moveToNext());
                }
                database.writePreference(0, "budget_reduce_period", "true");
            }
        }
    }

    // *** Listeners ***
    public void onDetailDialogClosed(Cursor cursor, Dialog dialog, View view) {
        // Recomputes totals only when a movement was opened from the list, since only then can
        // amounts have changed.
        if (isEdited) updateOnBackground();
        cursor.close();
        dialog.dismiss();
    }

    public void onMonthSelected(List<String> listMonths, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // List positions start at 0, so position 0 is month 1.
        this.month = position + 1;
        this.nameMonth = listMonths.get(position);
        updateOnBackground();
        dialog.dismiss();
        String text = nameMonth + ", " + year;
        textMonth.setText(text);
    }

    void onAccountSelected(List<ModelAccounts> mList, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        accountBudget = mList.get(position).getAccount();
        spinnerAccount.setText(accountBudget);
        // The category is reset because the category list depends on the chosen account, and
        // saveBudget rejects this placeholder.
        spinnerCategory.setText(R.string.spinner_text);
        dialog.dismiss();
    }

    void onCategorySelected(List<ModelCategories> mList, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        ModelCategories categories = mList.get(position);
        spinnerCategory.setText(categories.getCategory());
        dialog.dismiss();
    }

    public void onDetailRowSelected(AdapterList adapter, TextView totalText, AdapterView<?> parent, View view, int position, long id) {
        isEdited = true;
        MenuRecords menuRecords = new MenuRecords(context, adapter);
        // Opens the record menu for the movement id as an expense, with the dialog's total text
        // passed so it can be updated there.
        menuRecords.setValues(id, "-");
        menuRecords.setTotal(totalText);
        menuRecords.showDialog(view);
    }

    void onPeriodSelected(Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // The position in listPeriods is stored as-is; it is the BUDGET_BY_* constant getWhere
        // reads.
        this.period = position;
        spinnerPeriod.setText(listPeriods.get(period));
        dialog.dismiss();
    }

    /**
     * Both the chosen action and the menu dialog are closed here, after the action's own dialog
     * has been built.
     */
    public void onMenuItemSelected(View view, Dialog dialog, AdapterView<?> parent, View v, int position, long id) {
        switch (position) {
            case BUDGET_EDIT:
                showDialogEdit(false);
                break;
            case BUDGET_DELETE:
                showDialogDelete(view);
                break;
            case BUDGET_DETAILS:
                showDialogDetail();
                break;
        }
        dialog.dismiss();
    }
} // End of class
