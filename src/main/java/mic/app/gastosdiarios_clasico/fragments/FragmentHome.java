/*
 * Home screen fragment for the expense tracker. It shows the account selector, the balance panels
 * and ten navigation buttons, and hands off to whichever feature fragment a button picks. Each
 * button calls displayFragment with a position from 1 to 10. That same number indexes listTitles
 * directly and listLayout after subtracting one, so the three must stay aligned. Account choices
 * flow through dialogs into the database's selected-account flags, and setAccount then rereads the
 * selection, relabels the selector and refreshes the balance. SharedPreferences carry the last
 * fragment, the account selection mode, the recover-backup flag and ad counters, while the licence
 * state from PurchaseManager gates four buttons and the account dialogs.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios_clasico.activities.ActivityLicenseRegister;
import mic.app.gastosdiarios_clasico.activities.ActivityStore;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.models.ModelFragment;
import mic.app.gastosdiarios_clasico.utils.BalanceView;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentHome extends Fragment {

    /**
     * Navigation positions passed to displayFragment. The values 1 to 10 must keep matching the
     * order of listTitles (offset by its home entry at index 0) and the order of the addLayout
     * calls in onCreateView.
     */
    private static final int FRAGMENT_ADD_INCOME = 1;
    private static final int FRAGMENT_ADD_EXPENSES = 2;
    private static final int FRAGMENT_MOVEMENT_LIST = 3;
    private static final int FRAGMENT_REPORTS_BY_DATE = 4;
    private static final int FRAGMENT_REPORTS_BY_CATEGORY = 5;
    private static final int FRAGMENT_AGENDA = 6;
    private static final int FRAGMENT_BUDGETS = 7;
    private static final int FRAGMENT_ACCOUNTS = 8;
    private static final int FRAGMENT_FREQUENT_RECORDS = 9;
    private static final int FRAGMENT_SETTINGS = 10;
    private static final String TAG = "FRAGMENT_HOME";

    /**
     * Account selection modes stored under "account_selection". Any value other than
     * SELECTION_ONE_ACCOUNT makes the selector show the shared cards icon instead of a single
     * account's icon.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;

    private ImageButton imageCertificate;
    private RelativeLayout layoutMyBanner;
    private Button buttonAddIncome;
    private Button buttonAddExpenses;
    private Button buttonMovementList;
    private Button buttonSettings;
    private Button buttonReportsByDate;
    private Button buttonReportsByCategory;
    private Button spinnerSelectedAccount;
    private Button buttonAgenda;
    private Button buttonAccounts;
    private Button buttonFrequentRecords;
    private Button buttonBudgets;
    private View view;
    private LinearLayout layoutAddIncome;
    private LinearLayout layoutAddExpenses;
    private LinearLayout layoutAgenda;
    private LinearLayout layoutReportsByCategory;
    private LinearLayout layoutBudgets;
    private LinearLayout layoutAccounts;
    private Activity activity;
    private SharedPreferences preferences;
    private Functions functions;
    private Database database;
    private Context context;
    private BalanceView balanceView;
    private PurchaseManager purchaseManager;
    /**
     * Loaded once in onCreateView, and started in updateScreenMode only when the user is licensed
     * but viewing the free screen.
     */
    private AnimationDrawable animationDrawable;
    CustomDialog customDialog;
    /**
     * Display text for the current selection as returned by functions.getSelectedAccounts, or the
     * cash account name when free mode forces it.
     */
    private String selectedAccount;
    /**
     * Position last opened through displayFragment. On tablet landscape it is reused to reload the
     * open fragment after the account selection changes. It stays 0 until a button is pressed.
     */
    private int currentFragment;
    private OnChangeToolbarListener listenerToolbar;
    private OnChangeFragmentListener listenerFragment;
    /**
     * Toolbar title and fragment tag for each position, filled by setListTitles. Index 0 is the
     * home screen itself, so positions 1 to 10 index this list without adjustment.
     */
    private final List<ModelFragment> listTitles = new ArrayList<>();
    /**
     * Button container layouts in navigation order, filled by addLayout. Each index is the
     * position minus one.
     */
    private final List<LinearLayout> listLayout = new ArrayList<>();

    /**
     * Implemented by the host activity. Passing main as true shows the home toolbar, and false
     * shows a child fragment's title.
     */
    public interface OnChangeToolbarListener {
        void setToolBar(int title, Boolean main);
    }

    /**
     * Implemented by the host activity, which is told every navigation position, including
     * positions the licence check later blocks.
     */
    public interface OnChangeFragmentListener {
        void setFragment(int position);
    }

    public FragmentHome() {
        // Required empty public constructor
    }

    /**
     * Both listener fields are cast from the attaching context. The host must be an Activity that
     * implements both interfaces, or attaching throws ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        this.context = context;
        listenerToolbar = (OnChangeToolbarListener) activity;
        listenerFragment = (OnChangeFragmentListener) activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);

        // The helpers are created here, not in onAttach, and most methods below rely on them, so
        // those methods must not run before the view exists.
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        preferences = functions.getSharedPreferences();
        purchaseManager = new PurchaseManager(context);
        Theme theme = new Theme(context, view);
        // selectedAccount must be read, and spinnerSelectedAccount assigned, before
        // updateTextAccount runs below, because that method writes into the selector.
        selectedAccount = functions.getSelectedAccounts(database);
        ScrollView scrollMain = view.findViewById(R.id.scrollMain);
        layoutMyBanner = view.findViewById(R.id.layoutMyBanner);

        layoutMyBanner.setOnClickListener(v -> onLicenseRegisterClick());
        scrollMain.setBackgroundResource(theme.getBackgroundResource());

        spinnerSelectedAccount = theme.setSpinner(R.id.spinnerSelectedAccount);
        buttonAddIncome = theme.setButton(R.id.buttonAddIncome);
        buttonAddExpenses = theme.setButton(R.id.buttonAddExpenses);
        buttonMovementList = theme.setButton(R.id.buttonMovementList);
        buttonAgenda = theme.setButton(R.id.buttonAgenda);
        buttonReportsByDate = theme.setButton(R.id.buttonReportsByDate);
        buttonReportsByCategory = theme.setButton(R.id.buttonReportsByCategory);
        buttonSettings = theme.setButton(R.id.buttonSettings);
        buttonAccounts = theme.setButton(R.id.buttonAccountBalances);
        buttonFrequentRecords = theme.setButton(R.id.buttonFrequentRecords);
        buttonBudgets = theme.setButton(R.id.buttonBudgets);

        spinnerSelectedAccount.setOnClickListener(v -> showDialogAccounts());
        buttonAddIncome.setOnClickListener(v -> displayFragment(FRAGMENT_ADD_INCOME));
        buttonAddExpenses.setOnClickListener(v -> displayFragment(FRAGMENT_ADD_EXPENSES));
        buttonMovementList.setOnClickListener(v -> displayFragment(FRAGMENT_MOVEMENT_LIST));
        buttonAgenda.setOnClickListener(v -> displayFragment(FRAGMENT_AGENDA));
        buttonReportsByDate.setOnClickListener(v -> displayFragment(FRAGMENT_REPORTS_BY_DATE));
        buttonReportsByCategory.setOnClickListener(v -> displayFragment(FRAGMENT_REPORTS_BY_CATEGORY));
        buttonSettings.setOnClickListener(v -> displayFragment(FRAGMENT_SETTINGS));
        buttonAccounts.setOnClickListener(v -> displayFragment(FRAGMENT_ACCOUNTS));
        buttonFrequentRecords.setOnClickListener(v -> displayFragment(FRAGMENT_FREQUENT_RECORDS));
        buttonBudgets.setOnClickListener(v -> displayFragment(FRAGMENT_BUDGETS));

        // The order of these calls sets listLayout indices 0 to 9, matching FRAGMENT_ADD_INCOME
        // through FRAGMENT_SETTINGS. Only the layouts that changeLayoutWidth resizes or uses as
        // references are kept in fields.
        layoutAddIncome = addLayout(R.id.layoutAddIncome);
        layoutAddExpenses = addLayout(R.id.layoutAddExpenses);
        addLayout(R.id.layoutMovementList);
        addLayout(R.id.layoutReportsByDate);
        layoutReportsByCategory = addLayout(R.id.layoutReportsByCategory);
        layoutAgenda = addLayout(R.id.layoutAgenda);
        layoutBudgets = addLayout(R.id.layoutBudgets);
        layoutAccounts = addLayout(R.id.layoutAccounts);
        addLayout(R.id.layoutFrequentRecords);
        addLayout(R.id.layoutSettings);

        animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.anime_button_pro);
        imageCertificate = view.findViewById(R.id.imageCertificate);

        ImageButton imageStore = view.findViewById(R.id.imageStore);
        ImageButton imageAbout = view.findViewById(R.id.imageAbout);
        ImageButton imageQuit = view.findViewById(R.id.imageQuit);

        imageCertificate.setOnClickListener(v -> onChangeModeClick());
        imageStore.setOnClickListener(v -> startActivityIconStore());
        imageAbout.setOnClickListener(v -> customDialog.showDialogAbout());
        imageQuit.setOnClickListener(v -> showDialogExit());

        setListTitles();
        updateTextAccount(selectedAccount);
        ViewGroup frameBalanceTop = view.findViewById(R.id.frameBalanceTop);
        ViewGroup frameBalanceBottom = view.findViewById(R.id.frameBalanceBottom);
        // balanceView is built after updateTextAccount, and must exist before anything calls
        // setAccount or restoreSelectedBackup, since both update it.
        balanceView = new BalanceView(activity, context, frameBalanceTop, frameBalanceBottom);

        // On tablet landscape the button list stays beside the content, so the saved fragment is
        // highlighted again. The range check skips the default 0, which would make setActiveLayout
        // read index -1.
        if (functions.isTabletLandscape()) {
            int fragment = preferences.getInt("current_fragment", 0);

            if (fragment >= FRAGMENT_ADD_INCOME && fragment <= FRAGMENT_SETTINGS) {
                setActiveLayout(fragment);
            }
        }

        // Runs on every view creation: the ad counters are reset, then the recover-backup prompt
        // may open.
        resetAdsCounters();
        showDialogRecoverBackupsOnDevice();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The registration banner appears only when a licence package exists and is valid, no user
        // email is stored, and the licence was not saved on the server. Nothing in this class
        // hides it again once shown.
        String email = new PurchaseManager(context).getUserEmail();
        boolean saveOnServer = preferences.getBoolean("saved_on_server", false);

        if (functions.existPackageLicence() && email.isEmpty() && !saveOnServer && functions.isValidLicense()) {
            layoutMyBanner.setVisibility(View.VISIBLE);
        }

        // The Get Pro button is looked up and wired on every resume, and hidden whenever the
        // licence check passes.
        Button buttonGetPro = view.findViewById(R.id.buttonGetPro);
        buttonGetPro.setOnClickListener(v -> onProLicenseClick());

        if (purchaseManager.isLicensed()) {
            buttonGetPro.setVisibility(View.GONE);
        } else {
            buttonGetPro.setVisibility(View.VISIBLE);
        }

        hideKeyboard();
        listenerToolbar.setToolBar(R.string.app_folder_old, true);
        new SetAnalytics(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screen mode is applied before the entrance animation on each start, so gated rows are
        // already collapsed when the buttons slide in.
        updateScreenMode();
        startHomeAnimation();
    }

    /**
     * Public hook for the host to redraw the balance panels. It works only after onCreateView has
     * built balanceView.
     */
    public void updateBalance() {
        balanceView.update();
    }

    /**
     * Clears any background the layout defines, so the highlight from setActiveLayout is the only
     * colour. Appending the layout makes its list index follow call order.
     */
    private LinearLayout addLayout(int id) {
        LinearLayout layout = view.findViewById(id);
        layout.setBackgroundColor(Color.TRANSPARENT);
        listLayout.add(layout);
        return layout;
    }

    /**
     * Defaults to single-account mode when nothing has been saved yet.
     */
    private int getAccountSelection() {
        return preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
    }

    private void saveAccountSelection(int selection) {
        preferences.edit().putInt("account_selection", selection).apply();
    }

    void onChangeModeClick() {
        showDialogChangeMode();
    }

    /**
     * Names are cut at functions.getMaxLength() characters and "..." is added; a name exactly that
     * long is also cut and gets the suffix. With a limit of 10, "Savings Account" becomes "Savings
     * Ac...". The icon comes from the database for that name, but in multiple or all-accounts mode
     * the cards icon replaces it. The down arrow is always drawn on the right.
     */
    private void updateTextAccount(String account) {
        int length = functions.getMaxLength();

        if (account.length() >= length) {
            String text = account.substring(0, length) + "...";
            spinnerSelectedAccount.setText(text);
        } else {
            spinnerSelectedAccount.setText(account);
        }

        int accountIcon = database.getAccountIcon(account);

        if (getAccountSelection() != SELECTION_ONE_ACCOUNT) {
            accountIcon = R.drawable.acc_cards;
        }

        spinnerSelectedAccount.setCompoundDrawablesWithIntrinsicBounds(accountIcon, 0, R.drawable.down_simple, 0);
    }

    /**
     * Opens the licence purchase screen, sliding it up from the bottom while the home screen
     * fades.
     */
    private void startActivityProLicense() {
        startActivity(new Intent(context, ActivityLicensePurchase.class));
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    void onProLicenseClick() {
        startActivityProLicense();
    }

    void startActivityIconStore() {
        startActivity(new Intent(context, ActivityStore.class));
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /**
     * Index 0 holds the home title and tag, and the rest follow the position constants. In
     * displayFragment, position 3 yields title_movements with the tag "FRAGMENT_MOVEMENT_LIST".
     */
    private void setListTitles() {
        listTitles.add(new ModelFragment(R.string.app_folder_old, TAG));
        listTitles.add(new ModelFragment(R.string.title_add_income, "FRAGMENT_ADD_INCOME"));
        listTitles.add(new ModelFragment(R.string.title_add_expense, "FRAGMENT_ADD_EXPENSE"));
        listTitles.add(new ModelFragment(R.string.title_movements, "FRAGMENT_MOVEMENT_LIST"));
        listTitles.add(new ModelFragment(R.string.title_report_by_date, "FRAGMENT_REPORT_BY_DATE"));
        listTitles.add(new ModelFragment(R.string.title_report_by_category, "FRAGMENT_REPORT_BY_CATEGORY"));
        listTitles.add(new ModelFragment(R.string.title_agenda, "FRAGMENT_AGENDA"));
        listTitles.add(new ModelFragment(R.string.title_budgets, "FRAGMENT_BUDGETS"));
        listTitles.add(new ModelFragment(R.string.title_accounts, "FRAGMENT_ACCOUNTS"));
        listTitles.add(new ModelFragment(R.string.title_frequent_records, "FRAGMENT_FREQUENT_RECORDS"));
        listTitles.add(new ModelFragment(R.string.title_settings, "FRAGMENT_SETTINGS"));
    }

    /**
     * Buttons start in pairs, using left-to-right and right-to-left variants with the same suffix,
     * so both buttons in a pair slide in from opposite sides together. The pairs are: income with
     * expenses, movements with reports by date, agenda with reports by category, budgets with
     * accounts, and frequent records with settings.
     */
    private void startHomeAnimation() {
        Animation animationButton1 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_400);
        Animation animationButton2 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_350);
        Animation animationButton3 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_300);
        Animation animationButton4 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_250);
        Animation animationButton5 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_200);

        Animation animationButton6 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_400);
        Animation animationButton7 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_350);
        Animation animationButton8 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_300);
        Animation animationButton9 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_250);
        Animation animationButton10 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_200);

        buttonAddIncome.startAnimation(animationButton5);
        buttonAddExpenses.startAnimation(animationButton10);
        buttonMovementList.startAnimation(animationButton4);
        buttonReportsByDate.startAnimation(animationButton9);
        buttonAgenda.startAnimation(animationButton3);
        buttonReportsByCategory.startAnimation(animationButton8);
        buttonBudgets.startAnimation(animationButton2);
        buttonAccounts.startAnimation(animationButton7);
        buttonFrequentRecords.startAnimation(animationButton1);
        buttonSettings.startAnimation(animationButton6);

        Log.i(TAG, "Start home animation");
    }

    /**
     * The PRO screen shows the account selector. The free screen hides it and, when a cash account
     * exists, makes that the current account and stores it under "current_account". A licensed
     * user in free mode sees the animated certificate instead of the static free image.
     */
    private void updateScreenMode() {
        if (functions.isScreenPRO()) {
            spinnerSelectedAccount.setVisibility(View.VISIBLE);
            imageCertificate.setImageResource(R.drawable.circular_button_pro);
        } else {
            String account = context.getString(R.string.cash);
            spinnerSelectedAccount.setVisibility(View.GONE);
            imageCertificate.setImageResource(R.drawable.circular_button_free);

            if (database.existAccount(account)) {
                selectedAccount = account;
                preferences.edit().putString("current_account", selectedAccount).apply();
                spinnerSelectedAccount.setText(selectedAccount);
            }
        }

        if (purchaseManager.isLicensed()) {
            if (!functions.isScreenPRO()) {
                imageCertificate.setImageDrawable(animationDrawable);
                animationDrawable.start();
            }
        }

        // The four licence-gated rows are collapsed or restored by copying the size of an
        // always-visible row, with income and expenses as the references.
        changeLayoutWidth(layoutAgenda, layoutAddIncome);
        changeLayoutWidth(layoutReportsByCategory, layoutAddExpenses);
        changeLayoutWidth(layoutBudgets, layoutAddIncome);
        changeLayoutWidth(layoutAccounts, layoutAddExpenses);
    }

    /**
     * Flips the stored PRO flag and at once reapplies it to the selector, the icon and the rows.
     */
    private void changeScreenMode() {
        boolean isScreenPRO = !functions.isScreenPRO();
        functions.setScreenPRO(isScreenPRO);
        updateScreenMode();
    }

    /**
     * Only height and margins change, not width. In PRO mode layout1 copies layout2's height and
     * all four margins. Otherwise it gets height 0 and no margins, so it takes no space. Both
     * layouts must use LinearLayout.LayoutParams, or the casts fail.
     */
    private void changeLayoutWidth(LinearLayout layout1, LinearLayout layout2) {
        LinearLayout.LayoutParams paramsLayout1 = (LinearLayout.LayoutParams) layout1.getLayoutParams();
        LinearLayout.LayoutParams paramsLayout2 = (LinearLayout.LayoutParams) layout2.getLayoutParams();

        if (functions.isScreenPRO()) {
            paramsLayout1.height = paramsLayout2.height;
            paramsLayout1.setMargins(paramsLayout2.leftMargin, paramsLayout2.topMargin, paramsLayout2.rightMargin, paramsLayout2.bottomMargin);
        } else {
            paramsLayout1.height = 0;
            paramsLayout1.setMargins(0, 0, 0, 0);
        }

        layout1.setLayoutParams(paramsLayout1);
    }

    static void closeChangeModeDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The mode is switched before the dismiss, so the screen is already updated when the dialog
     * closes.
     */
    void applyScreenModeChange(Dialog dialog, View v) {
        changeScreenMode();
        dialog.dismiss();
    }

    /**
     * One confirm dialog handles both directions, and its message depends on the mode being left.
     */
    private void showDialogChangeMode() {
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        if (functions.isScreenPRO()) {
            textBody.setText(R.string.message_change_free_mode);
        } else {
            textBody.setText(R.string.message_change_pro_mode);
        }

        buttonOk.setOnClickListener(v -> applyScreenModeChange(dialog, v));

        buttonCancel.setOnClickListener(v -> closeChangeModeDialog(dialog, v));
    }

    private static void closeExitDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The database is closed before the activity finishes, so nothing after this point may query
     * it.
     */
    void closeDatabaseAndExit(Dialog dialog, View v) {
        database.closeDatabase();
        dialog.dismiss();
        activity.finish();
    }

    void showDialogExit() {
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_exit);
        buttonOk.setOnClickListener(v -> closeDatabaseAndExit(dialog, v));
        buttonCancel.setOnClickListener(v -> closeExitDialog(dialog, v));
    }

    /**
     * Unlicensed users get the licence-required dialog instead of the list. The rows come from
     * functions.getListRowAccounts, and onAccountChosen treats the last two as the all-accounts
     * and multiple-selection entries.
     */
    void showDialogAccounts() {
        if (purchaseManager.isLicensed()) {
            List<ModelAccounts> list = functions.getListRowAccounts(database);

            final Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            AdapterListAccounts adapter = new AdapterListAccounts(context, functions.isTablet(), list);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, itemView, position, id) -> onAccountChosen(dialog, list, parent, itemView, position, id));
        } else {
            customDialog.showDialogLicenseRequired();
        }
    }

    void onLicenseRegisterClick() {
        startActivity(new Intent(activity, ActivityLicenseRegister.class));
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /**
     * The soft keyboard can only be hidden through a focused view's window token, so nothing
     * happens when no view has focus.
     */
    private void hideKeyboard() {
        View view = activity.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The host is told the position before the licence check, so a blocked position is still
     * reported. Accounts, budgets, reports by category and agenda need a licence. Without one, a
     * tap stops at the dialog without highlighting or saving the position.
     */
    void displayFragment(int position) {
        listenerFragment.setFragment(position);

        boolean requireLicense = position == FRAGMENT_ACCOUNTS || position == FRAGMENT_BUDGETS || position == FRAGMENT_REPORTS_BY_CATEGORY || position == FRAGMENT_AGENDA;

        if (!purchaseManager.isLicensed() && requireLicense) {
            customDialog.showDialogLicenseRequired();
            return;
        }

        Fragment fragment = null;

        switch (position) {
            // Income and expenses share FragmentAddRecord. The value stored under "edit_fragment"
            // (0 here, 1 below) is the only difference set in this class.
            case FRAGMENT_ADD_INCOME: {
                fragment = new FragmentAddRecord();
                preferences.edit().putInt("edit_fragment", 0).apply();

                break;
            }

            case FRAGMENT_ADD_EXPENSES: {
                fragment = new FragmentAddRecord();
                preferences.edit().putInt("edit_fragment", 1).apply();

                break;
            }

            case FRAGMENT_MOVEMENT_LIST: {
                fragment = new FragmentMovementList();
                break;
            }

            case FRAGMENT_REPORTS_BY_DATE: {
                fragment = new FragmentReportByDate();
                break;
            }

            case FRAGMENT_REPORTS_BY_CATEGORY: {
                fragment = new FragmentReportByCategory();
                break;
            }

            case FRAGMENT_AGENDA: {
                fragment = new FragmentAgenda();
                break;
            }

            case FRAGMENT_BUDGETS: {
                fragment = new FragmentBudgets();
                break;
            }

            case FRAGMENT_ACCOUNTS: {
                fragment = new FragmentAccounts();
                break;
            }

            case FRAGMENT_FREQUENT_RECORDS: {
                fragment = new FragmentFrequentRecords();
                break;
            }

            case FRAGMENT_SETTINGS: {
                fragment = new FragmentSettings();
                break;
            }
        }

        // Positions outside 1 to 10 leave fragment null and skip the transaction. Inside the
        // range, the position is highlighted, kept in currentFragment and saved under
        // "current_fragment" for the tablet restore in onCreateView.
        if (position >= FRAGMENT_ADD_INCOME && position <= FRAGMENT_SETTINGS) {
            setActiveLayout(position);
            currentFragment = position;
            preferences.edit().putInt("current_fragment", currentFragment).apply();

            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Tablet landscape replaces the side container and keeps the home toolbar. Phones add
            // the new fragment under its listTitles tag, show its title and remove this home
            // fragment in the same transaction.
            if (functions.isTabletLandscape()) {
                listenerToolbar.setToolBar(R.string.app_folder_old, true);
                fragmentTransaction.replace(R.id.frameContainer, fragment);
            } else {
                ModelFragment model = listTitles.get(position);

                listenerToolbar.setToolBar(model.getTitle(), false);
                fragmentTransaction.add(R.id.frameContainer, fragment, model.getTag());
                fragmentTransaction.setCustomAnimations(R.anim.left_in, R.anim.left_out);
                fragmentTransaction.remove(this);
                fragmentTransaction.show(fragment);
            }

            // Commits even after state has been saved, so a tap arriving after onSaveInstanceState
            // does not throw. In that case the transaction may be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Clears every row, then colours one. The index is a position from 1 to 10, so position 5
     * colours listLayout.get(4), the reports by category row.
     */
    private void setActiveLayout(int index) {
        for (int i = 0; i < listLayout.size(); i++) {
            listLayout.get(i).setBackgroundColor(Color.TRANSPARENT);
        }

        listLayout.get(index - 1).setBackgroundColor(Color.rgb(234, 165, 72));
    }

    /**
     * The last two rows are special. With five rows, position 4 selects all accounts, position 3
     * opens the multi-selection dialog, and positions 0 to 2 each pick that single account. The
     * multi-selection branch returns early because the dialog's OK handler finishes the update.
     */
    public void onAccountChosen(Dialog dialog, List<ModelAccounts> list, AdapterView<?> parent, View view, int position, long i) {
        dialog.dismiss();

        if (position == (list.size() - 1)) {
            saveAccountSelection(SELECTION_ALL_ACCOUNTS);
            database.selectAllAccounts();
            setAccount("");
        } else if (position == (list.size() - 2)) {
            saveAccountSelection(SELECTION_MULTIPLE);
            showDialogMultiSelection();
            return;
        } else {
            saveAccountSelection(SELECTION_ONE_ACCOUNT);
            setAccount(list.get(position).getAccount());
        }

        // On tablet landscape the visible fragment is reloaded to reflect the new selection.
        // Before any button press currentFragment is 0, so displayFragment only notifies the host.
        if (functions.isTabletLandscape()) {
            displayFragment(currentFragment);
        }
    }

    /**
     * Each tap flips the row's selected flag in both the database and the model, then redraws the
     * list. The database changes at once, not when OK is pressed.
     */
    public void toggleAccountSelection(List<ModelAccounts> list, AdapterListAccounts adapter, AdapterView<?> parent, View view, int position, long i) {
        ModelAccounts model = list.get(position);
        String account = model.getAccount();

        if (model.isSelected()) {
            database.unSelectAccount(account);
            model.setSelected(false);
        } else {
            database.selectAccount(account);
            model.setSelected(true);
        }

        list.set(position, model);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads back what the toggles stored. With nothing selected a warning appears and the
     * non-cancelable dialog stays open. With exactly one account, single-account mode is saved so
     * the selector shows that account's icon. setAccount("") leaves the database selection as it
     * is and only refreshes the label and balance.
     */
    void applyMultiSelection(Dialog dialog, View v) {
        List<String> list = database.getListSelectedAccounts();

        if (list.isEmpty()) {
            customDialog.showDialog(R.string.message_attention_37, "", R.layout.dialog_attention);
        } else {
            if (list.size() == 1) {
                saveAccountSelection(SELECTION_ONE_ACCOUNT);
            }

            setAccount("");
            dialog.dismiss();

            if (functions.isTabletLandscape()) {
                displayFragment(currentFragment);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through OK, and only once at least one
     * account is selected.
     */
    private void showDialogMultiSelection() {
        List<ModelAccounts> list = database.getListRowAccounts(false, false);

        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_accounts, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterListAccounts adapter = new AdapterListAccounts(context, functions.isTablet(), list);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);

        dialog.setCancelable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> toggleAccountSelection(list, adapter, parent, itemView, position, id));
        buttonOk.setOnClickListener(v -> applyMultiSelection(dialog, v));
    }

    private static void closeRecoverDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Only checking the box writes the flag. Unchecking it afterwards does not set it back to
     * true, and the flag is written at once, whichever button then closes the dialog.
     */
    private void saveShowRecoverPreference(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            preferences.edit().putBoolean("show_recover_data", false).apply();
        }
    }

    /**
     * Restores the first entry of the backup list, which is never empty here because the dialog is
     * only built for a non-empty list. The balance is refreshed only when the restore reports
     * success, but the dialog closes either way.
     */
    void restoreSelectedBackup(List<ModelFileBackup> list, BackupManager backupManager, Dialog dialog, View v) {
        String fileName = list.get(0).getFileName();

        if (backupManager.restoreBackup(fileName)) {
            functions.toast(R.string.message_information_02);
            balanceView.update();
        }

        dialog.dismiss();
    }

    /**
     * The recover offer appears only while the preference allows it, at least one backup is found,
     * and the movements table is empty.
     */
    private void showDialogRecoverBackupsOnDevice() {
        if (preferences.getBoolean("show_recover_data", true)) {
            BackupManager backupManager = new BackupManager(context);
            List<ModelFileBackup> list = backupManager.createListBackups(false);

            if (!list.isEmpty() && database.isTableEmpty("table_movements")) {
                final Dialog dialog = customDialog.buildDialog(R.layout.dialog_recover_data, true);
                Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
                Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
                CheckBox checkDontShow = customDialog.setCheckBoxDialog(R.id.checkDontShow);

                checkDontShow.setOnCheckedChangeListener((buttonView, isChecked) -> saveShowRecoverPreference(buttonView, isChecked));

                buttonOk.setOnClickListener(v -> restoreSelectedBackup(list, backupManager, dialog, v));
                buttonCancel.setOnClickListener(v -> closeRecoverDialog(dialog, v));
            }
        }
    }

    /**
     * Both ad values are reset each time the home view is created.
     */
    private void resetAdsCounters() {
        preferences.edit().putInt("interstitial_counter", 0).apply();
        preferences.edit().putBoolean("interstitial_show", false).apply();
    }

    /**
     * An empty name leaves the database's selected flags untouched, which is how the all-accounts
     * and multi-selection paths refresh. A non-empty name clears every flag and selects only that
     * account. Either way, the label is rebuilt from the database and the balance redrawn.
     */
    private void setAccount(String newAccount) {
        if (!newAccount.isEmpty()) {
            database.unSelectAllAccounts();
            database.selectAccount(newAccount);
        }

        selectedAccount = functions.getSelectedAccounts(database);
        updateTextAccount(selectedAccount);
        balanceView.update();
    }
}
