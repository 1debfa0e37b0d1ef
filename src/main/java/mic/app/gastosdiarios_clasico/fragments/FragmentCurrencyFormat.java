/*
 * Lets the user choose how money amounts are displayed and manage the currencies stored in the
 * database. Display settings are loaded from shared preferences in onCreateView and changed by
 * click handlers: grouping/decimal style, symbol side, decimal count, and whether the symbol and
 * ISO code are shown. Every change passes through updateSample, which rebuilds a preview of 6785
 * and writes all settings back at once. The currency list shares one cursor: tapping a row stores
 * its id in pointer and moves the cursor to that row, and the edit, delete and apply actions then
 * read from that row. After each database write, updateAdapter re-queries the table.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterCurrenciesCursor;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterSimpleText;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.models.ModelSimpleText;
import mic.app.gastosdiarios_clasico.utils.AddNewCurrencies;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentCurrencyFormat extends Fragment {

    /**
     * Gravity values are both the stored preference and the index into the gravities string array
     * used for the left and right labels.
     */
    private static final int GRAVITY_LEFT = 0;
    private static final int GRAVITY_RIGHT = 1;
    /**
     * These must match the order of the three options added in showDialogActions, because
     * onActionSelected switches on the tapped position.
     */
    private static final int CURRENCY_EDIT = 0;
    private static final int CURRENCY_DELETE = 1;
    private static final int CURRENCY_APPLY = 2;

    private Activity activity;
    private Context context;
    private SharedPreferences preferences;
    private Functions functions;
    private CustomDialog customDialog;
    private Database database;
    /**
     * Shared by the list adapter, the scroll helper and the row actions; its current position
     * decides which currency edit, delete and apply work on.
     */
    private Cursor cursor;
    private AdapterCurrenciesCursor adapter;
    private boolean isVisibleSymbol;
    private boolean isVisibleIsoCode;
    private TextView textFormat1;
    private TextView textFormat2;
    private TextView textLeft;
    private TextView textRight;
    private TextView textSample;
    private Button spinnerDecimals;
    private String isoCode;
    private String symbol;
    /**
     * Database id of the last tapped currency row, used as the key for delete and for editing an
     * existing currency.
     */
    private int pointer;
    private int gravity;
    /**
     * 0 means comma grouping with a point decimal, 1 the reverse; updateSelectors highlights the
     * second option for any nonzero value.
     */
    private int format;
    private int decimals;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is hosted by a context that is not an
        // Activity.
        this.activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_currency_format, container, false);

        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        preferences = functions.getSharedPreferences();
        database = new Database(context);
        Theme theme = new Theme(context, view);

        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);

        // Defaults are used the first time: no symbol, no ISO code, left side, comma-grouped
        // format and 2 decimals.
        isVisibleSymbol = preferences.getBoolean("symbol_visible", false);
        isVisibleIsoCode = preferences.getBoolean("iso_code_visible", false);
        gravity = preferences.getInt("currency_gravity", GRAVITY_LEFT);
        format = preferences.getInt("currency_format", 0);
        decimals = preferences.getInt("decimals_number", 2);

        new AddNewCurrencies(context);

        // When no currency is selected the ISO code comes back empty, and USD with "$" is set and
        // stored so the preview and list always have a selected currency.
        isoCode = database.getISOCode();
        symbol = database.getSymbol();

        if (isoCode.isEmpty()) {
            isoCode = "USD";
            symbol = "$";
            database.unSelectAllCurrencies();
            database.setISOCode(isoCode);
        }

        // textSample must be assigned before updateSample runs, since updateSample writes into it;
        // this first call also saves the just-loaded settings back to preferences.
        textSample = theme.setTextView(R.id.textSample);
        textSample.setTextColor(theme.getAccentColor());
        updateSample();

        LinearLayout layoutFormat = view.findViewById(R.id.layoutFormat);
        layoutFormat.setBackgroundResource(R.color.grey_800);

        textFormat1 = theme.setSelector(view, R.id.textFormat1);
        textFormat2 = theme.setSelector(view, R.id.textFormat2);

        LinearLayout layoutOrder = view.findViewById(R.id.layoutDirection);
        layoutOrder.setBackgroundResource(R.color.grey_800);

        textLeft = theme.setSelector(view, R.id.textLeft);
        textRight = theme.setSelector(view, R.id.textRight);

        List<String> gravities = functions.getListFromResource(R.array.gravities);
        textLeft.setText(gravities.get(GRAVITY_LEFT));
        textRight.setText(gravities.get(GRAVITY_RIGHT));

        // Runs only after all four selector views are assigned, because it sets a background on
        // each of them.
        updateSelectors();

        spinnerDecimals = theme.setSpinner(R.id.spinnerDecimals);
        spinnerDecimals.setText(String.valueOf(decimals));

        ImageView imageSwitchSymbol = view.findViewById(R.id.imageSwitchSymbol);
        ImageView imageSwitchIsoCode = view.findViewById(R.id.imageSwitchIsoCode);

        setSwitch(imageSwitchSymbol, isVisibleSymbol);
        setSwitch(imageSwitchIsoCode, isVisibleIsoCode);

        textFormat1.setOnClickListener(this::setFormatFirst);
        textFormat2.setOnClickListener(this::setFormatSecond);
        textLeft.setOnClickListener(this::setGravityLeft);
        textRight.setOnClickListener(this::setGravityRight);
        spinnerDecimals.setOnClickListener(this::onDecimalsClick);
        imageSwitchSymbol.setOnClickListener(v -> toggleSymbolSwitch(imageSwitchSymbol, v));
        imageSwitchIsoCode.setOnClickListener(v -> toggleIsoCodeSwitch(imageSwitchIsoCode, v));

        ListView listView = theme.setListView(R.id.listCurrencies);
        // The cursor is kept in a field so onDestroy can close it and the row handlers can
        // reposition it.
        cursor = getCursor();
        adapter = new AdapterCurrenciesCursor(context, cursor, database);
        listView.setAdapter(adapter);
        scrollListCurrencies(listView);
        listView.setOnItemClickListener(this::onCurrencyItemSelected);

        theme.setImageButton(R.id.buttonAddCurrency).setOnClickListener(this::onNewCurrencyClick);

        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running without onCreateView having created the cursor.
        if (cursor != null)
            cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context);
    }

    private Cursor getCursor() {
        return database.getCursorOrder("table_currencies", "*", "iso_code");
    }

    // Scroll to the selected currency once the list has been laid out
    private void scrollListCurrencies(ListView listView) {
        // The 200 ms delay gives the list time to lay out its rows before scrolling.
        new Handler(Looper.getMainLooper()).postDelayed(() -> scrollToSelected(listView), 200);
    }

    /**
     * Walks every row and scrolls to each one flagged selected, leaving the cursor past the last
     * row; row handlers therefore reposition the cursor before reading from it.
     */
    private void scrollToSelected(ListView listView) {
        if (cursor.moveToFirst()) {
            do {
                boolean selected = database.getBoolean(cursor, "selected");
                if (selected) listView.smoothScrollToPosition(cursor.getPosition());
            } while (cursor.moveToNext());
        }
    }

    /**
     * Flips the flag, redraws the switch image and refreshes the preview, which also persists the
     * new value.
     */
    void toggleSymbolSwitch(ImageView imageSwitch, View view) {
        isVisibleSymbol = !isVisibleSymbol;
        setSwitch(imageSwitch, isVisibleSymbol);
        updateSample();
    }

    void toggleIsoCodeSwitch(ImageView imageSwitch, View view) {
        isVisibleIsoCode = !isVisibleIsoCode;
        setSwitch(imageSwitch, isVisibleIsoCode);
        updateSample();
    }

    private void setSwitch(ImageView imageSwitch, boolean value) {
        int drawableId = value ? R.drawable.switch_on_small : R.drawable.switch_off_small;
        imageSwitch.setImageResource(drawableId);
    }

    /**
     * Each of these four handlers sets one setting, re-highlights the selectors, then refreshes
     * and saves the preview.
     */
    void setFormatFirst(View view) {
        format = 0;
        updateSelectors();
        updateSample();
    }

    void setFormatSecond(View view) {
        format = 1;
        updateSelectors();
        updateSample();
    }

    void setGravityLeft(View view) {
        gravity = GRAVITY_LEFT;
        updateSelectors();
        updateSample();
    }

    void setGravityRight(View view) {
        gravity = GRAVITY_RIGHT;
        updateSelectors();
        updateSample();
    }

    void onDecimalsClick(View view) {
        showDialogDecimals();
    }

    void onCurrencyItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The row id is narrowed to int for pointer, and the cursor is moved to the tapped
        // position so the action dialog's choices read this row.
        pointer = (int) id;
        cursor.moveToPosition(position);
        showDialogActions(view);
    }

    void onNewCurrencyClick(View view) {
        showDialogEdit(true);
    }

    private void applyCurrency() {
        // Reads the currency at the cursor's current row, which onCurrencyItemSelected set; the
        // global selection is cleared before the new ISO code is stored.
        isoCode = database.getString(cursor, "iso_code");
        symbol = database.getString(cursor, "symbol");
        database.unSelectAllCurrencies();
        database.setISOCode(isoCode);
        // Offers to update existing accounts to the new currency; the list and preview refresh
        // right away without waiting for the answer.
        showDialogUpdateAccounts(isoCode);
        updateAdapter();
        updateSample();
    }

    public void delete(View view) {
        // Deletes by the id kept in pointer, which onCurrencyItemSelected set from the tapped row.
        database.delete("table_currencies", "_id='" + pointer + "'");
        functions.toast(R.string.message_toast_02);
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.delete));
        // The list is re-queried only after the delete animation delay, so the row can animate out
        // before the cursor is replaced.
        new Handler(Looper.getMainLooper()).postDelayed(this::updateAdapter, functions.getAnimationDelay());
    }

    private void savePreferences() {
        // Writes all five display settings together; it is called from updateSample, so every
        // setting change is persisted immediately.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("decimals_number", decimals);
        editor.putBoolean("symbol_visible", isVisibleSymbol);
        editor.putBoolean("iso_code_visible", isVisibleIsoCode);
        editor.putInt("currency_gravity", gravity);
        editor.putInt("currency_format", format);
        editor.apply();
    }

    private void updateSample() {

        // Symbols are built from the default locale, then the grouping and decimal separators are
        // overridden by format so the preview ignores the device locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        char thousandSeparator;
        char decimalSeparator;
        String format_string;

        switch (format) {
            case 1:
                thousandSeparator = '.';
                decimalSeparator = ',';
                break;
            default:
                thousandSeparator = ',';
                decimalSeparator = '.';
                break;
        }

        // Example with decimals 2: getDecimals returns "000", giving "#,##0.000";
        // setMaximumFractionDigits(2) then lowers both minimum and maximum fraction digits to 2,
        // so 6785 prints as "6,785.00".
        format_string = "#,##0." + getDecimals(decimals);

        if (isVisibleSymbol) {

            // The ¤ in the pattern is replaced by this symbol; with gravity left and format 1 the
            // preview becomes "$ 6.785,00".
            symbols.setCurrencySymbol(symbol);

            switch (gravity) {
                case GRAVITY_RIGHT:
                    format_string = "#,##0." + getDecimals(decimals) + " ¤";
                    break;
                default:
                    format_string = "¤ #,##0." + getDecimals(decimals);
                    break;
            }
        }

        symbols.setGroupingSeparator(thousandSeparator);
        symbols.setDecimalSeparator(decimalSeparator);
        // A pattern containing ¤ uses the monetary decimal separator, so both separators are set
        // to keep the symbol and no-symbol previews consistent.
        symbols.setMonetaryDecimalSeparator(decimalSeparator);

        DecimalFormat decimalFormat = new DecimalFormat(format_string, symbols);
        // With decimals 0 the pattern is "#,##0.00", but a maximum of 0 fraction digits also drops
        // the minimum to 0, so the preview is "6,785" without a separator.
        decimalFormat.setMaximumFractionDigits(Math.max(decimals, 0));

        String sampleFormat = decimalFormat.format(6785.0);

        // The ISO code is added outside the formatter on the same side as the symbol; with both
        // shown, gravity left yields, for example, "USD $ 6,785.00".
        if (isVisibleIsoCode) {
            sampleFormat = switch (gravity) {
                case GRAVITY_RIGHT -> decimalFormat.format(6785.0) + " " + isoCode;
                default -> isoCode + " " + decimalFormat.format(6785.0);
            };
        }

        textSample.setText(sampleFormat);
        savePreferences();
    }

    private void updateSelectors() {

        if (format == 0) {
            // Background resource 0 clears the highlight from the option that is not chosen.
            textFormat1.setBackgroundResource(R.drawable.button_gradient_blue);
            textFormat2.setBackgroundResource(0);
        } else {
            textFormat1.setBackgroundResource(0);
            textFormat2.setBackgroundResource(R.drawable.button_gradient_blue);
        }

        if (gravity == GRAVITY_LEFT) {
            textLeft.setBackgroundResource(R.drawable.button_gradient_blue);
            textRight.setBackgroundResource(0);
        } else {
            textLeft.setBackgroundResource(0);
            textRight.setBackgroundResource(R.drawable.button_gradient_blue);
        }

    }

    /**
     * Builds decimals + 1 zeros, so 3 gives "0000"; for 0 the single "0" is replaced by "00".
     * updateSample's setMaximumFractionDigits trims the extra digits to the real count.
     */
    private String getDecimals(int decimals) {
        StringBuilder decimalsNumber = new StringBuilder();
        for (int i = 0; i <= decimals; i++)
            decimalsNumber.append("0");
        if (decimals == 0) decimalsNumber = new StringBuilder("00");
        return decimalsNumber.toString();
    }

    private void showDialogDecimals() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ArrayList<ModelSimpleText> list = new ArrayList<>();
        // List positions 0 to 5 stand for the values 0, 2, 3, 4, 5 and 6 with 1 left out;
        // onDecimalSelected must keep the same mapping.
        list.add(new ModelSimpleText("0", decimals == 0));
        list.add(new ModelSimpleText("2", decimals == 2));
        list.add(new ModelSimpleText("3", decimals == 3));
        list.add(new ModelSimpleText("4", decimals == 4));
        list.add(new ModelSimpleText("5", decimals == 5));
        list.add(new ModelSimpleText("6", decimals == 6));
        ListView listView = dialog.findViewById(R.id.listView);
        listView.setAdapter(new AdapterSimpleText(context, list));
        listView.setOnItemClickListener((parent, v, position, id) -> onDecimalSelected(dialog, parent, v, position, id));
    }

    private void showDialogDelete(View view) {
        // The currently selected currency cannot be deleted; a warning is shown instead of the
        // confirm dialog.
        if (database.getBoolean(cursor, "selected")) {
            customDialog.showDialog(R.string.message_attention_45, "", R.layout.dialog_attention);
            return;
        }
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_01);
        buttonOk.setOnClickListener(v -> {
            dialog.dismiss();
            // The tapped row's view is passed through so the delete animation plays on that row.
            delete(view);
        });
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void showDialogEdit(boolean newCurrency) {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_edit_currency, true);
        TextView textTitle = customDialog.setTitleDialog(R.id.titleDialog);
        TextView textLabel1 = customDialog.setTextDialog(R.id.text1);
        TextView textLabel2 = customDialog.setTextDialog(R.id.text2);
        EditText editISOCode = customDialog.setEditDialog(R.id.editISOCode);
        // AllCaps upper-cases characters as they are typed, so "eur" is entered as "EUR".
        editISOCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        EditText editSymbol = customDialog.setEditDialog(R.id.editSymbol);
        View buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textTitle.setText(newCurrency ? R.string.currency_new : R.string.currency_edit);

        if (newCurrency) {
            editISOCode.setText("");
            editSymbol.setText("");
        } else {
            // In edit mode the fields are prefilled from the cursor's current row, the same row
            // whose id is in pointer.
            editISOCode.setText(database.getString(cursor, "iso_code"));
            editSymbol.setText(database.getString(cursor, "symbol"));
        }

        buttonSave.setOnClickListener(view -> saveCurrency(newCurrency, editISOCode, editSymbol, dialog));
        buttonCancel.setOnClickListener(view -> dialog.dismiss());

        dialog.show();

    }

    private void showDialogActions(View view) {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ArrayList<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.option_edit, R.string.edit));
        list.add(new ModelImageText(R.drawable.option_delete, R.string.delete));
        list.add(new ModelImageText(R.drawable.option_change_icon, R.string.select_currency));

        ListView listView = dialog.findViewById(R.id.listView);
        listView.setAdapter(new AdapterImageText(activity, functions.isTablet(), list, true));
        // The row view from the original list tap is carried into the action so delete can animate
        // it.
        listView.setOnItemClickListener((parent, v, position, id) -> onActionSelected(view, dialog, parent, v, position, id));

    }

    public void onActionSelected(View view, Dialog dialog, AdapterView<?> parent, View v, int position, long id) {

        switch (position) {
            // Each action opens its own dialog or applies the currency; afterwards the actions
            // dialog is dismissed.
            case CURRENCY_EDIT -> showDialogEdit(false);
            case CURRENCY_DELETE -> showDialogDelete(view);
            case CURRENCY_APPLY -> applyCurrency();
        }

        dialog.dismiss();

    }

    void onDecimalSelected(Dialog dialog, AdapterView<?> parent, View v, int position, long id) {

        switch (position) {
            // Maps the tapped position to a decimal count; any position not listed leaves decimals
            // unchanged.
            case 0 -> decimals = 0;
            case 1 -> decimals = 2;
            case 2 -> decimals = 3;
            case 3 -> decimals = 4;
            case 4 -> decimals = 5;
            case 5 -> decimals = 6;
        }

        spinnerDecimals.setText(String.valueOf(decimals));

        updateSample();

        dialog.dismiss();

    }

    private void showDialogUpdateAccounts(String isoCode) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_17);
        // The dialog stays open until the user confirms or cancels; confirming updates accounts to
        // this ISO code and then closes it.
        buttonOk.setOnClickListener(v -> updateCurrencyAccounts(isoCode, dialog));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    public void updateCurrencyAccounts(String isoCode, Dialog dialog) {
        database.updateCurrencyAccounts(isoCode);
        Toast.makeText(context, R.string.message_toast_01, Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }

    private void updateAdapter() {
        // Re-queries the table and hands the new cursor to the adapter, and also replaces the
        // field so later actions read the fresh rows.
        cursor = getCursor();
        adapter.changeCursor(cursor);
    }

    private void saveCurrency(boolean newCurrency, EditText editISOCode, EditText editSymbol, Dialog dialog) {

        // Checks run in order: empty ISO code, empty symbol, ISO code not exactly three characters
        // after trimming, then duplicate; the first failure shows its warning and keeps the dialog
        // open.
        String isoCode = editISOCode.getText().toString().trim();
        String symbol = editSymbol.getText().toString().trim();

        if (isoCode.isEmpty()) {
            customDialog.showDialog(R.string.message_attention_43, "", R.layout.dialog_attention);
            return;
        }

        if (symbol.isEmpty()) {
            customDialog.showDialog(R.string.message_attention_44, "", R.layout.dialog_attention);
            return;
        }

        if (isoCode.length() != 3) {
            customDialog.showDialog(R.string.message_attention_49, "", R.layout.dialog_attention);
            return;
        }

        if (newCurrency) {
            if (database.existISOCode(isoCode)) {
                customDialog.showDialog(R.string.message_exist_iso_code, "", R.layout.dialog_attention);
                return;
            }
        } else {
            // When editing, the check is given pointer, the id of the row being edited.
            if (database.existISOCode(isoCode, pointer)) {
                customDialog.showDialog(R.string.message_exist_iso_code, "", R.layout.dialog_attention);
                return;
            }
        }

        // Id 0 tells writeCurrency to create a new row; otherwise the row with id pointer is
        // overwritten.
        database.writeCurrency(newCurrency ? 0 : pointer, isoCode, symbol, "");

        updateAdapter();
        dialog.dismiss();

    }

}
