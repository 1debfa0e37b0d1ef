package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * {@code CursorAdapter} of the movements ({@code table_movements} rows): category with its icon,
 * amount in the currency of its account with the income or expense sign, date and time, account
 * and detail.
 */
public class AdapterList extends CursorAdapter {
    // ==============================================================================================================//
    //                                              CLASS FIELDS                                                    //
    // ==============================================================================================================//

    private static final int                    LAYOUT_RESOURCE = R.layout.row_movement;
    /**
     * Value of textSize for small text; any other value gets the medium sizes and the larger sign
     * drawables.
     */
    private static final int                    TEXT_SMALL      = 0;
    private final Database                      database;
    private final Functions                     functions;
    private final Currency                      currency;
    private final int                           textSize;
    private final boolean                       showAccount;

    // ==============================================================================================================//
    //                                              CLASS CONSTRUCTOR                                               //
    // ==============================================================================================================//

    /**
     * Public constructor for this {@code AdapterList} class
     * <p>
     *
     * @param context           {@link Context} used to build the adapter
     * @param cursor            {@link Cursor} over movements
     * @param database          The {@link Database} to read the columns and the category icons
     * @param functions         {@link Functions} to show dates and times
     * @param currency          {@link Currency} to format the amounts
     * @param textSize          0 small text (dialogs and reports), 1 medium text (movement list)
     * @param showAccount       false in lists whose movements all belong to one operation, where
     *                          the account line would repeat on every row
     */
    public AdapterList(Context context, Cursor cursor, Database database, Functions functions, Currency currency,
                       int textSize, boolean showAccount) {
        // True asks CursorAdapter to requery the cursor by itself whenever its content changes.
        super(context, cursor, true);
        this.database       = database;
        this.functions      = functions;
        this.currency       = currency;
        this.textSize       = textSize;
        this.showAccount    = showAccount;
    }

    // ==============================================================================================================//
    //                                            CLASS OVERWRITE                                                   //
    // ==============================================================================================================//

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Theme styles this row's own views, so it is built on every bind and recycled rows are
        // restyled each time.
        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);

        ImageView imageCategory = view.findViewById(R.id.imageCategory);
        TextView textCategory   = theme.setRowText(R.id.textCategory);
        TextView textAmount     = theme.setRowText(R.id.textAmount);
        TextView textDate       = theme.setRowTextDiscrete(R.id.textDate);
        TextView textAccount    = theme.setRowTextDiscrete(R.id.textAccount);
        TextView textDetail     = theme.setRowTextDiscrete(R.id.textDetail);

        String account  = database.getString(cursor, "account");
        String category = database.getString(cursor, "category");
        String sign     = database.getString(cursor, "sign");
        String date     = database.getString(cursor, "date");
        String time     = database.getString(cursor, "time");
        String detail   = database.getString(cursor, "detail");
        double amount   = database.getDouble(cursor, "amount");
        boolean transfer = database.getBoolean(cursor, "transfer");
        // Only "+" counts as income; any other sign, empty included, draws the expense mark.
        boolean isIncome = sign.equals("+");
        boolean isSmall = textSize == TEXT_SMALL;

        // The icon depends on the sign, the account and the transfer flag as well as the category,
        // so the same category can show different icons.
        imageCategory.setImageResource(database.getCategoryIcon(category, sign, account, transfer));

        // Each movement is shown in the currency of its own account.
        currency.setIsoCode(database.getISOCodeFromAccount(account));

        textCategory.setText(category);
        // Must come after setIsoCode above: the Currency is shared by all rows, and each bind
        // switches it to this row's account before formatting.
        textAmount.setText(currency.format(amount));
        // The sign is shown as a drawable at the end of the amount, extra small with small text
        // and small otherwise.
        textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, isSmall
                ? (isIncome ? R.drawable.sign_xsmall_income : R.drawable.sign_xsmall_expense)
                : (isIncome ? R.drawable.sign_small_income : R.drawable.sign_small_expense), 0);
        textDate.setText(functions.getDateToDisplay(date) + "  " + functions.getTimeToDisplay(time));
        textAccount.setText(account);
        // Visibility is set on every bind, so a recycled row never keeps the account line hidden
        // or shown from another list state.
        textAccount.setVisibility(showAccount ? View.VISIBLE : View.GONE);
        textDetail.setText(detail);
        // Set on every bind in both directions, so a recycled row with a detail never hides it and
        // one without never shows an empty line.
        textDetail.setVisibility(detail.isEmpty() ? View.GONE : View.VISIBLE);

        // Main lines are 14sp small or 16sp medium; the date, account and detail lines are 2sp
        // less (12sp or 14sp).
        float main = isSmall ? 14 : 16;
        textCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, main);
        textAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, main);
        textDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, main - 2);
        textAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP, main - 2);
        textDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, main - 2);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(LAYOUT_RESOURCE, parent, false);
    }
}
