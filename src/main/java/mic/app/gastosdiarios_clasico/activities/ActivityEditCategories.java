/*
 * Lets the user list, add, edit, delete, re-icon and copy the rows of table_categories, filtered
 * by an account and by an income or expense tab. Two fields drive the list: getSign turns index
 * into "+" or "-", getCursor builds the query from that sign and accountName, and updateAdapter
 * hands that cursor to the list adapter after every change. Bulk selection for copy and delete
 * lives in the table's "selected" column, not in memory, so each bulk action re-reads the cursor
 * and acts on flagged rows. Single-row actions go through the pointer field, which a list click
 * sets to the row id before any dialog opens.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterEditCategories;
import mic.app.gastosdiarios_clasico.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.ItemClickSupport;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.models.Section;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityEditCategories extends Activity {

    private static final String TAG = "ICON_STORE";
    /**
     * Compared with the clicked position in onMenuItemClick, so they follow the order of the menu
     * built in showDialogMenu, where the remove-icon and change-icon entries are appended after
     * the list from functions.getListActions(false); positions 2 and 3 reach those two only when
     * that list has exactly two entries.
     */
    private static final int CATEGORY_EDIT = 0;
    private static final int CATEGORY_DELETE = 1;
    private static final int CATEGORY_ICON_REMOVE = 2;
    private static final int CATEGORY_CHANGE_ICON = 3;
    /**
     * Modes for showDialogAccounts(TextView, int): NORMAL changes the screen's account and offers
     * the all-accounts entry, while SHORT only fills a button and leaves the current account out
     * of the choices.
     */
    private static final int GET_ACCOUNT_NORMAL = 0;
    private static final int GET_ACCOUNT_SHORT = 1;
    /**
     * Values of index, saved under "fragment_categories_list" and mapped by getSign to the sign
     * column: income is "+", expense is "-".
     */
    private static final int CATEGORIES_FOR_INCOME = 0;
    private static final int CATEGORIES_FOR_EXPENSE = 1;
    private AdapterEditCategories adapter;
    private SharedPreferences preferences;
    private Functions functions;
    private CustomDialog customDialog;
    private Database database;
    private IconFactory iconFactory;
    private Theme theme;
    private PurchaseManager purchaseManager;
    private ImageButton buttonAdd, buttonCopy, buttonDelete, buttonUndo;
    private TextView textSelectIncome, textSelectExpense;
    private ImageView imageCategory;
    Button spinnerAccount;
    /**
     * accountName is the account whose categories are listed and may be the all-accounts label;
     * accountEdit is the account chosen inside the edit dialog; oldCategory keeps the name from
     * before an edit so dependent tables can be renamed; iconName is the icon the dialog or
     * gallery will store.
     */
    private String accountName, accountEdit, oldCategory, iconName;
    /**
     * pointer is the _id of the row last clicked and is read by every single-row action;
     * iconResource is the drawable shown for iconName; index is the active tab.
     */
    private int iconResource, pointer, index;
    /**
     * When true, a short click toggles the row's selected flag instead of opening the row menu.
     */
    private boolean selectMode = false;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_edit_categories);

        functions = new Functions(this);
        customDialog = new CustomDialog(this);
        database = new Database(this);
        iconFactory = new IconFactory(this);
        purchaseManager = new PurchaseManager(this);
        preferences = functions.getSharedPreferences();
        // Falls back to the database's first selected account when no account name has been saved.
        accountName = preferences.getString("account_name", database.getFirstSelectedAccount());
        // The expense tab is shown until the user has picked a tab once.
        index = preferences.getInt("fragment_categories_list", CATEGORIES_FOR_EXPENSE);

        theme = new Theme(this, findViewById(android.R.id.content));
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);
        theme.setTextView(R.id.text1);

        ImageButton buttonBack = findViewById(R.id.imageTitle);
        buttonBack.setOnClickListener(v -> onBackPressed());

        buttonAdd = theme.setImageButton(R.id.buttonAdd);
        buttonCopy = theme.setImageButton(R.id.buttonCopy);
        buttonDelete = theme.setImageButton(R.id.buttonDelete);
        buttonUndo = theme.setImageButton(R.id.buttonUndo);
        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);

        LinearLayout layoutTabs = findViewById(R.id.layoutTabs);
        layoutTabs.setBackgroundResource(theme.getCellNormalResource());

        textSelectIncome = theme.setTextView(R.id.textSelectIncome);
        textSelectExpense = theme.setTextView(R.id.textSelectExpense);
        if (preferences.getBoolean("hide_tab_layout", false)) layoutTabs.setVisibility(View.GONE);

        ListView listView = theme.setListView(R.id.listCategories);
        // The adapter gets its first cursor here, built from the accountName and index just
        // loaded.
        adapter = new AdapterEditCategories(this, getCursor(), database, iconFactory);
        listView.setAdapter(adapter);

        spinnerAccount.setText(accountName);
        // Starts outside select mode and clears any flags left in the table from an earlier visit;
        // setSelectCategories then highlights the tab, saves it and reloads the list.
        setSelectMode(false);
        unSelectAllCategories();
        setSelectCategories(index);

        buttonAdd.setOnClickListener(v -> showDialogEdit(true));
        buttonCopy.setOnClickListener(v -> showDialogCopy());
        buttonDelete.setOnClickListener(v -> showDialogDelete());
        buttonUndo.setOnClickListener(this::onCancelSelectClick);
        spinnerAccount.setOnClickListener(v -> showDialogAccounts(spinnerAccount, GET_ACCOUNT_NORMAL));
        textSelectIncome.setOnClickListener(v -> setSelectCategories(CATEGORIES_FOR_INCOME));
        textSelectExpense.setOnClickListener(v -> setSelectCategories(CATEGORIES_FOR_EXPENSE));

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The id is stored as pointer and later matched against _id in every single-row query,
            // so it has to be the row's _id.
            pointer = (int) id;
            if (selectMode) selectCategory(); else showDialogMenu(view);
        });

        // Long-click selection and the account picker exist only for licensed users; otherwise the
        // account row is hidden and the list stays on the account loaded at start.
        if (purchaseManager.isLicensed()) {
            listView.setOnItemLongClickListener((parent, view, position, id) -> {
                pointer = (int) id;
                // While the all-accounts label is shown, a long click only logs and select mode is
                // not entered.
                if (accountName.equals(getString(R.string.account_all))) {
                    Log.e(TAG, "Selection is not possible!");
                } else {
                    setSelectMode(true);
                    selectCategory();
                }
                return true;
            });
        } else {
            findViewById(R.id.layoutAccount).setVisibility(View.GONE);
        }

        Button buttonIconPack = theme.setButton(R.id.buttonIconStore);
        buttonIconPack.setOnClickListener(this::onIconStoreClick);
    }

    /**
     * Leaves select mode and resets the selected flags, so the next bulk action starts from an
     * empty selection.
     */
    void onCancelSelectClick(View v) {
        setSelectMode(false);
        unSelectAllCategories();
    }

    void onIconStoreClick(View v) {
        Intent intent = new Intent(this, ActivityStore.class);
        startActivity(intent);
        overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses go through onBackPressed so the exit animation is applied.
        if (keyCode == KeyEvent.KEYCODE_BACK) onBackPressed();
        return false;
    }

    /**
     * getSelectedItems both joins the flagged names and shows the nothing-selected notice, so the
     * paste dialog is built only when at least one row is flagged.
     */
    void showDialogCopy() {
        String items = getSelectedItems();
        if (!items.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_paste, true);
            Button buttonTarget = customDialog.setSpinnerDialog(R.id.buttonTarget);
            TextView textBody = customDialog.setTextDialog(R.id.textBody);
            View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
            View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
            customDialog.setTextDialog(R.id.text1);

            textBody.setText(items);
            // The target picker uses SHORT mode, so the account being copied from is not offered
            // as a target.
            buttonTarget.setOnClickListener(view -> showDialogAccounts(buttonTarget, GET_ACCOUNT_SHORT));
            buttonOk.setOnClickListener(view -> onCopyConfirmClick(buttonTarget, dialog, view));
            buttonCancel.setOnClickListener(view -> dialog.dismiss());
        }
    }

    /**
     * If the button still shows the spinner placeholder text, no target was picked: an attention
     * dialog appears and the paste dialog stays open.
     */
    void onCopyConfirmClick(Button buttonTarget, Dialog dialog, View view) {
        String account = buttonTarget.getText().toString();
        if (account.equals(getString(R.string.spinner_text))) {
            customDialog.showDialog(R.string.message_attention_17, "", R.layout.dialog_attention);
        } else {
            copyItems(account);
            dialog.dismiss();
        }
    }

    /**
     * Walks the current list and writes a new row with id 0 into the target account for each
     * flagged category the target lacks. Example: Food and Rent flagged, Food already in the
     * target, writes only Rent and counts 1. An empty list shows a notice instead. Afterwards the
     * screen switches to the target account so the result is visible.
     */
    private void copyItems(String accountTarget) {
        Cursor cursor = getCursor();
        int items = 0;
        if (cursor.moveToFirst()) {
            do {
                String category = database.getString(cursor, "category");
                String icon = database.getString(cursor, "icon");
                String sign = database.getString(cursor, "sign");

                // The duplicate check uses the active tab's sign while the new row takes the
                // source row's sign; getCursor only returns rows of the active sign, so the two
                // agree.
                if (database.getBoolean(cursor, "selected") && !database.existCategory(category, accountTarget, getSign())) {
                    items++;
                    database.writeCategory(0, accountTarget, category, icon, sign, false);
                }
            } while (cursor.moveToNext());
        } else {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
        cursor.close();

        accountName = accountTarget;
        spinnerAccount.setText(accountName);
        // Flags are cleared before leaving select mode and reloading, so no row stays marked on
        // the target account's list.
        unSelectAllCategories();
        setSelectMode(false);
        updateAdapter();
        if (items > 0) functions.toast(R.string.message_toast_01);
    }

    /**
     * Same gate as showDialogCopy: the confirm dialog opens only when getSelectedItems found
     * flagged rows, and it lists their names under the question.
     */
    void showDialogDelete() {
        String items = getSelectedItems();
        if (!items.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
            TextView textBody = customDialog.setTextDialog(R.id.textBody);
            View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
            View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

            textBody.setText(getString(R.string.message_question_11 ) + " \n \n" + items);
            buttonOk.setOnClickListener(view -> onDeleteItemsConfirmClick(dialog, view));
            buttonCancel.setOnClickListener(view -> dialog.dismiss());
        }
    }

    void onDeleteItemsConfirmClick(Dialog dialog, View view) {
        deleteItems();
        dialog.dismiss();
    }

    /**
     * Deletes each flagged row of the current list by its _id and counts them for the toast; an
     * empty list shows the attention dialog instead.
     */
    private void deleteItems() {
        Cursor cursor = getCursor();
        int items = 0;
        if (cursor.moveToFirst()) {
            do {
                int id = database.getInteger(cursor, "_id");
                if (database.getBoolean(cursor, "selected")) {
                    items = items + 1;
                    database.delete("table_categories", "_id='" + id + "'");
                }
            } while (cursor.moveToNext());
        } else {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
        cursor.close();

        // The flagged rows are gone, so only the mode is reset before the list reloads.
        setSelectMode(false);
        updateAdapter();
        if (items > 0) functions.toast(R.string.message_toast_02);
    }

    /**
     * Joins the names of flagged rows in list order with ", ", so Food and Rent give "Food, Rent".
     * With nothing flagged it shows the attention dialog itself and returns an empty string, which
     * callers test before opening their own dialog.
     */
    private String getSelectedItems() {
        int select = 0;
        String result = "";
        StringBuilder buffer = new StringBuilder();
        Cursor cursor = getCursor();
        if (cursor.moveToFirst()) {
            do {
                if (database.getBoolean(cursor, "selected")) {
                    select++;
                    buffer.append(database.getString(cursor, "category")).append(", ");
                }
            } while (cursor.moveToNext());
            cursor.moveToFirst();
        }
        cursor.close();
        if (select == 0) customDialog.showDialog(R.string.message_attention_30, "", R.layout.dialog_attention);
        else if (select > 0) result = buffer.substring(0, buffer.length() - 2);
        return result;
    }

    /**
     * Builds the per-row menu; the clicked row's view is kept so a later delete can animate it.
     */
    private void showDialogMenu(View view) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<ModelImageText> modelImageText = functions.getListActions(false);
        modelImageText.add(new ModelImageText(getString(R.string.remove_icon), R.drawable.option_remove_icon));
        modelImageText.add(new ModelImageText(getString(R.string.change_icon), R.drawable.option_change_icon));

        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterImageText adapter = new AdapterImageText(this, functions.isTablet(), modelImageText, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view1, position, id) -> onMenuItemClick(view, dialog, adapterView, view1, position, id));
    }

    /**
     * The clicked position is matched against the CATEGORY_ constants, and any other position just
     * closes the menu. Every branch acts on the row in pointer, and the menu is dismissed after
     * the chosen dialog or gallery has been opened.
     */
    void onMenuItemClick(View view, Dialog dialog, AdapterView<?> adapterView, View view1, int position, long id) {
        switch (position) {
            case CATEGORY_EDIT:
                showDialogEdit(false);
                break;
            case CATEGORY_DELETE:
                showDialogDelete(view);
                break;
            case CATEGORY_ICON_REMOVE:
                showDialogRemoveIcon();
                break;
            case CATEGORY_CHANGE_ICON:
                showGalleryIcons(false);
                break;
        }
        dialog.dismiss();
    }

    private void showDialogRemoveIcon() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_06);
        buttonOk.setOnClickListener(view -> onRemoveIconConfirmClick(dialog, view));
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    void onRemoveIconConfirmClick(Dialog dialog, View view) {
        remove();
        dialog.dismiss();
    }

    /**
     * Writes the "empty_image" marker into the icon column of the row in pointer; showDialogEdit
     * treats that marker as a row with no icon.
     */
    private void remove() {
        database.update("table_categories", "icon", "empty_image", "_id='" + pointer + "'");
        functions.toast(R.string.message_toast_01);
        updateAdapter();
    }

    /**
     * Confirms deleting only the row in pointer; view is that row in the list, passed on for the
     * delete animation.
     */
    private void showDialogDelete(View view) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_01);
        buttonOk.setOnClickListener(v -> onDeleteConfirmClick(dialog, view, v));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    void onDeleteConfirmClick(Dialog dialog, View view, View v) {
        dialog.dismiss();
        delete(view);
    }

    /**
     * Stores "delete_category" under "new_category", deletes the row, then plays the delete
     * animation on the row view. The reload is posted to the main looper after
     * functions.getAnimationDelay(), so the list is not refreshed while the row is still
     * animating.
     */
    private void delete(View view) {
        preferences.edit().putString("new_category", "delete_category").apply();
        database.delete("table_categories", "_id='" + pointer + "'");
        functions.toast(R.string.message_toast_02);
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.delete));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::updateAdapter, functions.getAnimationDelay());
    }

    /**
     * Shared add and edit dialog. In add mode pointer is reset to 0 and Save starts disabled until
     * the text watcher enables it; in edit mode the name, icon and account are read from the row
     * in pointer. Save checks the name, rejects duplicates, writes one row or one per account, and
     * when editing renames the category in the dependent tables.
     */
    void showDialogEdit(boolean addCategory) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_edit_category, true);
        TextView textTitle = dialog.findViewById(R.id.titleDialog);
        imageCategory = dialog.findViewById(R.id.imageCategory);
        EditText editCategory = dialog.findViewById(R.id.editCategory);
        // This local button hides the screen's spinnerAccount field; its picker is the
        // one-argument showDialogAccounts, which changes accountEdit and leaves accountName alone.
        Button spinnerAccount = customDialog.setSpinnerDialog(R.id.spinnerAccount);
        if (!purchaseManager.isLicensed()) spinnerAccount.setVisibility(View.GONE);
        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        if (addCategory) {
            // New rows are written with id 0, as in copyItems and addCategoryAllAccounts.
            pointer = 0;
            iconName = "empty_image";
            iconResource = R.drawable.category_empty;
            editCategory.setText("");
            accountEdit = accountName;
            buttonSave.setEnabled(false);
            textTitle.setText(R.string.category_new);
        } else {
            // getCategory also filters on the active sign, so each of these reads returns "" if
            // the row's sign differs from the tab.
            oldCategory = getCategory(pointer, "category");
            iconName = getCategory(pointer, "icon");
            // A row with no icon shows the empty picture but iconName becomes symbol_10, so saving
            // without picking an icon stores symbol_10 instead of empty_image.
            if (iconName.equals("empty_image")) {
                iconName = "symbol_10";
                iconResource = R.drawable.category_empty;
            } else {
                iconResource = iconFactory.getCategoryResource(iconName);
            }
            editCategory.setText(oldCategory);
            accountEdit = getCategory(pointer, "account");
            textTitle.setText(R.string.category_edit);
        }
        imageCategory.setImageResource(iconResource);
        spinnerAccount.setText(accountEdit);

        editCategory.addTextChangedListener(functions.getWatcher(editCategory, buttonSave));
        imageCategory.setOnClickListener(view1 -> showGalleryIcons(true));
        spinnerAccount.setOnClickListener(view1 -> showDialogAccounts(spinnerAccount));
        buttonSave.setOnClickListener(view1 -> {
            // Only trailing spaces are trimmed; a leading space makes the first letter " ", and
            // the save is refused below.
            String category = functions.trimEnd(editCategory.getText().toString());
            boolean allAccountsSelected = accountEdit.equals(getString(R.string.account_all));
            String firstLetter = "";
            if (!category.isEmpty()) firstLetter = category.substring(0, 1);

            if (firstLetter.equals(" ")) {
                customDialog.showDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
                return;
            }

            // Category names are pasted inside single quotes in the where clauses of updateRecords,
            // so a quote in the name is refused before anything is written.
            if (category.contains("'")) {
                customDialog.showDialog(R.string.message_attention_19, "", R.layout.dialog_attention);
                return;
            }

            if (addCategory) {
                if (database.existCategory(category, accountEdit, getSign())) {
                    customDialog.showDialog(R.string.message_exist_category, "", R.layout.dialog_attention);
                    return;
                }
            } else {
                // When editing, the row's own id is passed so that saving it under its unchanged
                // name is not reported as a duplicate; a new name for all accounts is checked in
                // each account.
                boolean exists = database.existCategory(category, accountEdit, getSign(), pointer);
                if (allAccountsSelected && !category.equals(oldCategory)) {
                    for (String account : database.getListAccounts()) exists |= database.existCategory(category, account, getSign());
                }
                if (exists) {
                    customDialog.showDialog(R.string.message_exist_category, "", R.layout.dialog_attention);
                    return;
                }
            }

            // For all accounts the category is added to each account that lacks it; for one
            // account a single row is written, and its name and icon resource are saved in
            // preferences.
            if (addCategory) {
                if (allAccountsSelected) {
                    addCategoryAllAccounts(category, iconName);
                } else {
                    database.writeCategory(pointer, accountEdit, category, iconName, getSign(), false);
                    preferences.edit().putString("new_category", category).apply();
                    preferences.edit().putInt("icon_category", iconResource).apply();
                }
            } else {
                // The account is read before writeCategory can move the row to accountEdit, so
                // dependent records are renamed in the account the category belonged to; with the
                // all-accounts label updateRecords adds no account filter.
                String recordsAccount = allAccountsSelected ? accountEdit : getCategory(pointer, "account");
                if (allAccountsSelected) {
                    // For all accounts the rename is done by old name through updateCategories,
                    // not by the row in pointer.
                    database.updateCategories(oldCategory, category, iconName);
                } else {
                    database.writeCategory(pointer, accountEdit, category, iconName, getSign(), false);
                }
                updateRecords(oldCategory, category, recordsAccount);
            }

            functions.toast(R.string.message_toast_01);
            updateAdapter();
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(view1 -> dialog.dismiss());
    }

    /**
     * Goes through getListAccounts and writes the category with the active sign only where
     * existCategory reports it missing, so accounts that already have it are skipped.
     */
    private void addCategoryAllAccounts(String category, String icon) {
        ArrayList<String> accounts = database.getListAccounts();
        for (String account : accounts) {
            if (!database.existCategory(category, account, getSign())) database.writeCategory(0, account, category, icon, getSign(), false);
        }
    }

    /**
     * Shows the purchased icon packs followed by a free-pack section in a five-column grid.
     * forPreview decides where the picked icon goes: into the open edit dialog's preview, or
     * straight into the row in pointer.
     */
    void showGalleryIcons(boolean forPreview) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_gallery, true);
        List<Section> packs = iconFactory.getSectionsFromPurchasedPacks();
        packs.add(new Section(getString(R.string.pack_free), iconFactory.getListCategoryModel()));
        RecyclerView recyclerView = customDialog.setRecyclerViewDialog(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setHasFixedSize(true);
        AdapterGallerySectioned adapter = new AdapterGallerySectioned(this, packs, recyclerView);
        recyclerView.setAdapter(adapter);
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView1, position, view) -> onGalleryIconClick(adapter, forPreview, dialog, recyclerView1, position, view));
    }

    /**
     * iconName and iconResource are set in both cases, so a later Save in the edit dialog writes
     * the icon picked here; in preview mode nothing reaches the table until that Save.
     */
    void onGalleryIconClick(AdapterGallerySectioned adapter, boolean forPreview, Dialog dialog, RecyclerView recyclerView, int position, View view) {
        ModelIcon modelIcon = adapter.getItem(position);
        iconName = modelIcon.getName();
        iconResource = modelIcon.getResource();
        if (forPreview) {
            imageCategory.setImageResource(iconResource);
        } else {
            database.update("table_categories", "icon", iconName, "_id='" + pointer + "'");
            updateAdapter();
        }
        dialog.dismiss();
    }

    /**
     * Account picker for the edit dialog. It is seeded with accountEdit and appends the
     * all-accounts entry, flagged when it is the current choice; a pick updates only accountEdit
     * and the button.
     */
    void showDialogAccounts(TextView view) {
        List<ModelAccounts> accounts = database.getListRowAccounts(accountEdit);
        String accountAll = getString(R.string.account_all);
        boolean isAllAccounts = accountEdit.equals(accountAll);
        accounts.add(new ModelAccounts(accountAll, R.drawable.acc_cards, isAllAccounts));

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterListAccounts adapter = new AdapterListAccounts(this, functions.isTablet(), accounts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> onEditAccountSelected(accounts, view, dialog, parent, view1, position, id));
    }

    void onEditAccountSelected(List<ModelAccounts> accounts, TextView view, Dialog dialog, AdapterView<?> parent, View view1, int position, long id) {
        accountEdit = accounts.get(position).getAccount();
        view.setText(accountEdit);
        dialog.dismiss();
    }

    /**
     * Account picker for the main screen and the copy dialog, seeded with accountName. NORMAL
     * appends an unflagged all-accounts entry and, on a pick, switches accountName and reloads the
     * list. SHORT removes accountName from the choices and only writes the pick on the button,
     * where onCopyConfirmClick reads it.
     */
    void showDialogAccounts(TextView view, int type) {
        List<ModelAccounts> accounts = database.getListRowAccounts(accountName);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        if (type == GET_ACCOUNT_NORMAL) accounts.add(new ModelAccounts(getString(R.string.account_all), R.drawable.acc_cards, false));
        if (type == GET_ACCOUNT_SHORT) {
            int position = search(accounts);
            if (position > -1) accounts.remove(position);
        }

        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterListAccounts adapter = new AdapterListAccounts(this, functions.isTablet(), accounts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            ModelAccounts account = accounts.get(position);
            if (type == GET_ACCOUNT_NORMAL) {
                accountName = account.getAccount();
                view.setText(accountName);
                updateAdapter();
            } else {
                view.setText(account.getAccount());
            }
            dialog.dismiss();
        });
    }

    /**
     * Returns the position of the first entry whose name equals accountName, or -1 when the list
     * is empty or nothing matches.
     */
    private int search(List<ModelAccounts> accounts) {
        if (!accounts.isEmpty()) {
            for (int counter = 0; counter < accounts.size(); counter++) {
                ModelAccounts account = accounts.get(counter);
                if (accountName.equals(account.getAccount())) {
                    return counter;
                }
            }
        }
        return -1;
    }

    /**
     * Toggles the selected flag of the row in pointer and reloads the list so the mark shows; if
     * no row has that id, nothing changes.
     */
    private void selectCategory() {
        Cursor cursor = database.getCursorWhere("table_categories", "*", "_id='" + pointer + "'", "");
        if (cursor.moveToFirst()) {
            int id = database.getInteger(cursor, "_id");
            if (database.getBoolean(cursor, "selected")) {
                database.unSelectCategory(id);
            } else {
                database.selectCategory(id);
            }
            updateAdapter();
        }
        cursor.close();
    }

    /**
     * Tells the adapter whether all accounts are listed before handing it a fresh cursor for the
     * current account and tab; called after each change so the list matches the table.
     */
    void updateAdapter() {
        boolean isAllAccounts = accountName.equals(getString(R.string.account_all));
        adapter.setAllAccounts(isAllAccounts);
        adapter.changeCursor(getCursor());
    }

    /**
     * Highlights the chosen tab, clears the other, saves the choice and reloads, because getSign
     * and so the cursor depend on index.
     */
    void setSelectCategories(int index) {
        this.index = index;
        if (this.index == CATEGORIES_FOR_INCOME) {
            textSelectIncome.setBackgroundResource(theme.getCellSundayResource());
            textSelectExpense.setBackgroundResource(0);
        }
        if (this.index == CATEGORIES_FOR_EXPENSE) {
            textSelectExpense.setBackgroundResource(theme.getCellSundayResource());
            textSelectIncome.setBackgroundResource(0);
        }
        preferences.edit().putInt("fragment_categories_list", this.index).apply();
        updateAdapter();
    }

    /**
     * Select mode hides the add button, shows delete and undo, and disables the account picker so
     * the list cannot change under the selection; copy is shown only when functions.isScreenPRO()
     * is true.
     */
    private void setSelectMode(boolean mode) {
        selectMode = mode;
        if (selectMode) {
            buttonAdd.setVisibility(View.GONE);
            if (functions.isScreenPRO()) buttonCopy.setVisibility(View.VISIBLE);
            buttonDelete.setVisibility(View.VISIBLE);
            buttonUndo.setVisibility(View.VISIBLE);
            spinnerAccount.setEnabled(false);
        } else {
            buttonAdd.setVisibility(View.VISIBLE);
            buttonCopy.setVisibility(View.GONE);
            buttonDelete.setVisibility(View.GONE);
            buttonUndo.setVisibility(View.GONE);
            spinnerAccount.setEnabled(true);
        }
    }

    private void unSelectAllCategories() {
        // Called with an empty where clause rather than a filter on account or sign, then the list
        // is reloaded.
        database.update("table_categories", "selected", "0", "");
        updateAdapter();
    }

    /**
     * Renames oldName to newName in the movements, budgets, automatics and records tables. For one
     * account the filter adds the account, so renaming Food to Groceries in Cash matches
     * category='Food' AND account='Cash'; with the all-accounts label no account filter is added.
     */
    private void updateRecords(String oldName, String newName, String account) {
        String where = "";
        if (!account.equals(getString(R.string.account_all))) where = " AND account='" + account + "'";
        database.update("table_movements", "category", newName, "category='" + oldName + "'" + where);
        database.update("table_budgets", "category", newName, "category='" + oldName + "'" + where);
        database.update("table_automatics", "category", newName, "category='" + oldName + "'" + where);
        database.update("table_records", "category", newName, "category='" + oldName + "'" + where);
    }

    /**
     * Returns the requested column of the row with this id and the active sign, or "" when no such
     * row exists.
     */
    private String getCategory(int id, String output) {
        String command = "_id='" + id + "' AND sign='" + getSign() + "'";
        Cursor cursor = database.getCursorWhere("table_categories", output, command, "");
        String result = "";
        if (cursor.moveToFirst()) result = cursor.getString(0);
        cursor.close();
        return result;
    }

    private String getSign() {
        if (index == CATEGORIES_FOR_INCOME) return "+";
        else return "-";
    }

    /**
     * Rows of the active sign, ordered by category and then account, limited to accountName unless
     * it is the all-accounts label. The methods that walk the cursor close it themselves; the
     * cursor built in updateAdapter goes to the adapter.
     */
    private Cursor getCursor() {
        String order = "category, account";
        String command = "sign='" + getSign() + "'";
        Cursor cursor;
        if (accountName.equals(getString(R.string.account_all))) {
            cursor = database.getCursorWhere("table_categories", "*", command, order);
        } else {
            command = "account='" + accountName + "' AND " + command;
            cursor = database.getCursorWhere("table_categories", "*", command, order);
        }
        return cursor;
    }

}
