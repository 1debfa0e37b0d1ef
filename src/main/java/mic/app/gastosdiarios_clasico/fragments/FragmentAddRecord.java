/*
 * Shows a form for entering one income or expense record and saving it to the local database.
 * onAttach keeps the host activity, which must also act as the balance listener. onCreateView
 * builds the helpers, picks a starting account, themes the views, sets income or expense mode from
 * a stored preference and wires each control to a dialog or action. onResume shows the keyboard
 * once and applies any category left in preferences by the categories screen. saveMovement checks
 * the fields, writes the record, shows a rating prompt when due and clears the form. The fields
 * account, sign and currentDate, plus several preference keys, carry state between these steps.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityEditCategories;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalculator;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalendar;
import mic.app.gastosdiarios_clasico.files.CapturePhotos;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentAddRecord extends Fragment {

    /**
     * Implemented by the host activity; saveMovement calls it through updateBalanceView only when
     * the device is a tablet in landscape.
     */
    public interface OnChangeBalanceListener {
        void updateBalance();
    }

    private final static String TAG = "ADD_RECORDS";
    /**
     * These two values are read from the "edit_fragment" preference and passed on as
     * "fragment_categories_list" when categories are edited.
     */
    private final static int FRAGMENT_INCOME = 0;
    private final static int FRAGMENT_EXPENSE = 1;

    private EditText editAmount, editDetail;
    Button spinnerAccount, spinnerCategory, spinnerDate, spinnerTime;
    private int typeFragment;
    /**
     * Cleared after the first showKeyboard call, so later resumes do not force the keyboard open
     * again.
     */
    private boolean isFirstOpen = true;
    /**
     * sign is "+" for income and "-" for expense, set in setTypeAdd. currentDate is kept in the
     * form functions.getDate returns and is converted only for display.
     */
    private String account, sign, currentDate;
    CapturePhotos capture;
    private Database database;
    private SetAnalytics analytics;
    CustomDialog customDialog;
    private SharedPreferences preferences;
    private Functions functions;
    private Activity activity;
    private Context context;
    public OnChangeBalanceListener balance;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement OnChangeBalanceListener, or the cast on the next lines throws a
        // ClassCastException when the fragment attaches.
        activity = (Activity) context;
        this.context = context;
        balance = (OnChangeBalanceListener) activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_records, container, false);
        // functions must exist before preferences is read, and database before getSelectedAccount,
        // which queries it.
        capture = new CapturePhotos(context, this);
        database = new Database(context);
        customDialog = new CustomDialog(context);
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
        account = getSelectedAccount();

        Theme theme = new Theme(context, rootView);
        theme.setScrollMain(R.id.scrollMain);
        TextView text01 = theme.setTextView(R.id.text01);
        theme.setTextView(R.id.text02);
        theme.setTextView(R.id.text03);
        theme.setTextView(R.id.text04);
        ImageView imageCalculator = rootView.findViewById(R.id.imageCalculator);
        ImageView imageAdd = rootView.findViewById(R.id.imageAmount);
        editAmount = theme.setEditText(R.id.editAmount);
        editDetail = theme.setEditText(R.id.editDetail);
        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = theme.setSpinner(R.id.spinnerCategory);
        spinnerDate = theme.setSpinner(R.id.spinnerDate);
        spinnerTime = theme.setSpinner(R.id.spinnerTime);
        Button buttonSave = theme.setButton(R.id.buttonSave);
        Button buttonCategories = theme.setButton(R.id.buttonCategories);
        ImageView buttonCapture = theme.setImageButton2(R.id.buttonCamera);
        ImageView buttonGallery = theme.setImageButton2(R.id.buttonGallery);

        // Outside the PRO screen mode the account row is hidden, and records go to the account
        // chosen by getSelectedAccount.
        if (!functions.isScreenPRO()) {
            View layoutAccount = rootView.findViewById(R.id.layoutAccount);
            layoutAccount.setVisibility(View.GONE);
        }

        capture.setPhotoViews(rootView);
        // setAccount also stores the name under "account_name" and resets the category selector.
        setAccount(account, database.getAccountIcon(account));
        resetSpinnerCategory();
        currentDate = functions.getDate();
        spinnerDate.setText(functions.getDateToDisplay(currentDate));
        // Sets sign, which saveMovement and showDialogCategories depend on.
        setTypeAdd(text01, imageAdd, buttonCategories);

        imageCalculator.setOnClickListener(v -> showDialogCalculator());
        spinnerCategory.setOnClickListener(v -> showDialogCategories());
        spinnerAccount.setOnClickListener(v -> showDialogAccounts());
        spinnerDate.setOnClickListener(v -> showDialogCalendar());
        spinnerTime.setOnClickListener(v -> customDialog.showDialogTime(spinnerTime));
        buttonSave.setOnClickListener(v -> saveMovement());
        buttonCategories.setOnClickListener(v -> editCategories());
        buttonCapture.setOnClickListener(v -> capture.takePhotoFromCamera());
        buttonGallery.setOnClickListener(v -> capture.takePhotoFromGallery());

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard that showKeyboard may have forced open.
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        showKeyboard();
        // Applies a category created or deleted in ActivityEditCategories while this fragment was
        // paused.
        updateCategoryNew();
        // Reset to the current time on every resume, so a time picked earlier is lost after
        // leaving the screen.
        spinnerTime.setText(functions.getTimeToDisplay(functions.getTime()));
        // Created here rather than in onCreateView, so saveMovement relies on onResume having run
        // first.
        analytics = new SetAnalytics(context);
    }

    /**
     * Resolves the "all accounts" choice to one real account. For example, if the first selected
     * account is the "all" string and the account list is ["Bank", "Cash"], "Bank" is returned. An
     * empty list falls back to the localized "cash" name.
     */
    private String getSelectedAccount() {
        String temAccount = database.getFirstSelectedAccount();

        if (temAccount.equals(context.getString(R.string.all))) {
            List<String> list = database.getListAccounts();

            if (!list.isEmpty()) {
                temAccount = list.get(0);
            } else {
                temAccount = context.getString(R.string.cash);
            }
        }

        return temAccount;
    }

    private void hideKeyboard() {
        // The window token of the amount field's root view is enough to hide the keyboard for the
        // whole window.
        View view = editAmount.getRootView();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void showKeyboard() {
        if (isFirstOpen) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }

            editAmount.requestFocus();
            isFirstOpen = false;
        }
    }

    private void setTypeAdd(TextView text, ImageView image, Button buttonCategory) {
        // Expense is the default when the preference has never been set.
        typeFragment = preferences.getInt("edit_fragment", FRAGMENT_EXPENSE);

        if (typeFragment == FRAGMENT_EXPENSE) {
            buttonCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categories_expense,
                    0, 0, 0);
            buttonCategory.setText(R.string.dialog_categories_expense);
            image.setImageResource(R.drawable.cristal_add_expense);
            text.setText(R.string.add_expense);
            sign = "-";
        } else if (typeFragment == FRAGMENT_INCOME) {
            buttonCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categories_income,
                    0, 0, 0);
            buttonCategory.setText(R.string.dialog_categories_income);
            image.setImageResource(R.drawable.cristal_add_income);
            text.setText(R.string.add_income);
            sign = "+";
        }
    }

    private void resetViews() {
        editAmount.setText("");
        editDetail.setText("");
        resetSpinnerCategory();
        editAmount.requestFocus();
        capture.clearPhotos();
    }

    void saveMovement() {
        String amount = editAmount.getText().toString();
        String category = spinnerCategory.getText().toString();
        String defaultCategory = context.getString(R.string.spinner_category);

        // Checks run in order and only the first failure is shown. "0" is an exact string match,
        // so "0.0" or "00" pass this check, while any amount with a minus sign, such as "-5", is
        // rejected.
        if (amount.isEmpty() || amount.equals("0") || amount.contains("-")) {
            customDialog.showDialog(R.string.message_attention_01, "",
                    R.layout.dialog_attention);
        } else if (category.equals(defaultCategory)) {
            // The warning text differs between income and expense mode.
            int text = sign.equals("+") ? R.string.message_attention_11 : R.string.message_attention_02;
            customDialog.showDialog(text, "",
                    R.layout.dialog_attention);
        } else if (account.isEmpty()) {
            customDialog.showDialog(R.string.message_attention_24, "",
                    R.layout.dialog_attention);
        } else if (functions.isNotValidDouble(amount)) {
            String extraMessage = context.getString(R.string.message_attention_46);
            customDialog.showDialog(R.string.message_attention_01, extraMessage,
                    R.layout.dialog_attention);
        } else {
            // The displayed time is converted to the app's stored format before the unique date
            // index is built from date and time.
            String time = functions.getTimeApp(spinnerTime.getText().toString());
            String dateIdx = database.getUniqueDateIdx(currentDate, time);

            analytics.setTracker("new_record", sign.equals("+") ? "income" : "expense");
            // Temporary photos are saved before getPhotoNames is read for the database write
            // below.
            capture.saveTempPhotos();

            // Save movement in Database
            database.writeMovement(0, spinnerAccount.getText().toString(), spinnerCategory.getText().toString(),
                    functions.getFormattedValue(amount), sign, editDetail.getText().toString(),
                    currentDate, time, dateIdx, capture.getPhotoNames(), "",
                    true, false);

            // The form is cleared only after a successful write, so a failed check keeps the
            // user's input.
            functions.toast(R.string.message_toast_01);
            updateBalanceView();
            showDialogSuggestionRateApp();
            resetViews();
        }
    }

    /**
     * On other layouts the balance is not refreshed from here.
     */
    private void updateBalanceView() {
        // Update Balance if Tablet Landscape
        if (functions.isTabletLandscape()) {
            balance.updateBalance();
        }
    }

    void editCategories() {
        // These preferences are read by ActivityEditCategories to know the account, to hide its
        // tab bar and to open the matching income or expense list.
        preferences.edit().putString("account_name", account).apply();
        preferences.edit().putBoolean("hide_tab_layout", true).apply();
        preferences.edit().putInt("fragment_categories_list", typeFragment).apply();

        startActivity(new Intent(activity, ActivityEditCategories.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Reads the category handoff keys and then clears them, so each value is applied on one resume
     * only. The value "delete_category" means the shown category was removed, so the selector is
     * reset.
     */
    private void updateCategoryNew() {
        String categoryNew = preferences.getString("new_category", "");

        if (!categoryNew.isEmpty()) {
            if (categoryNew.equals("delete_category")) {
                resetSpinnerCategory();
            } else {
                setCategory(categoryNew,
                        preferences.getInt("icon_category", R.drawable.category_empty),
                        R.color.black);
            }
        }

        // Cleared even when nothing was set, so a stale icon cannot pair with a later category.
        preferences.edit().putInt("icon_category", R.drawable.category_empty).apply();
        preferences.edit().putString("new_category", "").apply();
    }

    private void resetSpinnerCategory() {
        // saveMovement compares against this same placeholder string to detect that no category
        // was chosen.
        String text = context.getString(R.string.spinner_category);
        setCategory(text, R.drawable.category_empty, R.color.grey_600);
    }

    private void setAccount(String text, int icon) {
        // The account name is written to preferences every time, including at start-up.
        preferences.edit().putString("account_name", text).apply();

        spinnerAccount.setText(text);
        spinnerAccount.setCompoundDrawablesWithIntrinsicBounds(icon, 0,
                R.drawable.down_simple, 0);
        // The category list depends on the account, so a previously chosen category may not belong
        // to the new one.
        resetSpinnerCategory();
    }

    void showDialogCalendar() {
        // The dialog starts on currentDate and returns the chosen date through onDateSelected.
        DialogFragment dialog = DialogCalendar.newInstance(context, currentDate, this::onDateSelected);
        dialog.show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    void onDateSelected(String message) {
        // An empty result means no date was chosen, so the current date stays.
        if (!message.isEmpty()) {
            currentDate = message;
            spinnerDate.setText(functions.getDateToDisplay(message));
        }
    }

    void showDialogCalculator() {
        String amount = editAmount.getText().toString();
        // The current amount text is passed in as the calculator's starting value.
        DialogFragment dialog = DialogCalculator.newInstance(context, amount, this::onAmountCalculated);
        dialog.show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }

    void onAmountCalculated(String message) {
        // An empty result leaves the typed amount unchanged.
        if (!message.isEmpty()) {
            editAmount.setText(message);
        }
    }

    private void setCategory(String category, int icon, int color) {
        spinnerCategory.setText(category);
        spinnerCategory.setTextColor(context.getColor(color));

        // If the icon resource is missing, the text and colour set above still stay, and only the
        // drawable is skipped.
        try {
            spinnerCategory.setCompoundDrawablesWithIntrinsicBounds(icon, 0, R.drawable.down_simple, 0);
        } catch (Resources.NotFoundException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    void showDialogAccounts() {
        hideKeyboard();
        // Rows are loaded with the current account, so the adapter can mark it.
        ArrayList<ModelAccounts> listRowAccount = database.getListRowAccounts(account);

        // Choosing another account needs a license; otherwise a license prompt is shown and the
        // account stays unchanged.
        if (new PurchaseManager(context).isLicensed()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterListAccounts(context, functions.isTablet(), listRowAccount));
            listView.setOnItemClickListener((parent, view, position, id) -> onAccountSelected(listRowAccount, dialog, parent, view, position, id));
        } else {
            customDialog.showDialogLicenseRequired();
        }
    }

    void onAccountSelected(ArrayList<ModelAccounts> listRowAccount, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list given to the adapter, so it maps straight to the tapped
        // row.
        ModelAccounts row = listRowAccount.get(position);
        // The account field is updated as well as the button text, because saves and category
        // lookups read the field.
        account = row.getAccount();
        setAccount(row.getAccount(), row.getResource());
        dialog.dismiss();
    }

    void showDialogCategories() {
        hideKeyboard();

        ArrayList<ModelCategories> listRowCategory;
        String category = spinnerCategory.getText().toString();
        // Categories are filtered by the current sign and account, so income and expense lists
        // never mix.
        listRowCategory = database.getListRowCategories(category, sign, account, false);

        // With no matching categories, the user is offered to create some for this account.
        if (!listRowCategory.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterListCategories(context, functions.isTablet(),
                    listRowCategory));

            listView.setOnItemClickListener((parent, view, position, id) -> onCategorySelected(listRowCategory, dialog, parent, view, position, id));
        } else {
            customDialog.showDialogCreateCategories(account);
        }
    }

    void onCategorySelected(ArrayList<ModelCategories> listRowCategory, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        ModelCategories row = listRowCategory.get(position);
        setCategory(row.getCategory(), row.getResource(), R.color.black);
        dialog.dismiss();
    }

    private void showDialogSuggestionRateApp() {
        // Defaults give a first goal of 20 and a counter starting at 1. The counter is raised
        // after every save, income or expense, so with defaults the prompt first appears on the
        // 20th save.
        boolean askRateApp = preferences.getBoolean("ask_rate", true);
        int goalToAsk = preferences.getInt("goal_to_ask", 20);
        int countExpenses = preferences.getInt("saved_expenses", 1);

        // Declining with the checkbox or rating sets "ask_rate" to false, which stops this branch
        // for good.
        if (countExpenses >= goalToAsk && askRateApp) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_rate_app, true);
            customDialog.setTextDialog(R.id.text1);
            customDialog.setTextDialog(R.id.text2);
            ImageView imageStar01 = dialog.findViewById(R.id.imageStar01);
            ImageView imageStar02 = dialog.findViewById(R.id.imageStar02);
            ImageView imageStar03 = dialog.findViewById(R.id.imageStar03);
            ImageView imageStar04 = dialog.findViewById(R.id.imageStar04);
            ImageView imageStar05 = dialog.findViewById(R.id.imageStar05);
            startAnimation(imageStar01, imageStar02, imageStar03, imageStar04, imageStar05);
            Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
            CheckBox checkBox = customDialog.setCheckBoxDialog(R.id.checkDontShow);
            checkBox.setVisibility(View.VISIBLE);

            buttonOk.setOnClickListener(view -> {
                preferences.edit().putBoolean("ask_rate", false).apply();
                openGooglePlay();
                dialog.dismiss();
            });

            buttonCancel.setOnClickListener(view -> onRateLaterClick(goalToAsk, dialog, view));

            // Unchecking the box sets "ask_rate" back to true, so only the last state counts.
            checkBox.setOnCheckedChangeListener((compoundButton, checked) ->
                    preferences.edit().putBoolean("ask_rate", !checked).apply());
        }

        // Incremented whether or not the dialog was shown.
        countExpenses = countExpenses + 1;
        preferences.edit().putInt("saved_expenses", countExpenses).apply();
    }

    /**
     * Moves the goal 20 past the old goal, not past the current count. For example, cancelling at
     * count 20 sets the goal to 40, and the counter, now 21, reaches it 19 saves later.
     */
    public void onRateLaterClick(int goalToAsk, Dialog dialog, View view) {
        preferences.edit().putInt("goal_to_ask", goalToAsk + 20).apply();
        dialog.dismiss();
    }

    private void startAnimation(ImageView star01, ImageView star02, ImageView star03,
                                ImageView star04, ImageView star05) {
        // Each star gets its own animation resource, so the five can differ in timing or motion.
        Animation starAnimation01 = AnimationUtils.loadAnimation(context, R.anim.start_animation_01);
        Animation starAnimation02 = AnimationUtils.loadAnimation(context, R.anim.start_animation_02);
        Animation starAnimation03 = AnimationUtils.loadAnimation(context, R.anim.start_animation_03);
        Animation starAnimation04 = AnimationUtils.loadAnimation(context, R.anim.start_animation_04);
        Animation starAnimation05 = AnimationUtils.loadAnimation(context, R.anim.start_animation_05);

        star01.startAnimation(starAnimation01);
        star02.startAnimation(starAnimation02);
        star03.startAnimation(starAnimation03);
        star04.startAnimation(starAnimation04);
        star05.startAnimation(starAnimation05);
    }

    private void openGooglePlay() {
        // The market scheme opens the store app; if no activity handles it, the web store page is
        // opened instead.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://" + functions.getPackageApp())));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/" + functions.getPackageApp())));
        }
    }
}
