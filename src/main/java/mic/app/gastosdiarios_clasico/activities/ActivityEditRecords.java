/*
 * Loads one row of table_movements, chosen by the "id" intent extra, into the amount, account,
 * category, detail, date, time and photo views, and writes the edited values back on save.
 * onCreate wires the views and listeners, then calls updateView, which copies the row into fields
 * (sign, date, dateIdx, isoCode, isTransfer, isConfirmed). The picker dialogs and saveMovement
 * read those fields later. With the "copy_record" extra, id is reset to 0 before writeMovement
 * gets it. Transfers lock the account, category and date pickers, hide photos and save through
 * updateTransfer. The chosen account is mirrored into the preference "account_name".
 */
package mic.app.gastosdiarios_clasico.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.ads.BannerManager;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalculator;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalendar;
import mic.app.gastosdiarios_clasico.files.CapturePhotos;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelPhoto;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityEditRecords extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_EDIT_RECORDS";
    private EditText editAmount, editDetail;
    private ImageView imageAmount;
    private RelativeLayout relativeLayoutPhotos;
    Button spinnerCategory, spinnerAccount, spinnerDate, spinnerTime, buttonCategories;
    /**
     * Both are read from the loaded row; isTransfer picks the save path in saveMovement and locks
     * pickers in updateView.
     */
    private boolean isTransfer, isConfirmed;
    private TextView textAdd;
    /**
     * Row id from the intent; set to 0 when copying, and passed as an int to writeMovement.
     */
    private long id;
    /**
     * Filled by updateView; sign is "+" for income and anything else means expense, and dateIdx
     * and isoCode are used only when saving a transfer.
     */
    private String account, category, sign, detail, date, isoCode, dateIdx;
    private Database database;
    private Functions functions;
    CustomDialog customDialog;
    private BannerManager bannerManager;
    private SharedPreferences preferences;
    CapturePhotos capture;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_records);
        capture = new CapturePhotos(this, this);
        database = new Database(this);
        customDialog = new CustomDialog(this);
        functions = new Functions(this);
        // Provisional account for a new screen; updateView overwrites it when the row is found.
        account = getSelectedAccount();
        preferences = functions.getSharedPreferences();
        View view = findViewById(android.R.id.content);
        Theme theme = new Theme(this, view);

        // General
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);
        relativeLayoutPhotos = findViewById(R.id.relativeLayoutPhotos);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setScrollMain(R.id.scrollMain);
        textAdd = theme.setTextView(R.id.text01);
        theme.setTextView(R.id.text02);
        theme.setTextView(R.id.text03);
        theme.setTextView(R.id.text04);
        FrameLayout frameLayoutBanner = findViewById(R.id.layoutBanner);
        frameLayoutBanner.setBackgroundResource(theme.getBackgroundColor());
        frameLayoutBanner.setVisibility(View.GONE);

        // Views
        ImageView imageCalculator = findViewById(R.id.imageCalculator);
        imageAmount = findViewById(R.id.imageAmount);
        imageAmount.setImageResource(R.drawable.cristal_add_expense);
        editAmount = theme.setEditText(R.id.editAmount);
        editDetail = theme.setEditText(R.id.editDetail);
        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = theme.setSpinner(R.id.spinnerCategory);
        spinnerDate = theme.setSpinner(R.id.spinnerDate);
        spinnerTime = theme.setSpinner(R.id.spinnerTime);
        capture.setPhotoViews(view);

        // Buttons and Spinners
        ImageButton buttonCamera = theme.setImageButton(R.id.buttonCamera);
        ImageButton buttonGallery = theme.setImageButton(R.id.buttonGallery);
        ImageButton buttonClose = findViewById(R.id.imageTitle);
        buttonCategories = theme.setButton(R.id.buttonCategories);
        Button buttonSave = theme.setButton(R.id.buttonSave);

        // Events
        buttonCamera.setOnClickListener(v -> capture.takePhotoFromCamera());
        buttonGallery.setOnClickListener(v -> capture.takePhotoFromGallery());
        buttonClose.setOnClickListener(v -> closeActivity());
        imageCalculator.setOnClickListener(v -> showDialogCalculator());
        spinnerCategory.setOnClickListener(v -> showDialogCategories());
        spinnerAccount.setOnClickListener(v -> showDialogAccounts());
        spinnerDate.setOnClickListener(v -> showDialogCalendar());
        // The time picker writes straight into the button text, which saveMovement later converts
        // with getTimeApp.
        spinnerTime.setOnClickListener(v -> customDialog.showDialogTime(spinnerTime));
        buttonCategories.setOnClickListener(v -> editCategories());
        buttonSave.setOnClickListener(v -> saveMovement());

        // AdMob
        bannerManager = new BannerManager(this);
        bannerManager.initializeAdMob();
        bannerManager.setBanner(R.string.id_admob_banner_edit);

        // View
        updateView();
    }

    // get the first selected account, or a default one when all accounts are selected
    private String getSelectedAccount() {
        // If the stored selection equals the "all" string, the first listed account is used; with
        // no accounts the "cash" string is used.
        String firstAccount = database.getFirstSelectedAccount();
        if (firstAccount.equals(getString(R.string.all))) {
            List<String> listAccounts = database.getListAccounts();
            if (!listAccounts.isEmpty()) {
                firstAccount = listAccounts.get(0);
            } else {
                firstAccount = getString(R.string.cash);
            }
        }
        return firstAccount;
    }

    // get saved photos from the movement
    private List<ModelPhoto> getPhotos(Cursor cursor) {
        // The picture column holds one string that stringToList splits; each entry becomes one
        // ModelPhoto.
        List<String> listPhotos = functions.stringToList(database.getString(cursor, "picture"));
        List<ModelPhoto> photos = new ArrayList<>();
        for (String picture : listPhotos) {
            photos.add(new ModelPhoto(picture));
        }
        return photos;
    }

    // click on the Categories button
    void editCategories() {
        // The account and the hide_tab_layout flag are stored before the categories screen starts,
        // so they are in place when it opens.
        preferences.edit().putString("account_name", account).apply();
        preferences.edit().putBoolean("hide_tab_layout", true).apply();
        startActivity(new Intent(this, ActivityEditCategories.class));
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    // actions when the result back from called Activity (1001 = camera, 1002 = gallery)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult()");
        // Cancelled results are ignored; the gallery branch needs the Uri carried in data.
        if (resultCode != RESULT_OK) return;
        if (requestCode == CapturePhotos.REQUEST_CAMERA) {
            capture.savePhotoFromCamera();
        } else if (requestCode == CapturePhotos.REQUEST_GALLERY) {
            capture.savePhotoFromGallery(data.getData());
        }
    }

    // result of the Camera permission request (1003)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "requestCode: " + requestCode);
        if (requestCode == CapturePhotos.REQUEST_PERMISSION_CAMERA) {
            // show the permission dialog if the Camera permission was denied
            if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                customDialog.showDialogPermission(CustomDialog.PERMISSION_CAMERA);
            } else {
                capture.dispatchIntentCamera();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // update spinner for Categories after choosing an item from the dialog
    void setSpinnerCategory(List list, Dialog dialog, int position) {
        // position comes from the ListView click and indexes the same list that fed the adapter.
        ModelCategories selectedCategory = (ModelCategories) list.get(position);
        setCategory(selectedCategory.getCategory(), selectedCategory.getResource(), R.color.black);
        dialog.dismiss();
    }

    // update spinner for Accounts after choosing an item from the dialog
    void setSpinnerAccount(List list, Dialog dialog, int position) {
        ModelAccounts selectedAccount = (ModelAccounts) list.get(position);
        // Updating the field makes later category lists and the save use the new account;
        // setAccount also clears the category.
        account = selectedAccount.getAccount();
        setAccount(selectedAccount.getAccount(), selectedAccount.getResource());
        dialog.dismiss();
    }

    // reset spinner when account is changed
    private void resetSpinnerCategory() {
        // The placeholder text equals R.string.spinner_category, which saveMovement rejects as "no
        // category chosen".
        setCategory(getString(R.string.spinner_category), R.drawable.category_empty, R.color.grey_600);
    }

    // open DialogAccounts
    void showDialogAccounts() {
        // The list is built before the license check; without a license only the license dialog is
        // shown.
        ArrayList<ModelAccounts> list = database.getListRowAccounts(account);
        PurchaseManager purchase = new PurchaseManager(this);
        // validate purchase
        if (purchase.isLicensed()) {
            Dialog dialogListView = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            AdapterListAccounts adapter = new AdapterListAccounts(this, functions.isTablet(), list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, v, position, itemId) ->
                    setSpinnerAccount(list, dialogListView, position));
        } else {
            // open CustomDialog when is not licensed
            customDialog.showDialogLicenseRequired();
        }
    }

    // open DialogCalculator
    void showDialogCalculator() {
        String amount = editAmount.getText().toString();
        // The current amount text is the calculator's starting value; the answer comes back
        // through handleCalculatorResult.
        DialogCalculator dialog = DialogCalculator.newInstance(this, amount, this::handleCalculatorResult);
        dialog.show(getSupportFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }

    void handleCalculatorResult(String result) {
        // An empty result leaves the amount untouched.
        if (!result.isEmpty()) {
            editAmount.setText(result);
        }
    }

    // open DialogCalendar
    void showDialogCalendar() {
        // date is kept in stored form and only converted for display, here and in
        // handleCalendarResult.
        DialogCalendar dialog = DialogCalendar.newInstance(this, date, this::handleCalendarResult);
        dialog.show(getSupportFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    void handleCalendarResult(String dateResult) {
        if (!dateResult.isEmpty()) {
            date = dateResult;
            spinnerDate.setText(functions.getDateToDisplay(date));
        }
    }

    // open DialogCategories
    void showDialogCategories() {
        String savedCategory = spinnerCategory.getText().toString();
        // Categories are filtered by the current text, sign and account; an empty result offers to
        // create categories for this account instead.
        ArrayList<ModelCategories> list = database.getListRowCategories(savedCategory, sign, account, false);
        if (!list.isEmpty()) {
            Dialog dialogListView = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            AdapterListCategories adapter = new AdapterListCategories(this, functions.isTablet(), list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, v, position, itemId) ->
                    setSpinnerCategory(list, dialogListView, position));
        } else {
            customDialog.showDialogCreateCategories(account);
        }
    }

    // open DialogError if record id does not exist in the database
    @SuppressLint("SetTextI18n")
    private void showDialogError() {
        // Its only button closes both the dialog and the activity, since there is no row to edit.
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention, true);
        TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
        textLine1.setText(R.string.message_error_try_again);
        textLine2.setText("id = " + id);
        Button buttonYes = customDialog.setButtonDialog(R.id.buttonOk);
        buttonYes.setText(R.string.button_close);
        buttonYes.setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });
    }

    // open DialogMessage when click on button for editing/deleting transfer
    void showDialogMessage() {
        String message = getString(R.string.message_transfer_02);
        customDialog.showDialog(R.string.message_transfer_01, message, R.layout.dialog_attention);
    }

    // update view with table row values from clicked item
    private void updateView() {
        Intent intent = getIntent();
        boolean isCopy = intent.getBooleanExtra("copy_record", false);
        // A missing extra gives 0, which fails the id > 0 test below and leads to the error
        // dialog.
        id = intent.getLongExtra("id", 0);
        Cursor cursor = database.getCursor("SELECT * FROM table_movements WHERE _id = '" + id + "'");
        Log.i(TAG, "id: " + id);
        if (id > 0 && cursor.moveToFirst()) {
            Currency currency = new Currency(this);
            Log.i(TAG, "sql: SELECT * FROM table_movements WHERE _id = '" + id + "'");

            // variables
            category = database.getString(cursor, "category");
            account = database.getString(cursor, "account");
            double amount = database.getDouble(cursor, "amount");
            sign = database.getString(cursor, "sign");
            detail = database.getString(cursor, "detail");
            date = database.getString(cursor, "date");
            String time = database.getString(cursor, "time");
            isoCode = database.getString(cursor, "iso_code");
            dateIdx = database.getString(cursor, "date_idx");
            isTransfer = database.getBoolean(cursor, "transfer");
            isConfirmed = database.getBoolean(cursor, "confirmed");

            int imageAccount = database.getAccountIcon(account);
            int imageCategory = database.getCategoryIcon(category, sign, account, isTransfer);

            // get saved photos
            capture.setPhotos(getPhotos(cursor));
            capture.loadPhotos();

            // set copy title (different to editing)
            if (isCopy) {
                // Resetting id makes saveMovement pass 0 to writeMovement instead of the original
                // row's id.
                id = 0;
                TextView textTitle = findViewById(R.id.textTitle);
                int resource = sign.equals("+") ? R.string.dialog_copy_income : R.string.dialog_copy_expense;
                textTitle.setText(resource);
            }

            // when is transfer block editing, spinners, etc
            if (isTransfer) {
                relativeLayoutPhotos.setVisibility(View.GONE);
                // These replace the listeners set in onCreate; time, amount and detail stay
                // editable for a transfer.
                spinnerCategory.setOnClickListener(v -> showDialogMessage());
                spinnerAccount.setOnClickListener(v -> showDialogMessage());
                spinnerDate.setOnClickListener(v -> showDialogMessage());
            }

            // set values to the views
            setAccount(account, imageAccount);
            setCategory(category, imageCategory, R.color.black);
            // Chooses income or expense texts, icons and the categories tab from the row's sign.
            setTypeAdd(sign, textAdd, imageAmount, buttonCategories);
            // The stored double is shown through Currency.roundDouble, not as raw text.
            editAmount.setText(currency.roundDouble(amount));
            spinnerAccount.setText(account);
            spinnerCategory.setText(category);
            editDetail.setText(detail);
            spinnerDate.setText(functions.getDateToDisplay(date));
            spinnerTime.setText(functions.getTimeToDisplay(time));
        } else {
            showDialogError();
        }
    }

    // specify Account and Icon to Spinners
    private void setAccount(String item, int image) {
        // Every account change, from the row or the picker, is persisted for the categories
        // screen.
        preferences.edit().putString("account_name", item).apply();
        spinnerAccount.setText(item);
        spinnerAccount.setCompoundDrawablesWithIntrinsicBounds(image, 0, R.drawable.down_simple, 0);
        resetSpinnerCategory();
    }

    // specify Category and Icon to Spinners
    private void setCategory(String item, int image, int color) {
        spinnerCategory.setText(item);
        spinnerCategory.setTextColor(getColor(color));
        // A missing icon resource is only logged; the text and color set above remain.
        try {
            spinnerCategory.setCompoundDrawablesWithIntrinsicBounds(image, 0, R.drawable.down_simple, 0);
        }  catch (Resources.NotFoundException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    // set Icon, Text and Titles for Expense and Income to Views
    private void setTypeAdd(String sign, TextView text, ImageView image, Button buttonCategory) {
        // "+" selects income and writes tab 0 to fragment_categories_list; any other sign selects
        // expense and writes 1.
        if (sign.equals("+")) {
            buttonCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categories_income, 0, 0, 0);
            buttonCategory.setText(R.string.dialog_categories_income);
            image.setImageResource(R.drawable.cristal_add_income);
            text.setText(R.string.add_income);
            preferences.edit().putInt("fragment_categories_list", 0).apply();
        } else {
            buttonCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categories_expense, 0, 0, 0);
            buttonCategory.setText(R.string.dialog_categories_expense);
            image.setImageResource(R.drawable.cristal_add_expense);
            text.setText(R.string.add_expense);
            preferences.edit().putInt("fragment_categories_list", 1).apply();
        }
    }

    // save all values to the database
    void saveMovement() {
        String spinnerName = getString(R.string.spinner_category);
        String amount = editAmount.getText().toString();
        // Converts the displayed time back to the stored form before validation and saving.
        String timeApp = functions.getTimeApp(spinnerTime.getText().toString());
        account = spinnerAccount.getText().toString();
        category = spinnerCategory.getText().toString();
        detail = editDetail.getText().toString();
        boolean isSave = true;
        // validate values
        if (amount.isEmpty() || amount.equals("0") || amount.contains("-")) {
            customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
            isSave = false;
        } else if (category.equals(spinnerName)) {
            // category field is empty
            customDialog.showDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
            isSave = false;
        } else if (functions.isNotValidDouble(amount)) {
            String desc = getString(R.string.message_attention_46);
            // amount string is not correct (maybe separator)
            customDialog.showDialog(R.string.message_attention_01, desc, R.layout.dialog_attention);
            isSave = false;
        }
        // convert amount (separator from other places)
        amount = functions.getFormattedValue(amount);
        // save values or update
        if (isSave) {
            // A transfer is updated through its stored dateIdx and isoCode, leaving account,
            // category and photos alone; other rows get a fresh dateIdx from date and time.
            if (isTransfer) {
                database.updateTransfer(amount, detail, date, timeApp, dateIdx, isoCode);
                Log.i(TAG, "update transfer: " + dateIdx);
            } else {
                // This local dateIdx hides the field, which keeps the value read from the row.
                String dateIdx = database.getUniqueDateIdx(date, timeApp);
                // Temporary photos are saved before getPhotoNames, so the written names include
                // the new pictures.
                capture.saveTempPhotos();
                database.writeMovement((int) id, account, category, amount, sign, detail, date,
                        timeApp, dateIdx, capture.getPhotoNames(), "", isConfirmed, isTransfer);
            }
            // The toast and finish only happen after a write; a failed check keeps the screen
            // open.
            functions.toast(R.string.message_toast_01);
            finish();
        }
    }

    // close activity with animation
    void closeActivity() {
        // Shared by the close button and the back key, and plays the right-slide exit animation.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back or not, returns false after this check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the banner and builds a new SetAnalytics on each resume.
        bannerManager.setResume();
        new SetAnalytics(this);
    }

    @Override
    public void onPause() {
        bannerManager.setPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        bannerManager.setDestroy();
        super.onDestroy();
    }
}
