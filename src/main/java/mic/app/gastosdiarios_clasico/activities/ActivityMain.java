/*
 * Runs the app's main screen: onCreate sets up helpers, checks the license, opens and seeds the
 * database, and starts the ads. A background thread then runs scheduling and file housekeeping and
 * posts back to the main thread to build the toolbar, the fragments, the banner and the start-up
 * dialogs. Which section is open is kept in the "current_fragment" preference. The back handler,
 * the toolbar icon and the landscape-tablet restore all read it, while setFragments and
 * setToolbarTitle reset it to home. Fragments report balance, theme, icon, title and section
 * changes back through the listener interfaces this activity implements.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yariksoffice.lingver.Lingver;

import java.util.List;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterCurrencies;
import mic.app.gastosdiarios_clasico.ads.BannerManager;
import mic.app.gastosdiarios_clasico.ads.ConsentInformation;
import mic.app.gastosdiarios_clasico.ads.InterstitialManager;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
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
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.server.RequestLocationV2;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.NotificationTools;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Scheduler;
import mic.app.gastosdiarios_clasico.utils.Theme;
import mic.app.gastosdiarios_clasico.utils.UpdateManager;
import mic.app.gastosdiarios_clasico.widgets.WidgetHandler;

@SuppressLint("StaticFieldLeak")
public class ActivityMain extends FragmentActivity implements FragmentAddRecord.OnChangeBalanceListener, FragmentSettings.OnChangeThemeListener, FragmentSettings.OnChangeIconListener, FragmentHome.OnChangeToolbarListener, FragmentHome.OnChangeFragmentListener {

    private static final String TAG = "ACTIVITY_MAIN";
    /**
     * Section ids stored in the "current_fragment" preference; updateLastFragment maps each id to
     * the fragment it recreates, and the back and home-icon handlers compare against them to
     * decide when to show an interstitial.
     */
    private static final int FRAGMENT_HOME = 0;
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
    private CustomDialog customDialog;
    private ImageView imageToolbar;
    private SharedPreferences preferences;
    private Functions functions;
    private BannerManager bannerManager;
    private InterstitialManager interstitialManager;
    /**
     * Fragment placed in frameContainer when not in tablet landscape; onConfigurationChanged and
     * restoreFragmentHome remove it before replacing the screen.
     */
    private Fragment fragment;
    /**
     * Assigned only when setFragments runs in tablet landscape; update and updateBalance read it
     * to refresh the balance.
     */
    private FragmentHome fragmentHome;
    private Database database;
    private UpdateManager updateManager;
    /**
     * Chooses between the single-container layout and the split layout with a menu frame; set on
     * the background thread at start-up and recalculated on each configuration change.
     */
    private boolean isTabletLandscape;
    /**
     * Armed by the first back press on the home screen and cleared again 2000 ms later, so only a
     * second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    public static IconFactory iconFactory;
    private Theme theme;
    private SetAnalytics analytics;
    private TextView textTitle;
    /**
     * Registered with the back dispatcher in onCreate; enabled from construction, so it always
     * takes over the system back action.
     */
    public final OnBackPressedCallback backPressedCallback = new BackPressedCallback(this);

    /**
     * Seeds the week, month and year preferences used by reports, lists and automatic backups from
     * the current date, once only. The flag is written in the same edit, so later launches keep
     * whatever values the user has since chosen.
     */
    private void updateNumericPreferences() {
        if (! preferences.getBoolean("update_numeric_preferences", false)) {
            String date = functions.getDate();
            int week = functions.getWeekInteger(date);
            int month = functions.getMonthInteger(date);
            int year = functions.getYearInteger(date);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("update_numeric_preferences", true);
            editor.putInt("automatic_backup_weekly", week);
            editor.putInt("report_category_month_number", month);
            editor.putInt("report_date_month_number", month);
            editor.putInt("trend_month_number", month);
            editor.putInt("views_month_number", month);
            editor.putInt("automatic_backup_monthly", month);
            editor.putInt("list_month_number", month);
            editor.putInt("list_year_number", year);
            editor.apply();
        }
    }

    /**
     * Inner class, so it reads and writes the activity's preferences, flags and managers directly.
     */
    class BackPressedCallback extends OnBackPressedCallback {
        private final ActivityMain mainActivity;

        public BackPressedCallback(ActivityMain activity) {
            super(true);
            mainActivity = activity;
        }

        @Override
        public void handleOnBackPressed() {
            // An unset preference counts as home, which sends the press straight to the exit
            // logic.
            int current = preferences.getInt("current_fragment", FRAGMENT_HOME);

            // Outside tablet landscape, back from any section returns to home first, and only back
            // from home reaches the exit logic. In tablet landscape the home menu is always
            // visible, so back goes straight to the exit logic.
            if (! isTabletLandscape) {
                // An interstitial is shown only when leaving these four sections; other sections
                // return home without an ad.
                if (current == FRAGMENT_MOVEMENT_LIST || current == FRAGMENT_REPORTS_BY_DATE || current == FRAGMENT_FREQUENT_RECORDS || current == FRAGMENT_SETTINGS) {
                    interstitialManager.showInterstitial();
                }

                if (current != FRAGMENT_HOME) {
                    mainActivity.setFragments();
                    return;
                }
            }

            // Example: a press at 0 s arms the flag and shows the toast, and a press at 1.5 s
            // finishes the activity. If the second press comes at 2.5 s, the reset has already run
            // and that press arms the flag again.
            if (doubleBackToExitPressedOnce) {
                finish();
                database.closeDatabase();
            } else {
                doubleBackToExitPressedOnce = true;
                functions.toast(R.string.message_toast_10);

                // The reset is posted to the main looper, so the flag is only touched on the UI
                // thread.
                new Handler(Looper.getMainLooper()).postDelayed(this::resetDoubleBackFlag, 2000);
            }
        }

        void resetDoubleBackFlag() {
            doubleBackToExitPressedOnce = false;
        }

    }

    /**
     * Order matters: preferences must exist before requestLocation, checkLicenseOnDevice and
     * updateNumericPreferences read them. The database and bannerManager must be created before
     * initializeOnBackground posts setupMainScreen, which uses both.
     */
    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // A window feature must be requested before setContentView inflates the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        getOnBackPressedDispatcher().addCallback(backPressedCallback);

        functions = new Functions(this);
        customDialog = new CustomDialog(this);
        preferences = functions.getSharedPreferences();
        iconFactory = new IconFactory(this);
        theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        analytics = new SetAnalytics(this);
        updateManager = new UpdateManager(this);

        requestLocation();
        checkLicenseOnDevice(true);
        updateNumericPreferences();
        openDatabase();
        setAdMob();
        initializeOnBackground();

        new PurchaseManager(this).execute();
        new NotificationTools(this);
        setLocale();
    }

    @Override
    public void onDestroy() {
        // bannerManager is created in setAdMob during onCreate, and onPause and onResume rely on
        // that too.
        bannerManager.setDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        bannerManager.setPause();
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The listener is dropped when the activity stops.
        if (updateManager != null) updateManager.unregisterListener();
    }

    /**
     * Reports the current theme colour to analytics once per install; the preference flag is set
     * before the event so it is not sent again.
     */
    private void setApplicationColor() {
        if (! preferences.getBoolean("set_analytic_color", false)) {
            preferences.edit().putBoolean("set_analytic_color", true).apply();
            analytics.setTracker(theme.color, "application");
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void initializeOnBackground() {
        Log.i(TAG, "Opening application Daily Expenses...");
        // A fresh single-thread executor runs the scheduler and folder clean-up off the UI thread.
        // A RuntimeException there is only logged, so the orientation lock and screen setup still
        // happen.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // Run background tasks
                new Scheduler(this).execute();
                FileManager fileManager = new FileManager(this);
                fileManager.moveToAuthorizedFolders();
                fileManager.cleanFolderBackups();
                fileManager.cleanFolderTemporary();
            } catch (RuntimeException e) {
                Log.i(TAG, "Error: " + e.getMessage());
            }

            // Phones are locked to portrait, so only tablets can reach the landscape split layout.
            if (getResources().getBoolean(R.bool.isPhone)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Computed before setupMainScreen is posted, so setFragments sees the right layout
            // mode.
            isTabletLandscape = getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            // All view work is posted back to the main looper, because the code above runs on the
            // executor thread.
            new Handler(Looper.getMainLooper()).post(this::setupMainScreen);
        });
    }

    void setupMainScreen() {
        // The activity may have finished while the background work ran; building views then would
        // be wasted.
        if (isFinishing()) return;

        // Binds the title and icon views and the home click before fragments are placed; after
        // that the banner loads and the PRO, currency and backup checks run.
        setToolbar();
        setFragments();
        bannerManager.setBanner(R.string.id_admob_banner_main);
        showDialogActivePRO();
        verifyCurrency();
        new BackupManager(this).createAutomaticBackup();

    }

    @Override
    public final void onResume() {
        super.onResume();
        bannerManager.setResume();
        checkLicenseOnDevice(false);
        setApplicationColor();
        WidgetHandler widgetHandler = new WidgetHandler(this, this);
        if (widgetHandler.isActiveAny()) widgetHandler.update();
    }

    /**
     * An empty "application_language" means follow the system locale; any other value is passed to
     * Lingver as the locale to apply.
     */
    private void setLocale() {
        String language = preferences.getString("application_language", "");
        if (language.isEmpty()) {
            Lingver.getInstance().setFollowSystemLocale(this);
            return;
        }
        Lingver.getInstance().setLocale(this, language);
    }

    /**
     * The AdMob is initialized
     */

    private void setAdMob() {
        // An interstitial is requested up front so the back and home-icon handlers have one ready;
        // consent information is requested after the banner manager starts AdMob.
        interstitialManager = new InterstitialManager(this);
        interstitialManager.requestNewInterstitial();
        bannerManager = new BannerManager(this);
        bannerManager.initializeAdMob();
        new ConsentInformation(this).request();
    }

    /**
     * The layout is inflated again on every configuration change, so the old fragment is removed
     * first, the layout mode is worked out again, and the toolbar and fragments are rebuilt on the
     * new views.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);

        // Remove Fragment to clean
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        setContentView(R.layout.activity_main);

        // Landscape sets the split mode only on tablets, and portrait always clears it. Phones
        // never get here in landscape because they are locked to portrait.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                isTabletLandscape = true;
            }
        } else {
            isTabletLandscape = false;
        }

        setToolbar();
        setFragments();
    }

    /**
     * The method checks that a currency is set, otherwise asks the user to choose one.
     */
    private void verifyCurrency() {
        // An empty ISO code opens the non-cancellable currency dialog; either way the code, or
        // "EMPTY", is sent to analytics.
        String currency = database.getISOCode();

        if (currency.isEmpty()) {
            Log.i(TAG, "Currency is empty!");
            analytics.setTracker("currency", "EMPTY");
            showDialogVerifyCurrency();
        } else {
            Log.i(TAG, "Currency: " + database.getISOCode());
            analytics.setTracker("currency", currency);
        }
    }

    /**
     * The method requests the user's location when no country code is stored yet.
     */
    private void requestLocation() {
        // The lookup runs only while no country code is stored. The callback saves the city and
        // country without checking isSuccessful.
        Log.i(TAG, "RequestLocation()");
        String country = preferences.getString("user_country_code", "");

        if (country.isEmpty()) {
            new RequestLocationV2((isSuccessful, city, countryCode) -> saveUserLocation(countryCode, city));
        } else {
            Log.i(TAG, "country: " + country);
        }
    }

    /**
     * City and country are written in one edit, so they are stored together.
     */
    void saveUserLocation(String country, String city) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_city", city);
        editor.putString("user_country_code", country);
        editor.apply();
    }

    /**
     * Shows a dialog offering to update the application or the license from the store.
     */

    private void showDialogLicenseUpdate() {
        // Offers three actions: update the app, update the license app, or close. Both update
        // actions dismiss the dialog before leaving for the store.
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_update, false);
        customDialog.setTextDialog(R.id.textMessage1);
        customDialog.setTextDialog(R.id.textMessage2);
        TextView textApp = dialog.findViewById(R.id.textUpdateApp);
        TextView textLicense = dialog.findViewById(R.id.textUpdateLicense);
        View imageClose = customDialog.setButtonDialog(R.id.buttonClose);
        textApp.setOnClickListener(v -> openAppUpdateMarket(dialog));

        textLicense.setOnClickListener(v -> openLicenseUpdateMarket(dialog));

        imageClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Opens the app's store entry through the market scheme first. When no installed activity
     * handles that scheme, ActivityNotFoundException falls back to the store's web page.
     */
    void openAppUpdateMarket(Dialog dialog) {
        dialog.dismiss();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + functions.getPackageApp())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + functions.getPackageApp())));
        }
    }

    /**
     * Same store fallback as openAppUpdateMarket, but for the separate license package.
     */
    void openLicenseUpdateMarket(Dialog dialog) {
        dialog.dismiss();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + functions.getPackageLicense())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + functions.getPackageLicense())));
        }
    }

    /**
     * Shows a dialog to choose the currency.
     */

    private void showDialogVerifyCurrency() {
        // Made non-cancellable, so the user can leave only through the OK button with a currency
        // chosen. The Button acts as a spinner whose text holds the chosen ISO code.
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_verify_currency, true);
        dialog.setCancelable(false);

        customDialog.setTextDialog(R.id.textBody);
        customDialog.setTextDialog(R.id.text1);

        final Button button = customDialog.setSpinnerDialog(R.id.spinnerCurrency);
        button.setOnClickListener(v -> showDialogCurrencies(button));
        View imageOk = customDialog.setButtonDialog(R.id.buttonOk);

        imageOk.setOnClickListener(v -> confirmCurrency(button, dialog));
    }

    /**
     * If the button still shows the placeholder spinner_text, nothing was chosen: an attention
     * dialog appears and this dialog stays open. Otherwise the code fills accounts that have no
     * currency, becomes the default, and the dialog closes.
     */
    void confirmCurrency(Button button, Dialog dialog) {
        String currency = button.getText().toString();

        if (! currency.equals(getString(R.string.spinner_text))) {
            database.updateEmptyCurrencyAccounts(currency);
            database.setISOCode(currency);
            functions.toast(R.string.message_toast_01);
            dialog.dismiss();
        } else {
            customDialog.showDialog(R.string.currency_message, "", R.layout.dialog_attention);
        }
    }

    /**
     * The all sections of main views are defined within a FrameLayout Container created in the
     * main Activity.
     */
    private void setFragments() {
        // In tablet landscape, home goes into frameMenu and the last section is reopened in
        // frameContainer. Otherwise the current section is reset to home and home fills
        // frameContainer.
        if (isTabletLandscape) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frameMenu, fragmentHome = new FragmentHome(), "FRAGMENT_MENU").commitAllowingStateLoss();
            updateLastFragment();
        } else {
            preferences.edit().putInt("current_fragment", FRAGMENT_HOME).apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, fragment = new FragmentHome()).commitAllowingStateLoss();
        }

        // With isUpdate true this also writes home into "current_fragment". In tablet landscape
        // that happens after updateLastFragment has read the old value. Example: a stored 4
        // reopens FragmentReportByDate, and the preference then becomes 0.
        setToolbarTitle(R.string.app_name, true);
    }

    /**
     * Displays the currency selection dialog box
     */

    private void showDialogCurrencies(TextView textView) {
        // Each row is drawn by AdapterCurrencies; tapping one writes its ISO code into the given
        // view, which confirmCurrency later reads, and closes the list.
        List<ModelCurrency> listModels = database.getListRowCurrencies("XXX");

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterCurrencies adapter = new AdapterCurrencies(this, listModels);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            textView.setText(listModels.get(position).getIsoCode());
            dialog.dismiss();
        });
    }

    /**
     * It is responsible for displaying the toolbar of the view according to the fragment being displayed
     */

    private void setToolbar() {
        // The title and icon views are styled by the theme; tapping the icon returns to home
        // through restoreFragmentHome.
        textTitle = theme.setToolbarTitle(R.id.textTitle);
        textTitle.setText(R.string.app_name);
        imageToolbar = theme.setToolbarImage(R.id.imageApp);
        imageToolbar.setOnClickListener(v -> restoreFragmentHome());
    }

    /**
     * Shows a dialog telling the user that a license was detected.
     */

    private void showDialogActivePRO() {
        // The preference holds "si" or "no", and an unset value shows the dialog. It appears only
        // when a license is detected and functions.isScreenPRO() returns false.
        boolean isShow = preferences.getString("show_activate_pro", "si").equals("si");
        boolean isPaid = functions.isScreenPRO();

        if (isShow) {
            if (new PurchaseManager(this).isLicensed() && ! isPaid) {
                Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_detected, false);
                customDialog.setTextDialog(R.id.textInfo);
                View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
                CompoundButton checkBox = customDialog.setCheckBoxDialog(R.id.checkDontShow);
                customDialog.setTextDialog(R.id.textInfo);
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onDontShowChanged(isChecked));

                buttonClose.setOnClickListener(v -> dialog.dismiss());
            }
        }
    }

    /**
     * Only checking the box writes "no"; unchecking it does not bring the dialog back.
     */
    void onDontShowChanged(boolean isChecked) {
        if (isChecked) {
            preferences.edit().putString("show_activate_pro", "no").apply();
        }
    }

    /**
     * Schema checks run before any seeding, so the tables exist when isTableEmpty is asked about
     * them.
     */
    private void openDatabase() {
        Log.i(TAG, "openDatabase()");
        database = new Database(this);
        database.verifyColumns();
        database.verifyDeleteOldTables();
        database.verifyBudgets();

        // An empty category table is treated as a fresh install. Categories, with the localized
        // cash name, plus accounts and budgets are created, and the verification flags are set so
        // later checks do not run them again.
        if (database.isTableEmpty("table_categories")) {
            database.createCategories(getString(R.string.cash));
            database.createAccounts(true);
            database.createBudgets();
            functions.toast(R.string.message_toast_03);
            preferences.edit().putString("verify_accounts", "si").putString("verify_categories", "si").putBoolean("verify_frequent_records", true).putBoolean("update_tables_3", true).apply();
        }

        // Accounts are checked on their own, so a database with categories but no accounts still
        // gets default accounts.
        if (database.isTableEmpty("table_accounts")) {
            database.createAccounts(false);
        }

        // When the currency table is empty it is filled and USD becomes the default code for
        // accounts and the app, so verifyCurrency then finds a code.
        if (database.isTableEmpty("table_currencies")) {
            database.createCurrencies();
            database.updateCurrencyAccounts("USD");
            database.setISOCode("USD");
        }

        if (database.isTableExists("table_preferences")) {
            database.cleanTablePreferences();
        }
    }

    /**
     * Requests a new interstitial when a fragment is opened.
     *
     * @param fragmentId Receives an integer with the number of the fragment to access.
     */

    @Override
    public void setFragment(final int fragmentId) {
        // The fragmentId is not used here; each section change only preloads a fresh interstitial
        // for the next back or home action.
        interstitialManager.requestNewInterstitial();
    }

    void restoreFragmentHome() {
        // Defaults to -1, so with no stored section no interstitial is shown.
        int current = preferences.getInt("current_fragment", -1);

        if (current == FRAGMENT_MOVEMENT_LIST || current == FRAGMENT_REPORTS_BY_DATE || current == FRAGMENT_FREQUENT_RECORDS || current == FRAGMENT_SETTINGS) {
            interstitialManager.showInterstitial();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The new home is added over the container while the current fragment, when there is
        // one, is removed in the same transaction.
        fragmentTransaction.add(R.id.frameContainer, new FragmentHome(), "FRAGMENT_MENU");
        // setCustomAnimations applies to operations queued after it in the transaction, so these
        // animations govern the removal below and not the add above.
        fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.right_out);

        // Remove Fragment to clean
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The method updates the fragment currently in the uses by remembering the previous fragment
     * only in tablets in landscape mode.
     */

    private void updateLastFragment() {
        // A stored -1 means no section has been recorded. The container then gets the background
        // image, while home (0) leaves it empty because the menu frame already shows home.
        int current = preferences.getInt("current_fragment", -1);
        Fragment currentFragment = null;

        if (current != -1) {
            switch (current) {
                case FRAGMENT_HOME: //Remains in the home screen, so there is no background image.
                    break;
                case FRAGMENT_ADD_INCOME: //Income
                    // Income and expenses both use FragmentAddRecord and differ only in the id
                    // stored here before the fragment is created.
                    preferences.edit().putInt("current_fragment", FRAGMENT_ADD_INCOME).apply();
                    currentFragment = new FragmentAddRecord();
                    break;
                case FRAGMENT_ADD_EXPENSES: //Expenses
                    preferences.edit().putInt("current_fragment", FRAGMENT_ADD_EXPENSES).apply();
                    currentFragment = new FragmentAddRecord();
                    break;
                case FRAGMENT_MOVEMENT_LIST: //Movements
                    currentFragment = new FragmentMovementList();
                    break;
                case FRAGMENT_REPORTS_BY_DATE: //Report by Date
                    currentFragment = new FragmentReportByDate();
                    break;
                case FRAGMENT_REPORTS_BY_CATEGORY: //Report by Category
                    currentFragment = new FragmentReportByCategory();
                    break;
                case FRAGMENT_AGENDA: //Agenda
                    currentFragment = new FragmentAgenda();
                    break;
                case FRAGMENT_BUDGETS: //Budgets
                    currentFragment = new FragmentBudgets();
                    break;
                case FRAGMENT_ACCOUNTS: //Accounts
                    currentFragment = new FragmentAccounts();
                    break;
                case FRAGMENT_FREQUENT_RECORDS: //Frequent Records
                    currentFragment = new FragmentFrequentRecords();
                    break;
                case FRAGMENT_SETTINGS: //Settings
                    currentFragment = new FragmentSettings();
                    break;
            }

            // Home and any unknown id leave currentFragment null, so no transaction is committed.
            if (currentFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameContainer, currentFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            View view = findViewById(R.id.frameContainer);
            view.setBackgroundResource(R.drawable.accounting);
        }
    }

    /**
     * The method sets the title of the toolbar and, when returning to the home screen,
     * resets the current fragment and the application icon.
     *
     * @param title    Title to show.
     * @param isUpdate Determines if the home state is restored.
     */

    private void setToolbarTitle(int title, boolean isUpdate) {
        ((TextView) findViewById(R.id.textTitle)).setText(title);

        // isUpdate true means the screen is back at home: the section is reset to 0 and the app
        // icon restored. Otherwise the section icon comes from the theme.
        if (isUpdate) {
            preferences.edit().putInt("current_fragment", FRAGMENT_HOME).apply();
            updateIconApp();
        } else {
            // imageToolbar is assigned only in setToolbar, so a call before that point would hit a
            // null reference, which is caught and logged here.
            try {
                imageToolbar.setImageResource(theme.getImageToolBar());
            } catch (NullPointerException e) {
                Log.e(TAG, "error: " + e.getMessage());
            }
        }
    }

    /**
     * Updates the balance shown in FragmentHome.
     */

    public void update() {
        // Same refresh as updateBalance; both go through fragmentHome.
        fragmentHome.updateBalance();
    }

    /**
     * Receive the update or change of the application's design theme.
     */

    @Override
    public void update(String color) {
        // Applies the new colour to the theme, then restyles the toolbar views bound in
        // setToolbar, so it must not run before setToolbar.
        theme.setNewTheme(color);
        textTitle.setTextColor(theme.getHeaderTextColor());
        textTitle.setBackgroundResource(theme.getToolBarBackground());
        imageToolbar.setImageResource(theme.getImageToolBar());
        imageToolbar.setBackgroundResource(theme.getToolBarBackground());
    }

    @Override
    public void setToolBar(int title_id, Boolean update) {
        // The Boolean is passed on to setToolbarTitle, where true means returning to the home
        // state.
        setToolbarTitle(title_id, update);
    }

    @Override
    public void updateBalance() {
        fragmentHome.updateBalance();
    }

    @Override
    public void updateIcon() {
        updateIconApp();
    }

    private void updateIconApp() {
        // Always sets the same fixed drawable, whatever the theme, unlike the section icon that
        // comes from the theme.
        ImageView imageTitle = findViewById(R.id.imageApp);
        imageTitle.setImageResource(R.drawable.icon_daily_expenses_2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The update request only shows a toast when the result is not RESULT_OK; other request
            // codes are ignored.
            case UpdateManager.REQUEST_CODE_UPDATE:
                if (resultCode != RESULT_OK) {
                    Toast.makeText(this, R.string.message_drive_02, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Verify the Licence if it is installed.
     *
     * @param dialog See if dialog is shown to the user.
     */

    private void checkLicenseOnDevice(boolean dialog) {
        // When the license package is installed, a valid license is only logged. An invalid one
        // opens the update dialog, but only on the call from onCreate, not on resume. Either way
        // "show_about_pro" is set to "no".
        if (functions.existPackageLicence()) {
            if (functions.isValidLicense()) {
                Log.i(TAG, "License is updated!");
            } else {
                if (dialog) {
                    showDialogLicenseUpdate();
                }
            }
            preferences.edit().putString("show_about_pro", "no").apply();
            Log.i(TAG, "mic.app.gastosdiarios_licencia");
        } else {
            Log.i(TAG, "mic.app.gastosdiarios_clasico");
        }
    }

}
