/*
 * Shows the account list with per-currency totals and runs the account actions from that screen:
 * create and edit, delete, reset, details, icon change, transfers between accounts and
 * exchange-rate refreshes. Balances are recomputed on a worker thread by readDatabase, which fills
 * totals and writes each account's sums back. finishBackgroundUpdate then draws the totals and
 * swaps a fresh cursor into the list adapter on the main thread. The cursor field also feeds the
 * edit and details dialogs, and pointer carries the id of the tapped account from the menu to each
 * action. The account* fields are a working copy that the edit dialog changes and
 * saveAccountInBackground writes, and the save, reset and delete paths end in updateOnBackground
 * so the totals follow each change.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.adapters.AdapterAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterCurrencies;
import mic.app.gastosdiarios_clasico.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterSimpleText;
import mic.app.gastosdiarios_clasico.adapters.ItemClickSupport;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalculator;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalendar;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.models.ModelSimpleText;
import mic.app.gastosdiarios_clasico.models.Section;
import mic.app.gastosdiarios_clasico.server.RequestExchangeRate;
import mic.app.gastosdiarios_clasico.utils.AddNewCurrencies;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.NetworkState;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentAccounts extends Fragment {

    /**
     * Menu positions for handleMenuAction, which switches on the tapped row index, so these must
     * match the row order built in showDialogMenu: the rows from functions.getListActions(true)
     * come first, and reset and change icon are appended after them at 3 and 4.
     */
    private static final int ACCOUNT_EDIT          = 0;
    private static final int ACCOUNT_DELETE        = 1;
    private static final int ACCOUNT_DETAILS       = 2;
    private static final int ACCOUNT_RESET         = 3;
    private static final int ACCOUNT_CHANGE_ICON   = 4;

    /**
     * Values stored under the "account_selection" preference, read when a new account is set up in
     * showDialogEdit.
     */
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    private static final int SELECTION_ONE_ACCOUNT  = 1;

    /**
     * messageError holds a string resource id when validation fails; this 0 means validation
     * passed, and finishSave then closes the edit dialog.
     */
    private static final int NOT_ERROR = 0;

    private static final String TAG = "ACCOUNT_TAG";

    private static Database         database;
    private AdapterAccounts         adapter;
    CustomDialog                    customDialog;
    private SetAnalytics            analytics;
    /**
     * Per-currency totals rebuilt by readDatabase. Index 0 is the app currency, added first with a
     * zero total, and each further entry is one distinct ISO code among accounts flagged
     * include_total; updateBalances reads it after the worker finishes.
     */
    public final ArrayList totals = new ArrayList<>();

    private ListView        listAccounts;
    private LinearLayout    layoutProgress;
    private LinearLayout    layoutLine1;
    private LinearLayout    layoutLine2;
    private TextView        textTotal1, textTotal2, textTotal3, textTotal4;
    private Functions       functions;
    private SharedPreferences preferences;
    private IconFactory     iconFactory;
    Dialog                  dlgEdit;
    private Currency        currency;
    private Activity        activity;
    private Context         context;
    /**
     * Cursor over all accounts that the list adapter shows. The getString, getDouble and
     * getBoolean helpers, showDialogEdit and showDialogDetails read the row it currently points
     * at. updateAdapter replaces it and onDestroy closes it.
     */
    private Cursor          cursor;
    private ImageView       imageTotal;
    private ImageView       imageBalance;

    private EditText        editAmount;
    Button                  spinnerSource;
    Button                  spinnerTarget;
    private EditText        editDetail;
    private String          currentDate;
    private Button          spinnerDate;
    Button                  spinnerTime;
    private CheckBox        checkDelete;

    private String          appIsoCode;
    /**
     * _id of the account last tapped in the list, used by delete, reset, details, icon change and
     * the duplicate-name check; showDialogEdit sets it to 0 for a new account.
     */
    private int             pointer;
    private boolean         isNewAccount;
    /**
     * Working copy of the account being created or edited: showDialogEdit loads it, the dialog's
     * pickers and switches change it, and saveAccountInBackground passes it to writeAccount.
     * readDatabase also writes accountIncome, accountExpense and accountBalance for each row it
     * visits.
     */
    private String          accountIsoCode;
    private String          accountSign;
    private String          accountDescription;
    private double          accountInitialBalance;
    private double          accountPositiveMax;
    private double          accountNegativeMax;
    private double          accountIncome;
    private double          accountExpense;
    private double          accountBalance;
    private double          accountRate;
    private String          accountIcon;

    /**
     * Stops a second balance recalculation from starting while one runs; set in updateOnBackground
     * and cleared by finishBackgroundUpdate on the main thread.
     */
    private boolean         isUpdating = false;
    private boolean         accountIsIncludeForTotal;
    private boolean         accountIsSelected;
    private boolean         accountIsBalancePositive;
    /**
     * Set by showDialogEdit, showDialogDetails and delete; saveRate uses it as the key of its rate
     * update.
     */
    private String          accountName;

    private ImageView       imageAccount;
    private EditText        editAccountName;
    private Button          spinnerType;
    private Button          spinnerCurrency;
    private EditText        editInitialBalance;
    private EditText        editLimitNegative;
    private EditText        editLimitPositive;
    private Button          buttonSave;
    private int             messageError;
    private LinearLayout    layoutNegative;
    private LinearLayout    layoutPositive;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity. activity is used for the icon gallery grid
        // and its adapter, and context for everything else.
        activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        currency = new Currency(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        // database is static, so each new view replaces the one instance shared by all fragments
        // of this class.
        database = new Database(context);
        Theme theme = new Theme(context, view);

        preferences = functions.getSharedPreferences();
        // The app currency is read once here. readDatabase, finishSave, getListIsoCodes and the
        // rate updates compare against it, so a change of app currency is seen only when the view
        // is created again.
        appIsoCode = database.getISOCode();
        iconFactory = ActivityMain.iconFactory;

        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);

        textTotal1 = theme.setTotalText(R.id.textTotal1);
        textTotal2 = theme.setTotalText(R.id.textTotal2);
        textTotal3 = theme.setTotalText(R.id.textTotal3);
        textTotal4 = theme.setTotalText(R.id.textTotal4);

        layoutLine1 = view.findViewById(R.id.layoutTotalLine1);
        layoutLine2 = view.findViewById(R.id.layoutTotalLine2);

        layoutProgress = view.findViewById(R.id.layoutProgress);
        theme.setTextView(R.id.textProgress);

        Button buttonNew = theme.setButton(R.id.buttonNewAccount);
        Button buttonTransfer = theme.setButton(R.id.buttonTransfer);

        ImageButton imageButtonUpdate = view.findViewById(R.id.imageButtonUpdate);
        theme.changeDrawableColor(imageButtonUpdate, theme.getDialogTextColor());
        imageButtonUpdate.setBackgroundResource(theme.getButtonBackground());


        // Seeds accounts when the table has no rows, before the first cursor is opened, so they
        // are in the first list shown.
        if (database.isTableEmpty("table_accounts")) {
            database.createAccounts(false);
        }

        // This cursor is shared: the adapter draws it and the edit and details dialogs read its
        // current row.
        cursor = getCursorAccount();
        adapter = new AdapterAccounts(context, cursor, database, currency, iconFactory);

        listAccounts = theme.setListView(R.id.listAccounts);
        listAccounts.setAdapter(adapter);
        // id is the adapter's id for the tapped row; showDialogMenu stores it as pointer, and
        // later actions use it as the table_accounts _id.
        listAccounts.setOnItemClickListener((parent, itemView, position, id) -> showDialogMenu(itemView, id));

        buttonNew.setOnClickListener(v -> showDialogEdit(true));
        buttonTransfer.setOnClickListener(v -> showDialogTransfer());

        imageButtonUpdate.setOnClickListener(view1 -> showDialogUpdateRates());

        // First recalculation; the list stays hidden behind the progress layout until it finishes.
        updateOnBackground();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the cursor currently held in the field is closed here.
        if (cursor != null)
            cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // save() reports transfers through this tracker, so a transfer can be saved only after
        // onResume has run at least once.
        analytics = new SetAnalytics(context);
    }

    /**
     * The progress layout is shown even when a run is already going. In that case no new job
     * starts, and the running job hides the layout again when it finishes. Each accepted call
     * creates its own single-thread executor.
     */
    public void updateOnBackground() {
        Log.i(TAG, "updateOnBackground()");

        layoutProgress.setVisibility(View.VISIBLE);
        listAccounts.setVisibility(View.GONE);

        if (!isUpdating) {
            isUpdating = true;
            Executors.newSingleThreadExecutor().execute(this::readDatabaseInBackground);
        }
    }

    private void readDatabase() {

        // Cleared and refilled on each run, then seeded with the app currency at a zero total so
        // it sits at index 0 even when no included account uses it.
        totals.clear();

        String symbol = database.getSymbolFromIsoCode(appIsoCode);
        totals.add(new ModelAccounts(0, appIsoCode, symbol));

        Cursor c = getCursorAccount();

        if (c.moveToFirst()) {
            do {
                String account = database.getString(c, "account");
                String sign = database.getString(c, "sign");
                String isoCode = database.getString(c, "iso_code");
                double initialBalance = database.getDouble(c, "initial_balance");


                // An empty extra selection makes getSum cover all movements of this account.
                accountIncome = getSum(account, "+", "");
                accountExpense = getSum(account, "-", "");
                accountBalance = accountIncome - accountExpense;

                // Example: sign "-", initial_balance 500, income 100 and expense 300 give -500 +
                // 100 - 300 = -700. With sign "+" the same row gives 500 + 100 - 300 = 300.
                if (sign.equals("-"))
                    initialBalance *= -1;

                accountBalance = initialBalance + accountIncome - accountExpense;

                // Accounts stored with an empty ISO code are rewritten to the app currency in the
                // table and counted as that currency in the totals below.
                if (isoCode != null && isoCode.isEmpty()) {
                    database.update("table_accounts", "iso_code", appIsoCode,
                            "account='" + account + "'");

                    Log.i(TAG, "Updating account with empty iso code: " + account);

                    isoCode = appIsoCode;
                }

                // Only accounts flagged include_total add to totals, but the sums of every account
                // are still written back below.
                if (database.getBoolean(c, "include_total")) {

                    // Example with app currency EUR and included accounts EUR 100, USD 40 and USD
                    // 60: totals ends as [EUR 100, USD 100]. The EUR account merges into the
                    // seeded index 0, and the second USD account merges into the first.
                    int position = search(isoCode, totals);
                    if (position == -1) {
                        //Add currency
                        symbol = database.getSymbolFromAccount(account);
                        totals.add(new ModelAccounts(accountBalance, isoCode, symbol));
                    } else {
                        //Update currency
                        ModelAccounts model = (ModelAccounts) totals.get(position);
                        model.setTotal(model.getTotal() + accountBalance);
                        totals.set(position, model);
                    }
                }

                // Stores income, expense and balance on the account row; getAvailableBalance and
                // showDialogDetails read the stored balance column.
                database.writeAccount(account, accountIncome, accountExpense, accountBalance);

            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Runs on the executor thread. The UI step is posted to the main looper because views may only
     * be touched there.
     */
    void readDatabaseInBackground() {
        readDatabase();
        new Handler(Looper.getMainLooper()).post(this::finishBackgroundUpdate);
    }

    /**
     * The fragment may have lost its view by the time the worker finishes, and then drawing is
     * skipped. isUpdating is cleared in either case so a later call can start a new run.
     */
    void finishBackgroundUpdate() {
        if (isFragmentSafe()) {
            layoutProgress.setVisibility(View.GONE);
            listAccounts.setVisibility(View.VISIBLE);

            updateBalances(totals);
            updateAdapter();
        }

        isUpdating = false;
    }

    private boolean isFragmentSafe() {
        // All of these lifecycle checks must hold before layoutProgress, listAccounts or the total
        // texts are touched from a posted callback.
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    private boolean isOnline() {
        return new NetworkState(context).isOnline();
    }

    /**
     * Linear scan that returns the first index whose ISO code equals whatYouWant, or -1.
     * readDatabase adds a code only when this returns -1, so each code appears once.
     */
    private int search(String whatYouWant, List<ModelAccounts> totals) {
        int position = -1;
        for (int x = 0; x < totals.size(); x++) {
            if (totals.get(x).getIsoCode().equals(whatYouWant)) {
                return x;
            }
        }
        return position;
    }

    private void updateBalances(List<ModelAccounts> totals) {

        int n = totals.size();

        if (n == 0) {
            //Goes with an invisible layout
            layoutLine1.setVisibility(View.INVISIBLE);
            layoutLine2.setVisibility(View.INVISIBLE);
            Log.i(TAG, "No currencies...");
        } else if (n == 1) {
            textTotal1.setText(getTotalFrom(0, totals));
            layoutLine2.setVisibility(View.GONE);
            textTotal2.setVisibility(View.INVISIBLE);
            Log.i(TAG, "One currency...");
        } else if (n == 2) {
            textTotal1.setText(getTotalFrom(0, totals));
            textTotal2.setText(getTotalFrom(1, totals));
            layoutLine2.setVisibility(View.GONE);
            textTotal2.setVisibility(View.VISIBLE);
            Log.i(TAG, "Two currencies...");
        } else if (n == 3) {
            textTotal1.setText(getTotalFrom(0, totals));
            textTotal2.setText(getTotalFrom(1, totals));
            textTotal3.setText(getTotalFrom(2, totals));
            layoutLine2.setVisibility(View.VISIBLE);
            textTotal1.setVisibility(View.VISIBLE);
            textTotal2.setVisibility(View.VISIBLE);
            textTotal3.setVisibility(View.VISIBLE);
            textTotal4.setVisibility(View.INVISIBLE);
            Log.i(TAG, "Three currencies...");
        } else {
            textTotal1.setText(getTotalFrom(0, totals));
            textTotal2.setText(getTotalFrom(1, totals));
            textTotal3.setText(getTotalFrom(2, totals));
            textTotal4.setText(getTotalFrom(3, totals));
            layoutLine2.setVisibility(View.VISIBLE);
            textTotal1.setVisibility(View.VISIBLE);
            textTotal2.setVisibility(View.VISIBLE);
            textTotal3.setVisibility(View.VISIBLE);
            textTotal4.setVisibility(View.VISIBLE);
            Log.i(TAG, "Four currencies or more...");
        }
    }

    /**
     * Reopens the ordered query and hands it to the adapter so the list shows the values written
     * since the last cursor. The field is replaced as well, so the dialog helpers read the new
     * cursor from then on.
     */
    private void updateAdapter() {
        cursor = getCursorAccount();
        adapter.changeCursor(cursor);
    }

    /**
     * These three helpers read one column from the current row of the shared list cursor.
     */
    private boolean getBoolean(String fieldName) {
        return database.getBoolean(cursor, fieldName);
    }

    private String getString(String fieldName) {
        return database.getString(cursor, fieldName);
    }

    private double getDouble(String fieldName) {
        return database.getDouble(cursor, fieldName);
    }

    /**
     * Formats one totals entry with its own ISO code and symbol; position must be below
     * totals.size().
     */
    private String getTotalFrom(int position, List<ModelAccounts> totals) {
        ModelAccounts model = totals.get(position);
        return currency.format(model.getTotal(), model.getIsoCode(), model.getSymbol());
    }

    /**
     * Included accounts come first, then each group is sorted by name. readDatabase and the list
     * both use this order.
     */
    private Cursor getCursorAccount() {

        String orderBy = "include_total DESC, account";

        return database.getCursorOrder("table_accounts", "*", orderBy);
    }

    /**
     * selection is appended after the account condition, so it must be empty or begin with "AND";
     * "AND year='<year>'" gives "account='Cash' AND year='<year>'". The third argument is a label
     * passed through to Database.
     */
    private double getSum(String account, String sign, String selection) {
        return database.getSum(sign,"account='" + account + "' " + selection ,
                getClass().getSimpleName() + " (926)");
    }

    /**
     * Returns the name in the first row of the query's default order. When the table is empty it
     * returns the localized cash name instead.
     */
    private String getFirstAccount() {
        Cursor c = database.getCursorOrder("table_accounts", "account", "");

        String account = c.moveToFirst() ? c.getString(0) : context.getString(R.string.cash);
        c.close();

        return account;
    }

    /**
     * Makes two lookups: the account name for the given _id, then the number of table_movements
     * rows with that name. Returns 0 when the id matches no account or the account has no
     * movements.
     */
    private int getAccountCount(int id) {

        String selAccount = "_id='" + id + "'";
        Cursor c = database.getCursorWhere("table_accounts",
                "account", selAccount, "");

        String account = c.moveToFirst() ? c.getString(0) : "";
        c.close();

        int n = 0;

        if (!account.isEmpty()) {

            selAccount = "account='" + account + "'";
            c = database.getCursorWhere("table_movements", "*", selAccount, "");

            if (c.moveToFirst())
                n = c.getCount();
        }
        c.close();

        return n;
    }

    /**
     * pointer is set before the menu is built, so whichever action is chosen works on this row.
     */
    void showDialogMenu(View view, long id) {

        pointer = (int) id;

        Dialog     dialog      = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView      listView = customDialog.setListViewDialog(R.id.listView);
        // These two rows are appended after the common actions so that their positions line up
        // with ACCOUNT_RESET and ACCOUNT_CHANGE_ICON.
        List<ModelImageText> items = functions.getListActions(true);

        items.add(new ModelImageText(R.drawable.option_reset_account, R.string.account_reset));
        items.add(new ModelImageText(R.drawable.option_change_icon, R.string.change_icon));

        AdapterImageText adapter = new AdapterImageText(context, functions.isTablet(), items, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, itemId) ->
                handleMenuAction(view, dialog, parent, itemView, position, itemId));
    }

    /**
     * The menu dialog is dismissed after the chosen action opens; an unmatched position only
     * dismisses. v is the tapped list row, which the delete path animates.
     */
    public void handleMenuAction(View v, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case ACCOUNT_EDIT:
                showDialogEdit(false);
                break;
            case ACCOUNT_DELETE:
                showDialogDelete(v);
                break;
            case ACCOUNT_DETAILS:
                showDialogDetails();
                break;
            case ACCOUNT_RESET:
                showDialogReset();
                break;
            case ACCOUNT_CHANGE_ICON:
                showGalleryIcons(false);
                break;
        }
        dialog.dismiss();
    }

    /**
     * *** BEGIN TRANSFER ACCOUNTS ***
     */

    void showDialogTransfer() {
        // Transfer form: the amount watcher decides when OK is enabled, and showDialogAccounts
        // fills the source and target buttons.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_transfer, true);
        ImageView imageCalculator = dialog.findViewById(R.id.imageCalculator);

        editAmount  = dialog.findViewById(R.id.editAmount);

        spinnerSource = customDialog.setSpinnerDialog(R.id.spinnerSource);
        spinnerTarget = customDialog.setSpinnerDialog(R.id.spinnerTarget);
        editDetail  = dialog.findViewById(R.id.editDetail);

        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        customDialog.setTextDialog(R.id.text3);

        spinnerDate = customDialog.setSpinnerDialog(R.id.spinnerDate);
        spinnerTime = customDialog.setSpinnerDialog(R.id.spinnerTime);

        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // currentDate is a field shared with the calendar dialog, so the date picked there is the
        // one that save() writes.
        currentDate = functions.getDate();
        spinnerDate.setText(functions.getDateToDisplay(currentDate));
        spinnerTime.setText(functions.getTimeToDisplay(functions.getTime()));

        editAmount.addTextChangedListener(functions.getWatcher(editAmount, buttonOk));
        // OK starts disabled and is enabled only by the watcher added above, once the amount has
        // input.
        buttonOk.setEnabled(false);

        imageCalculator.setOnClickListener(v -> showDialogCalculator());
        spinnerSource.setOnClickListener(v -> showDialogAccounts(spinnerSource));
        spinnerTarget.setOnClickListener(v -> showDialogAccounts(spinnerTarget));
        spinnerDate.setOnClickListener(v -> showDialogCalendar());
        spinnerTime.setOnClickListener(v -> customDialog.showDialogTime(spinnerTime));

        buttonOk.setOnClickListener(v -> saveTransfer(dialog));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * amount1 and amount2 both come from the same field. They differ only when the currency
     * converter supplies a target amount.
     */
    void saveTransfer(Dialog dialog) {

        String selectTitle = context.getString(R.string.spinner_text);
        String account1 = spinnerSource.getText().toString();
        String account2 = spinnerTarget.getText().toString();
        String country1 = database.getISOCodeFromAccount(account1);
        String country2 = database.getISOCodeFromAccount(account2);
        String amount1  = editAmount.getText().toString();
        String amount2  = editAmount.getText().toString();

        String detail1  = editDetail.getText().toString();

        // Example: detail "Rent" from A to B becomes "Rent (" + transfer + " " + account_text_05 +
        // " A -> " + account_text_06 + " B)". An empty detail gets no leading space.
        StringBuilder detailCompost = new StringBuilder();
        detailCompost.append(detail1).append(detail1.isEmpty() ? "" : " ");
        detailCompost.append("(").append(context.getString(R.string.transfer)).append(" ");
        detailCompost.append(context.getString(R.string.account_text_05)).append(" ").append(account1);
        detailCompost.append(" -> ").append(context.getString(R.string.account_text_06)).append(" ");
        detailCompost.append(account2).append(")");

        detail1 = detailCompost.toString();



        // The checks run in this order and stop at the first failure, so only one message shows:
        // source still on the placeholder text, target still on it, the same account on both
        // sides, then an amount that does not parse.
        boolean isValid = true;

        if (account1.equals(selectTitle)) {
            customDialog.showDialog(R.string.message_attention_16,"", R.layout.dialog_attention);
            isValid = false;

        } else if (account2.equals(selectTitle)) {
            customDialog.showDialog(R.string.message_attention_17,"", R.layout.dialog_attention);
            isValid = false;

        } else if (account1.equals(account2)) {
            customDialog.showDialog(R.string.message_attention_18,"", R.layout.dialog_attention);
            isValid = false;

        } else if (functions.isNotValidDouble(amount1)) {
            String text = context.getString(R.string.message_attention_46);
            customDialog.showDialog(R.string.message_attention_01, text, R.layout.dialog_attention);
            isValid = false;
        }

        // Only when every check above passed: between currencies the converter dialog takes over
        // the save; in one currency it is saved here.
        if (isValid && !country1.equals(country2)) {

            // The converter gets the raw amount text and formats both amounts itself when its OK
            // button saves.
            showDialogCurrencyConverter(account1, account2, amount1, detail1, dialog);

        } else if (isValid) {

            // In one currency both sides get the same formatted amount, so the expense and the
            // income written by save match.
            amount2 = functions.getFormattedValue(amount2);
            amount1 = amount2;

            save(account1, account2, amount1, amount2, detail1, dialog);
        }
    }

    private void save(String account1, String account2, String amount1, String amount2,
                      String detail1, Dialog dialog) {

        analytics.setTracker("new_record", "transfer");

        String time = functions.getTimeApp(spinnerTime.getText().toString());
        // Both movements below get the same date, time and the single index returned here.
        String indexIn = database.getUniqueDateIdx(currentDate, time);

        // The source is written with sign "-" and the target with "+", each with the amount for
        // its own currency. Both carry the composed detail text.
        database.writeMovement(0,
                account1,
                context.getString(R.string.transfer),
                amount1,
                "-", detail1, currentDate, time, indexIn, "", "", true, true);

        database.writeMovement(0,
                account2,
                context.getString(R.string.transfer),
                amount2,
                "+", detail1, currentDate, time, indexIn, "", "", true, true);

        functions.toast(R.string.message_toast_01);

        // The converter path passes null because it has already dismissed the transfer dialog.
        if (dialog != null)
            dialog.dismiss();

        // Starts the background recalculation and also swaps the cursor at once; the list is drawn
        // again when the recalculation finishes.
        updateOnBackground();
        updateAdapter();
    }

    /**
     * The current button text is passed so the account list can mark it. The parameter shadows the
     * spinnerTarget field, so the same method serves both the source and the target button.
     */
    void showDialogAccounts(TextView spinnerTarget) {

        String selectedAccount = spinnerTarget.getText().toString();
        List<ModelAccounts> accounts = database.getListRowAccounts(selectedAccount);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);

        AdapterListAccounts adapter = new AdapterListAccounts(context, functions.isTablet(), accounts);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> onAccountPicked(accounts, spinnerTarget, dialog, parent, view, position, id));
    }

    /**
     * Writes the picked account name into whichever button opened the list.
     */
    public static void onAccountPicked(List<ModelAccounts> accounts, TextView spinnerTarget, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        spinnerTarget.setText(accounts.get(position).getAccount());
        dialog.dismiss();
    }

    void showDialogCalendar() {
        DialogCalendar.newInstance(context, currentDate, this::applyCalendarDate)
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    /**
     * An empty date means nothing was picked, and the earlier date is kept.
     */
    void applyCalendarDate(String date) {
        if (!date.isEmpty()) {
            currentDate = date;
            spinnerDate.setText(functions.getDateToDisplay(date));
        }
    }

    void showDialogCalculator() {
        // The current amount text is the calculator's starting value; an empty result leaves the
        // field unchanged.
        String amount = editAmount.getText().toString();
        DialogCalculator.newInstance(context, amount, this::applyCalculatorResult)
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }

    void applyCalculatorResult(String result) {
        if (!result.isEmpty())
            editAmount.setText(result);
    }

    /**
     * Re-reads both ISO codes for the header. OK stays disabled until a target amount exists. The
     * performClick near the end requests the rate at once, so the target fills in by itself on
     * success, and the user may also type it.
     */
    private void showDialogCurrencyConverter(String account1, String account2,
                                             String amount1, String detail1, Dialog dialog) {

        String country1 = database.getISOCodeFromAccount(account1);
        String country2 = database.getISOCodeFromAccount(account2);
        Dialog dlgConvert = customDialog.buildDialog(R.layout.dialog_currency_converter, true);

        TextView infoView = customDialog.setTextDialog(R.id.textInfo);
        TextView isoCode1View = dlgConvert.findViewById(R.id.textSourceIsoCode);
        TextView isoCode2View = dlgConvert.findViewById(R.id.textTargetIsoCode);
        ImageView sourceIcon2 = dlgConvert.findViewById(R.id.imageLoading);
        TextView amount1View = dlgConvert.findViewById(R.id.textSourceAmount);
        EditText amount2View = customDialog.setEditDialog(R.id.editTargetAmount);

        // Offline only changes the info text; the rate request below is still made.
        if (!isOnline())
            infoView.setText(R.string.message_attention_40);

        isoCode1View.setText(country1);
        isoCode2View.setText(country2);
        amount1View.setText(amount1);

        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonClose);

        if (amount2View.getText().toString().isEmpty())
            buttonOk.setEnabled(false);

        amount2View.addTextChangedListener(functions.getWatcher(amount2View, buttonOk));

        sourceIcon2.setOnClickListener(v ->
                requestExchangeRates(sourceIcon2, amount2View, country1, country2, amount1));

        buttonOk.setOnClickListener(v -> {
            dlgConvert.dismiss();
            dialog.dismiss();

            // Both dialogs close first, and save then gets null so it does not dismiss again. The
            // amounts are formatted here, not in saveTransfer.
            save(account1, account2, functions.getFormattedValue(amount1), functions.getFormattedValue(amount2View.getText().toString()), detail1, null);
        });

        buttonCancel.setOnClickListener(v -> dlgConvert.dismiss());

        sourceIcon2.performClick();

        dlgConvert.show();
    }

    /**
     * Callback for the rate request made in finishSave; when success is false, result is the text
     * shown in the attention dialog.
     */
    void saveRate(Boolean success, String result, double rate) {

        if (success) {
            Log.i(TAG, "Updating rate from: " + accountName + " = " + rate);
            database.update("table_accounts", "rate", String.valueOf(rate),
                    "account='" + accountName + "'");

            functions.toast(R.string.message_toast_01);
        } else {
            customDialog.showDialog(R.string.text_empty, result, R.layout.dialog_attention);
        }
    }

    private void applyExchangeRate(ImageView sourceIcon2, String amount1, EditText amount2View,
                                   Boolean success, String result, double rate) {

        sourceIcon2.clearAnimation();

        if (success) {
            // Example: amount "100" at rate 0.92 gives 92 before roundDouble formats it. The rate
            // was requested with country1 first and country2 second.
            double db = functions.strToDouble(amount1) * rate;
            amount2View.setText(functions.roundDouble(db));
        } else {
            customDialog.showDialog(R.string.text_empty, result, R.layout.dialog_attention);
        }
    }

    void requestExchangeRates(final ImageView imageSync, final EditText amount2View, String country1, String country2, String amount1) {
        Log.i(TAG, "requestExchangeRates()");

        // The rotation shows the request is running; applyExchangeRate clears it on either
        // outcome.
        Animation Anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
        imageSync.startAnimation(Anim);

        // The request object is not kept; its callback is the only way the result comes back.
        new RequestExchangeRate(country1, country2, (success, result, rate) ->
                applyExchangeRate(imageSync, amount1, amount2View, success, result, rate));
    }

    /*** END TRANSFER ACCOUNTS */


    /*** BEGIN RESET ***/

    void showDialogReset() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);

        ImageView imageView = dialog.findViewById(R.id.imageView);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        imageView.setImageResource(R.drawable.icon_attention);
        textBody.setText(R.string.account_reset_confirmation);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(v -> reset(dialog));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Deletes all movements of the account at pointer but keeps the account row. After the
     * recalculation its balance falls back to the signed initial balance, for example 500 for an
     * income account that started at 500.
     */
    void reset(Dialog dialog) {

        Cursor c = database.getCursorWhere("table_accounts", "account", "_id='" + pointer + "'", "");
        String accountName = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        database.delete("table_movements", "account='" + accountName + "'");

        functions.toast(R.string.message_toast_02);
        updateOnBackground();
        dialog.dismiss();
    }

    /*** END RESET */


    /*** BEGIN DELETE ACCOUNT ***/

    private void showDialogDelete(View view) {
        // The movement count decides the dialog's form. With movements, the message, the count and
        // the checkbox are shown; without them the second message and the checkbox are hidden.
        int n = getAccountCount(pointer);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_delete_account, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        TextView textMessage1 = customDialog.setTextDialog(R.id.textMessage1);
        TextView textMessage2 = customDialog.setTextDialog(R.id.textMessage2);
        // Kept in a field because delete() reads it when OK is pressed.
        checkDelete = customDialog.setCheckBoxDialog(R.id.checkDelete);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        if (n > 0) {
            String message2 = context.getString(R.string.database_table_1) + " " + n;

            textMessage1.setText(R.string.message_attention_25);
            textMessage2.setText(message2);
        } else {
            textMessage1.setText(R.string.message_attention_24);
            textMessage2.setVisibility(View.GONE);
            checkDelete.setVisibility(View.GONE);
        }

        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(v -> confirmDelete(dialog, view, v));

        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * The row is deleted before its removal animation starts. The list refresh is delayed by the
     * animation time so the animation plays on the old row first.
     */
    public void confirmDelete(Dialog dialog, View view, View v) {
        delete(pointer);
        functions.toast(R.string.message_toast_02);
        dialog.dismiss();

        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.delete));
        new Handler(Looper.getMainLooper()).postDelayed(this::updateOnBackground,
                functions.getAnimationDelay());
    }

    /**
     * Removes the account row, and removes its categories, movements and records only when the
     * checkbox is ticked. Afterwards the first remaining account is selected, or the cash name
     * when none remain. Nothing changes if the id matches no row.
     */
    public void delete(int id) {
        String selAccount = "_id='" + id + "'";

        Cursor c = database.getCursorWhere("table_accounts", "*", selAccount,
                "account");

        if (c.moveToFirst()) {
            accountName = database.getString(c, "account");

            database.delete("table_accounts", "_id='" + id + "'");

            if (checkDelete.isChecked()) {
                database.delete("table_categories", "account='" + accountName + "'");
                database.delete("table_movements", "account='" + accountName + "'");
                database.delete("table_records", "account='" + accountName + "'");
            }
            database.selectAccount(getFirstAccount());
        }
        c.close();
    }

    /*** END DELETE ACCOUNT */


    /*** BEGIN DETAILS ACCOUNT ***/

    private void showDialogDetails() {
        // Fills a table of income, expense and balance for today, this week, month and year, each
        // period added as an extra selection to getSum.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_account_details, true);

        customDialog.setHeaderDialog(R.id.textHeader01);
        customDialog.setHeaderDialog(R.id.textHeader02);
        customDialog.setHeaderDialog(R.id.textHeader03);
        customDialog.setHeaderDialog(R.id.textHeader04);

        customDialog.setCellDialog(R.id.labelIncome01);
        customDialog.setCellDialog(R.id.labelIncome02);
        customDialog.setCellDialog(R.id.labelIncome03);
        customDialog.setCellDialog(R.id.labelIncome04);

        customDialog.setCellDialog(R.id.labelExpense01);
        customDialog.setCellDialog(R.id.labelExpense02);
        customDialog.setCellDialog(R.id.labelExpense03);
        customDialog.setCellDialog(R.id.labelExpense04);

        customDialog.setCellDialog(R.id.labelBalance01);
        customDialog.setCellDialog(R.id.labelBalance02);
        customDialog.setCellDialog(R.id.labelBalance03);
        customDialog.setCellDialog(R.id.labelBalance04);

        TextView textExpense01 = customDialog.setCellDialog(R.id.textExpense01);
        TextView textExpense02 = customDialog.setCellDialog(R.id.textExpense02);
        TextView textExpense03 = customDialog.setCellDialog(R.id.textExpense03);
        TextView textExpense04 = customDialog.setCellDialog(R.id.textExpense04);

        TextView textIncome01 = customDialog.setCellDialog(R.id.textIncome01);
        TextView textIncome02 = customDialog.setCellDialog(R.id.textIncome02);
        TextView textIncome03 = customDialog.setCellDialog(R.id.textIncome03);
        TextView textIncome04 = customDialog.setCellDialog(R.id.textIncome04);

        TextView textBalance01 = customDialog.setCellDialog(R.id.textBalance01);
        TextView textBalance02 = customDialog.setCellDialog(R.id.textBalance02);
        TextView textBalance03 = customDialog.setCellDialog(R.id.textBalance03);
        TextView textBalance04 = customDialog.setCellDialog(R.id.textBalance04);

        LinearLayout layoutAvailableBalance = dialog.findViewById(R.id.layoutAvailableBalance);
        // getAvailableBalance returns -1 for income accounts, and the check below hides the row in
        // that case.
        double availableBalance = getAvailableBalance();

        customDialog.setCellDialog(R.id.labelAvailableBalance);
        customDialog.setCellDialog(R.id.textAvailableBalance).setText(currency.format(availableBalance));

        if (availableBalance == -1) {
            layoutAvailableBalance.setVisibility(View.GONE);
        }

        // The current balance and the account name come from the shared cursor's current row, not
        // from pointer, which is what the available balance above was looked up by.
        double currentBalance = database.getDouble(cursor, "balance");
        customDialog.setCellDialog(R.id.labelCurrentBalance);
        customDialog.setCellDialog(R.id.textCurrentBalance).setText(currency.format(currentBalance));

        String currentDate = functions.getDate();
        String selection;
        double sumIncome;
        double sumExpense;

        accountName = getString("account");

        TextView dialogTitle = dialog.findViewById(R.id.titleDialog);
        dialogTitle.setText(accountName);

        //Day
        selection = "AND date='" + currentDate + "'";
        // Day matches the date column. Week and month are each paired with the year, so the same
        // week or month number of another year is not counted.
        sumIncome = getSum(accountName, "+", selection);
        sumExpense = getSum(accountName, "-", selection);

        textIncome01.setText(currency.format(sumIncome));
        textExpense01.setText(currency.format(sumExpense));
        textBalance01.setText(currency.format(sumIncome - sumExpense));

        //Week
        selection = "AND week='" + functions.getWeekInteger(currentDate) + "' AND year='"
                + functions.getYearInteger(currentDate) + "'";
        sumIncome = getSum(accountName, "+", selection);
        sumExpense = getSum(accountName, "-", selection);

        textIncome02.setText(currency.format(sumIncome));
        textExpense02.setText(currency.format(sumExpense));
        textBalance02.setText(currency.format(sumIncome - sumExpense));

        //Month
        selection = "AND month='" + functions.getMonthInteger(currentDate) + "' AND year='"
                + functions.getYearInteger(currentDate) + "'";
        sumIncome = getSum(accountName, "+", selection);
        sumExpense = getSum(accountName, "-", selection);

        textIncome03.setText(currency.format(sumIncome));
        textExpense03.setText(currency.format(sumExpense));
        textBalance03.setText(currency.format(sumIncome - sumExpense));

        //Year
        selection = "AND year='" + functions.getYearInteger(currentDate) + "'";
        sumIncome = getSum(accountName, "+", selection);
        sumExpense = getSum(accountName, "-", selection);

        textIncome04.setText(currency.format(sumIncome));
        textExpense04.setText(currency.format(sumExpense));
        textBalance04.setText(currency.format(sumIncome - sumExpense));

        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * For an expense account the spendable amount is balance plus its negative limit: balance -200
     * with negative_max 1000 gives 800. Income accounts return -1 as a marker, and an id with no
     * row returns 0.
     */
    private double getAvailableBalance() {

        String selection = "_id='" + pointer + "'";
        Cursor c = database.getCursorWhere("table_accounts", "*", selection, "");
        double balance = 0;

        if (c.moveToFirst()) {
            String sign            = database.getString(c, "sign");
            balance                = database.getDouble(c, "balance");
            double negativeMaximum = database.getDouble(c, "negative_max");

            if (sign.equals("+"))
                balance = -1;
            else
                balance = balance + negativeMaximum;
        }
        c.close();

        return balance;
    }

    /*** END DETAILS ACCOUNT */


    /*** BEGIN NEW ACCOUNT ***/

    void showDialogEdit(boolean isNew) {
        // isNew decides whether the working copy gets defaults or is read from the shared cursor.
        // The form is then filled from the copy, and the listeners change the copy, not the
        // database.
        dlgEdit = customDialog.buildDialog(R.layout.dialog_edit_account, true);
        TextView titleDialog = customDialog.setTitleDialog(R.id.titleDialog);
        TextView textType = customDialog.setTextDialog(R.id.textType);
        TextView textCurrency = customDialog.setTextDialog(R.id.textCurrency);
        TextView textInitialBalance = customDialog.setTextDialog(R.id.textInitialBalance);
        TextView textLimitNegative = customDialog.setTextDialog(R.id.textLimitNegative);
        TextView textLimitPositive = customDialog.setTextDialog(R.id.textLimitPositive);
        TextView textTotal = customDialog.setTextDialog(R.id.textTotal);
        TextView textBalance = customDialog.setTextDialog(R.id.textBalance);
        imageAccount = dlgEdit.findViewById(R.id.imageAccount);
        editAccountName = customDialog.setEditDialog(R.id.editAccountName);
        editDetail = customDialog.setEditDialog(R.id.editDescription);
        spinnerType = customDialog.setSpinnerDialog(R.id.spinnerType);
        spinnerCurrency = customDialog.setSpinnerDialog(R.id.spinnerCurrency);
        editInitialBalance = customDialog.setEditDialog(R.id.editInitialBalance);
        editLimitNegative = customDialog.setEditDialog(R.id.editLimitNegative);
        editLimitPositive = customDialog.setEditDialog(R.id.editLimitPositive);
        layoutNegative = dlgEdit.findViewById(R.id.layoutNegative);
        layoutPositive = dlgEdit.findViewById(R.id.layoutPositive);
        imageBalance = dlgEdit.findViewById(R.id.imageInitialBalance);
        imageTotal = dlgEdit.findViewById(R.id.imageIncludeTotal);
        buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        isNewAccount = isNew;

        if (isNew) {
            titleDialog.setText(R.string.account_text_01);
            // A new account starts with Save disabled; the name watcher enables it once the name
            // has input.
            buttonSave.setEnabled(false);
            layoutNegative.setVisibility(View.GONE);

            // pointer 0 is the id that writeAccount receives for a new account.
            pointer = 0;
            accountIcon = "cash";
            accountName = "";
            accountDescription = "";
            accountSign = "+";
            accountInitialBalance = 0;
            accountIsoCode = appIsoCode;
            accountRate = 1;
            accountPositiveMax = 1000;
            accountNegativeMax = 1000;
            accountIsBalancePositive = true;
            accountIsIncludeForTotal = true;

            // The new account starts selected only when the stored mode is SELECTION_ALL_ACCOUNTS.
            int selectionType = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
            accountIsSelected = selectionType == SELECTION_ALL_ACCOUNTS;
        } else {
            titleDialog.setText(R.string.account_text_02);

            // Editing reads each value from the shared cursor's current row, so that cursor must
            // point at the account being edited.
            accountIcon = getString("icon");
            accountName = getString("account");
            accountDescription = getString("detail");
            accountSign = getString("sign");
            accountIsoCode = getString("iso_code");
            accountRate = getDouble("rate");
            accountInitialBalance = getDouble("initial_balance");
            accountPositiveMax = getDouble("positive_max");
            accountNegativeMax = getDouble("negative_max");

            accountIsSelected = getBoolean("selected");
            accountIsBalancePositive = getBoolean("value_type");
            accountIsIncludeForTotal = getBoolean("include_total");
        }

        imageAccount.setImageResource(iconFactory.getAccountResource(accountIcon));
        editAccountName.setText(accountName);
        editAccountName.addTextChangedListener(functions.getWatcher(editAccountName, buttonSave));
        editDetail.setText(accountDescription);
        spinnerCurrency.setText(accountIsoCode);
        editInitialBalance.setText(functions.roundDouble(accountInitialBalance));
        editLimitPositive.setText(functions.roundDouble(accountPositiveMax));
        editLimitNegative.setText(functions.roundDouble(accountNegativeMax));

        setSwitch(imageBalance, accountIsBalancePositive);
        setSwitch(imageTotal, accountIsIncludeForTotal);

        // Sets the type label and picks which limit row is visible from accountSign.
        updateAccount();

        imageBalance.setOnClickListener(this::onBalanceSwitchClick);
        imageTotal.setOnClickListener(this::onIncludeTotalClick);
        textType.setOnClickListener(v -> showToast());
        imageAccount.setOnClickListener(v -> showGalleryIcons(true));
        spinnerType.setOnClickListener(v -> showDialogTypes());
        spinnerCurrency.setOnClickListener(v -> showDialogCurrencies());
        // Save reads the form on the main thread, then validates and writes on a worker thread.
        buttonSave.setOnClickListener(v -> saveOnBackground());
        buttonCancel.setOnClickListener(v -> dlgEdit.dismiss());
    }

    void onBalanceSwitchClick(View v) {
        // Flips the field and redraws the switch in one step; the value reaches the database only
        // on save.
        setSwitch(imageBalance, accountIsBalancePositive = !accountIsBalancePositive);
    }

    void onIncludeTotalClick(View v) {
        setSwitch(imageTotal, accountIsIncludeForTotal = !accountIsIncludeForTotal);
    }

    private void updateAccount() {

        // Income accounts show the positive limit and expense accounts the negative one. The
        // hidden limit keeps its value and is saved as well.
        if (accountSign.equals("+")) {
            spinnerType.setText(R.string.income);
            layoutPositive.setVisibility(View.VISIBLE);
            layoutNegative.setVisibility(View.GONE);
        } else {
            spinnerType.setText(R.string.expense);
            layoutNegative.setVisibility(View.VISIBLE);
            layoutPositive.setVisibility(View.GONE);
        }
    }

    private void setSwitch(ImageView imageView, boolean isOn) {
        int resource = isOn ? R.drawable.switch_on_small : R.drawable.switch_off_small;
        imageView.setImageResource(resource);
    }

    void showDialogTypes() {
        String income = context.getString(R.string.income);
        String expense = context.getString(R.string.expense);

        ArrayList<ModelSimpleText> listTypes = new ArrayList<>();

        // The row that matches the current sign is marked. Income is always row 0, and
        // applyTypeSelection relies on that.
        if (accountSign.equals("+")) {
            listTypes.add(new ModelSimpleText(income, true));
            listTypes.add(new ModelSimpleText(expense, false));
        } else {
            listTypes.add(new ModelSimpleText(income, false));
            listTypes.add(new ModelSimpleText(expense, true));
        }

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterSimpleText adapterList = new AdapterSimpleText(context, listTypes);
        listView.setAdapter(adapterList);

        listView.setOnItemClickListener((parent, view, position, id) ->
                applyTypeSelection(listTypes, dialog, parent, view, position, id));
    }

    void showToast() {
        if (accountSign.equals("+"))
            Toast.makeText(context, R.string.account_for_income, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(context, R.string.account_for_expense, Toast.LENGTH_LONG).show();
    }

    public void saveOnBackground() {
        Log.i(TAG, "saveOnBackground()");

        // The progress dialog cannot be cancelled, and Save stays disabled until finishSave runs
        // on the main thread.
        ProgressDialog progress = ProgressDialog.show(context, context.getString(R.string.dialog_progress),
                    context.getString(R.string.message_progress_05));
        progress.setCancelable(false);
        progress.show();
        buttonSave.setEnabled(false);

        // Reset so an error from an earlier attempt does not block this one. All text is read here
        // on the main thread, and the worker sees only these values and the account fields.
        messageError = NOT_ERROR;
        String newAccountName = editAccountName.getText().toString().trim();
        accountDescription = editDetail.getText().toString();
        accountInitialBalance = functions.strToDouble(editInitialBalance.getText().toString());
        accountNegativeMax = functions.strToDouble(editLimitNegative.getText().toString());
        accountPositiveMax = functions.strToDouble(editLimitPositive.getText().toString());

        Executors.newSingleThreadExecutor().execute(() -> saveAccountInBackground(newAccountName, progress));
    }

    /**
     * Runs on the executor thread and touches no views, only the database and the account fields,
     * then hands back to the main thread.
     */
    private void saveAccountInBackground(String newAccountName, ProgressDialog progress) {

        if (validations(newAccountName)) {
            database.writeAccount(pointer,
                    newAccountName,
                    accountDescription,
                    accountInitialBalance,
                    accountSign,
                    accountIsoCode,
                    accountRate,
                    accountIcon,
                    accountIncome,
                    accountExpense,
                    accountBalance,
                    accountNegativeMax,
                    accountPositiveMax,
                    accountIsBalancePositive,
                    accountIsIncludeForTotal,
                    accountIsSelected);

            // Sets the account's movements to the chosen currency. A new account uses the typed
            // name; an edit uses the old name because the rename below has not run yet.
            database.update("table_movements", "iso_code", accountIsoCode,
                    "account='" + (isNewAccount ? newAccountName : accountName) + "'");

            //Rename the account in the related tables
            if (!isNewAccount && !accountName.equals(newAccountName)) {
                // The five table updates run in order inside one try. An exception stops the
                // updates that remain and is only logged, while the account row written above
                // stays changed.
                try {
                    String whereAccount = "account='" + accountName + "'";
                    database.update("table_categories", "account", newAccountName, whereAccount);

                    whereAccount = "account='" + accountName + "'";
                    database.update("table_movements", "account", newAccountName, whereAccount);

                    whereAccount = "account='" + accountName + "'";
                    database.update("table_automatics", "account", newAccountName, whereAccount);

                    whereAccount = "account='" + accountName + "'";
                    database.update("table_records", "account", newAccountName, whereAccount);

                    whereAccount = "account='" + accountName + "'";
                    database.update("table_budgets", "account", newAccountName, whereAccount);
                } catch (Exception e) {
                    Log.i(TAG, "error: " + e.getMessage());
                }
            }
            // saveRate writes the exchange rate under this name.
            accountName = newAccountName;
        }
        // Posted whether or not validation passed, so that finishSave can show messageError.
        new Handler(Looper.getMainLooper()).post(() -> finishSave(progress));
    }

    /**
     * On success, an account in another currency first asks for its exchange rate against the app
     * currency, and saveRate writes it. In both cases the totals are refreshed at once.
     */
    private void finishSave(ProgressDialog progress) {
        progress.dismiss();
        buttonSave.setEnabled(true);

        if (messageError == NOT_ERROR) {
            dlgEdit.dismiss();

            if (!appIsoCode.equals(accountIsoCode))
                new RequestExchangeRate(accountIsoCode, appIsoCode, this::saveRate);
            else
                functions.toast(R.string.message_toast_01);
            updateOnBackground();
        } else {
            // messageError holds the resource id that validations set.
            customDialog.showDialog(messageError,"", R.layout.dialog_attention);
        }
    }

    /**
     * Needs a connection; otherwise only the attention message shows. One rate request goes out
     * for each distinct foreign currency among the accounts.
     */
    void showDialogUpdateRates() {
        if (isOnline()) {

            Dialog dialog = customDialog.buildDialog(R.layout.dialog_progress, false);
            TextView textMessage = customDialog.setTextDialog(R.id.textMessage);
            textMessage.setText(R.string.message_progress_08);
            dialog.setCancelable(false);

            List<String> isoCodes = getListIsoCodes();

            if (!isoCodes.isEmpty()) {
                for (String isoCode : isoCodes) {
                    // All the requests share one progress dialog, so the first callback to arrive
                    // dismisses it.
                    new RequestExchangeRate(isoCode, appIsoCode, (success, result, rate) ->
                            applyRateUpdate(isoCode, dialog, success, result, rate));
                }
            } else {
                Toast.makeText(context, R.string.message_progress_08, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        } else {
            customDialog.showDialog(R.string.message_attention_40,"", R.layout.dialog_attention);
        }
    }

    /**
     * Writes the rate to every account that uses this ISO code; on failure the result text is
     * shown instead.
     */
    private void applyRateUpdate(String isoCode, Dialog dialog, Boolean success, String result, double rate) {
        if (success) {
            Log.i(TAG, "Updating rate from: " + isoCode + " = " + rate);

            database.update("table_accounts", "rate", String.valueOf(rate),
                    "iso_code='" + isoCode + "'");

            Toast.makeText(context, R.string.message_progress_08, Toast.LENGTH_SHORT).show();
        } else {
            customDialog.showDialog(R.string.text_empty, result, R.layout.dialog_attention);
        }

        dialog.dismiss();
    }

    void showDialogCurrencies() {
        // Created before the list is read; the instance is not kept.
        new AddNewCurrencies(context);

        // accountIsoCode lets the list mark the current currency, which the delayed scroll then
        // brings into view.
        List<ModelCurrency> currencies = database.getListRowCurrencies(accountIsoCode);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterCurrencies(context, currencies));

        listView.setOnItemClickListener((parent, view, position, id) ->
                pickCurrency(currencies, dialog, parent, view, position, id));

        scrollListCurrencies(listView);
    }

    private void scrollListCurrencies(ListView listview) {
        // The 200 ms delay gives the newly set adapter time to lay out before the list scrolls to
        // the marked row.
        new Handler(Looper.getMainLooper()).postDelayed(() ->
                scrollToSelectedCurrencyItems(listview), 200);
    }

    /**
     * Walks the currency rows of the list and scrolls to each one marked selected.
     */
    private void scrollToSelectedCurrencyItems(ListView listview) {

        for (int position = 0; position < listview.getCount(); position++) {
            if (((ModelCurrency) listview.getItemAtPosition(position)).isSelected()) {
                listview.smoothScrollToPosition(position);
            }
        }
    }

    public void pickCurrency(List currencies, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // Only the working copy changes; the currency is stored when the account is saved.
        accountIsoCode = ((ModelCurrency) currencies.get(position)).getIsoCode();
        spinnerCurrency.setText(accountIsoCode);
        dialog.dismiss();
    }

    public void applyTypeSelection(List types, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        ModelSimpleText item = (ModelSimpleText) types.get(position);
        spinnerType.setText(item.getText());

        // Position 0 is the income row, as showDialogTypes always builds it.
        if (position == 0)
            accountSign = "+";
        else
            accountSign = "-";

        updateAccount();
        dialog.dismiss();
    }

    /**
     * Returns distinct foreign ISO codes in first-seen order: accounts in USD, GBP, USD with app
     * currency EUR give [USD, GBP]. The query already leaves out the app currency, and the loop
     * check repeats it.
     */
    private List<String> getListIsoCodes() {
        List<String>  currencies  = new ArrayList<>();

        Cursor c = database.getCursorWhere("table_accounts", "*",
                "iso_code<>'" + appIsoCode + "'", "");

        if (c.moveToFirst()) {
            do {
                String isoCode = database.getString(c, "iso_code");


                if (!isoCode.equals(appIsoCode)) {
                    if (!currencies.contains(isoCode)) {
                        currencies.add(isoCode);
                    }
                }
            } while (c.moveToNext());
        }
        c.close();

        return currencies;
    }

    /**
     * The checks run in order and stop at the first failure: empty name, a name with an
     * apostrophe, then a name already in use. Names are placed inside quoted selections such as
     * account='name' throughout this class, which the apostrophe check keeps well formed.
     */
    private boolean validations(String account) {

        if (account.isEmpty()) {
            messageError = R.string.message_attention_31;
            return false;
        }

        if (account.contains("'")) {
            messageError = R.string.message_attention_27;
            return false;
        }

        if (isNewAccount) {
            if (database.existAccount(account)) {
                messageError = R.string.message_exist_account;
                return false;
            }
        } else {
            // For an edit, pointer is passed along with the name so the account being edited can
            // be told apart from the others.
            if (database.existAccount(account, pointer)) {
                messageError = R.string.message_exist_account;
                return false;
            }
        }

        return true;
    }

    /**
     * true shows the icon as a preview in the edit dialog, stored when Save is pressed; false
     * writes it straight to the account at pointer.
     */
    void showGalleryIcons(boolean whatYouDo) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_gallery, true);

        List<Section> sectionedList = iconFactory.getSectionsFromPurchasedPacks();
        // The free pack is appended after the purchased sections, so it appears last in the
        // gallery.
        sectionedList.add(new Section(context.getString(R.string.pack_free), iconFactory.getListAccountModel()));

        RecyclerView recyclerView = customDialog.setRecyclerViewDialog(R.id.recyclerView);
        // The grid shows five icons per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        recyclerView.setHasFixedSize(true);

        AdapterGallerySectioned adapter = new AdapterGallerySectioned(activity, sectionedList, recyclerView);
        recyclerView.setAdapter(adapter);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView1, position, view) ->
                applyIconSelection(adapter, whatYouDo, dialog, recyclerView1, position, view));
    }

    public void applyIconSelection(AdapterGallerySectioned adapter, boolean whatYouDo, Dialog dialog,
                                    RecyclerView recyclerView, int position, View v) {
        ModelIcon icon = adapter.getItem(position);
        // accountIcon is set in both cases; from the edit dialog it waits for Save to be written.
        accountIcon = icon.getName();

        if (whatYouDo) {
            imageAccount.setImageResource(icon.getResource());

        } else {
            String selection = "_id='" + pointer + "'";
            // From the menu only the icon column is written and the list cursor refreshed, since a
            // new icon changes no balance.
            database.update("table_accounts", "icon", accountIcon, selection);
            updateAdapter();
        }

        dialog.dismiss();
    }

    /*** END NEW ACCOUNT */

}
