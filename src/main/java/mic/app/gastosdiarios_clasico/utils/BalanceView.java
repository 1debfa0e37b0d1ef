/*
 * Shows an income, expense and balance summary in one of two host containers, and lets the user
 * change how it is calculated and where it sits. Each refresh runs in a fixed order.
 * setBalancePosition inflates a fresh layout into the chosen container and binds the text fields,
 * setBalanceMode then sets the title and row visibility for the mode, and updateBalance fills in
 * amounts from the BalanceCalculator, formatted by Currency. Mode and position are stored in
 * shared preferences and read back by the constructor, which defaults to previous-balance mode at
 * the bottom. Tapping the title opens a dialog whose radio choices feed back into the same
 * sequence.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;

public class BalanceView {

    /**
     * Modes stored under "balance_mode". Only BALANCE_PREVIOUS adds the earlier balance to the
     * result.
     */
    public static final int BALANCE_SIMPLE = 0;
    public static final int BALANCE_PREVIOUS = 1;
    public static final int BALANCE_ALL_MONTHS = 2;

    /**
     * Positions stored under "balance_position". Any value other than POSITION_TOP is treated as
     * the bottom.
     */
    private static final int POSITION_TOP = 0;
    private static final int POSITION_BOTTOM = 1;

    private final Activity activity;
    private final Context context;
    private final Functions functions;
    private final CustomDialog customDialog;
    private final SharedPreferences preferences;
    /**
     * Only one host is visible at a time, and it holds the inflated balance layout.
     */
    private final ViewGroup groupTop, groupBottom;
    private final Currency currency;
    private BalanceCalculator balanceCalculator;

    // UI
    private String titleBalance;
    /**
     * Rebound by each inflate call, so these point at the views in the currently visible host.
     * They are null until the first inflate.
     */
    private LinearLayout layoutRemaining;
    private TextView textTitle, textIncome, textRemaining, textExpense,
            textBalance, textCurrencyUsed;
    private int balanceMode, balancePosition;

    public BalanceView(Activity activity, Context context,
                       ViewGroup groupTop, ViewGroup groupBottom) {
        this.activity = activity;
        this.context = context;
        this.groupTop = groupTop;
        this.groupBottom = groupBottom;
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        preferences = functions.getSharedPreferences();
        currency = new Currency(context);

        balanceMode = preferences.getInt("balance_mode", BALANCE_PREVIOUS);
        balancePosition = preferences.getInt("balance_position", POSITION_BOTTOM);
        // The calculator gets the mode read at construction; a mode picked in the dialog gets a
        // new calculator.
        balanceCalculator = new BalanceCalculator(context, balanceMode);

        // Must come last, because it creates the views that every later setter writes to.
        update();
    }

    /**
     * Inflates without attaching, then clears the group before adding, so repeated calls leave
     * exactly one balance layout in it. The title click listener is attached here because each
     * call creates a new title view.
     */
    private void inflate(ViewGroup group){
        View view = activity.getLayoutInflater().inflate(R.layout.balance, group, false);
        group.removeAllViews();
        group.addView(view);

        Theme theme = new Theme(activity, view);
        LinearLayout layoutMain = view.findViewById(R.id.layoutBalance);
        layoutMain.setBackgroundResource(theme.getHeaderBackgroundResource());

        theme.setTextView(R.id.textBalance1);
        theme.setTextView(R.id.textBalance2);
        theme.setTextView(R.id.textBalance3);
        theme.setTextView(R.id.textBalance4);

        theme.setLayoutMain(R.id.layoutIncome);
        theme.setLayoutMain(R.id.layoutExpense);
        theme.setLayoutMain(R.id.layoutResult);
        layoutRemaining = theme.setLayoutMain(R.id.layoutRemaining);

        textTitle = theme.setCellSunday(R.id.textTitle);
        textIncome = theme.setTextView(R.id.textIncome);
        textRemaining = theme.setTextView(R.id.textRemaining);
        textExpense = theme.setTextView(R.id.textExpense);
        textBalance = theme.setTextView(R.id.textBalance);
        textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);

        textTitle.setClickable(true);
        textTitle.setOnClickListener(v -> showDialogBalanceMode());
    }

    /**
     * Stores the mode and adjusts the current views; only BALANCE_PREVIOUS shows the remaining row
     * and names the previous balance in the title. A value outside the three constants is still
     * stored, but it leaves the title and row visibility as they were. Requires inflate to have
     * run, since it writes to layoutRemaining and textBalance.
     */
    private void setBalanceMode(int mode){
        preferences.edit().putInt("balance_mode", mode).apply();
        balanceMode = mode;
        switch (balanceMode){
            case BALANCE_PREVIOUS:
                titleBalance = (functions.getMonthName(functions.getDate()) + " + " +
                        context.getString(R.string.balance_previous));
                layoutRemaining.setVisibility(View.VISIBLE);
                textBalance.setText(R.string.add_balance_current);
                break;
            case BALANCE_ALL_MONTHS:
                titleBalance = context.getString(R.string.balance_text_3);
                layoutRemaining.setVisibility(View.GONE);
                textBalance.setText(R.string.add_balance_current);
                break;
            case BALANCE_SIMPLE:
                titleBalance = functions.getMonthName(functions.getDate());
                layoutRemaining.setVisibility(View.GONE);
                textBalance.setText(R.string.add_balance);
                break;
        }
    }

    /**
     * Re-inflating discards whatever the old views showed, so callers must follow with
     * setBalanceMode and updateBalance.
     */
    private void setBalancePosition(int position){
        preferences.edit().putInt("balance_position", position).apply();
        balancePosition = position;
        if (position == POSITION_TOP){
            groupTop.setVisibility(View.VISIBLE);
            groupBottom.setVisibility(View.GONE);
            inflate(groupTop);
        } else {
            groupTop.setVisibility(View.GONE);
            groupBottom.setVisibility(View.VISIBLE);
            inflate(groupBottom);
        }
    }

    @SuppressLint("NonConstantResourceId")
    private void showDialogBalanceMode() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_balance_mode, true);
        RadioGroup radioGroup = dialog.findViewById(R.id.radioBalanceMode);
        RadioGroup radioPosition = dialog.findViewById(R.id.radioBalancePosition);
        View button = customDialog.setButtonDialog(R.id.buttonClose);

        customDialog.setTitleDialog(R.id.titleDialog2);
        customDialog.setRadioButtonDialog(R.id.radioBalance1);
        customDialog.setRadioButtonDialog(R.id.radioBalance2);
        customDialog.setRadioButtonDialog(R.id.radioBalance3);

        customDialog.setRadioButtonDialog(R.id.radioPosition1);
        customDialog.setRadioButtonDialog(R.id.radioPosition2);

        // The radios are preset before any listener is attached, so presetting them does not count
        // as a user change.
        switch (balanceMode) {
            case BALANCE_SIMPLE:
                radioGroup.check(R.id.radioBalance1);
                break;
            case BALANCE_PREVIOUS:
                radioGroup.check(R.id.radioBalance2);
                break;
            case BALANCE_ALL_MONTHS:
                radioGroup.check(R.id.radioBalance3);
                break;
        }

        switch (balancePosition) {
            case POSITION_TOP:
                radioPosition.check(R.id.radioPosition1);
                break;
            case POSITION_BOTTOM:
                radioPosition.check(R.id.radioPosition2);
                break;
        }

        radioGroup.setOnCheckedChangeListener(new BalanceViewCheckListener(this, 0));

        radioPosition.setOnCheckedChangeListener(new BalanceViewCheckListener(this, 1));

        // The close button only dismisses the dialog and saves nothing itself.
        button.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Static entry points that forward a checked radio id to the matching private handler; the
     * group argument is not used.
     */
    public static void onBalanceModeChecked(BalanceView balanceView, RadioGroup group, int checkedId) {
        balanceView.onBalanceModeChecked(checkedId);
    }

    public static void onBalancePositionChecked(BalanceView balanceView, RadioGroup group, int checkedId) {
        balanceView.onBalancePositionChecked(checkedId);
    }

    @SuppressLint("NonConstantResourceId")
    private void onBalanceModeChecked(int checkedId) {
        switch (checkedId) {
            case R.id.radioBalance1:
                setBalanceMode(BALANCE_SIMPLE);
                break;
            case R.id.radioBalance2:
                setBalanceMode(BALANCE_PREVIOUS);
                break;
            case R.id.radioBalance3:
                setBalanceMode(BALANCE_ALL_MONTHS);
                break;
        }
        balanceCalculator = new BalanceCalculator(context, balanceMode);
        updateBalance();
    }

    @SuppressLint("NonConstantResourceId")
    private void onBalancePositionChecked(int checkedId) {
        switch (checkedId) {
            case R.id.radioPosition1:
                setBalancePosition(POSITION_TOP);
                break;
            case R.id.radioPosition2:
                setBalancePosition(POSITION_BOTTOM);
                break;
        }
        // The position change replaced the views, so the title and remaining-row visibility are
        // reapplied to the new layout; this also rewrites the same stored mode.
        setBalanceMode(balanceMode);
        updateBalance();
    }

    /**
     * Computes result = income + remaining - expense, where remaining is the previous balance in
     * BALANCE_PREVIOUS mode and 0 otherwise. For example, income 500, expense 320 and a previous
     * balance of 100 give 280 in that mode and 180 in the others.
     */
    private void updateBalance() {
        double income = balanceCalculator.getTotal("+");
        double expense = balanceCalculator.getTotal("-");
        double remaining = 0d;
        if (balanceMode == BALANCE_PREVIOUS) {
            remaining += balanceCalculator.getBalancePrevious();
        }
        double result = income + remaining - expense;

        textTitle.setText(titleBalance);
        textIncome.setText(currency.format(income));
        textRemaining.setText(currency.format(remaining));
        textExpense.setText(currency.format(expense));
        textBalance.setText(currency.format(result));

        // The currency line appears only when the amounts carry neither symbol nor ISO code, so
        // the currency is still named somewhere.
        if (currency.isCurrencyHidden()) {
            String text = (context.getString(R.string.currency_used) + " " + currency.getIsoCode());
            textCurrencyUsed.setText(text);
            textCurrencyUsed.setVisibility(View.VISIBLE);
        } else {
            textCurrencyUsed.setVisibility(View.GONE);
        }

        // A result that rounds to zero, such as -0.001 with two decimals, becomes 0 here and shows
        // green instead of red.
        if (currency.fixNegativeZero(result) >= 0) {
            textBalance.setTextColor(context.getColor(R.color.green_500));
        } else {
            textBalance.setTextColor(context.getColor(R.color.red));
        }
    }

    public void update(){
        setBalancePosition(balancePosition);
        setBalanceMode(balanceMode);
        updateBalance();
    }
}
