/*
 * Binds budget rows from a database cursor into a themed list row. For each row, bindView reads
 * the account, category, period index, budget and amount. It asks Database for the category icon
 * and for the account's ISO code and symbol, lets Theme set the amount view and progress bar, and
 * then writes the texts. The single Currency instance is reset with each row's ISO code and symbol
 * just before formatting, so every format call for a row must come after those setters. Period
 * names come from a list built once in the constructor.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * {@code CursorAdapter} class to adapter the content of the database to populate a {@link android.widget.ListView}
 */
public class AdapterBudgets extends CursorAdapter {
    // ==============================================================================================================//
    //                                              CLASS FIELDS                                                    //
    // ==============================================================================================================//

    private static final int                    LAYOUT_RESOURCE = R.layout.row_budget;
    /**
     * Built here rather than passed in, and set again with each row's currency, so its output
     * reflects the account of the row being bound.
     */
    private final Currency                      currency;
    private final Database                      database;
    private final Functions                     functions;
    /**
     * Period names from the reports_03 array with its second entry removed in the constructor, so
     * the stored period value indexes the shortened list: with entries A, B, C, D the list becomes
     * A, C, D and period 1 shows C.
     */
    private final List<String>                  listPeriods;

    // ==============================================================================================================//
    //                                              CLASS CONSTRUCTOR                                               //
    // ==============================================================================================================//

    /**
     * Public constructor for this {@code AdapterBudgets} class
     * <p>
     *
     * @param context               This App context
     * @param cursor                A cursor to the resources to adapter
     * @param database              The {@link Database} that contains all the info about this App
     * @param functions             {@link Functions} used to perform some functions
     */
    public AdapterBudgets(Context context, Cursor cursor, Database database, Functions functions) {
        // The true flag is the autoRequery argument of CursorAdapter, which makes it requery the
        // cursor when its content changes.
        super(context, cursor, true);

        this.currency       = new Currency(context);
        this.database       = database;
        this.functions      = functions;

        // Get the items of the resource array string
        this.listPeriods    = functions.getListFromResource(R.array.reports_03);

        // Remove the second item of the list, it is not used for the budgets
        this.listPeriods.remove(1);
    }

    // ==============================================================================================================//
    //                                            CLASS OVERWRITE                                                   //
    // ==============================================================================================================//

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Theme theme = new Theme(context, view);
        RelativeLayout layoutHeader = view.findViewById(R.id.layoutHeader);
        LinearLayout layoutBody     = view.findViewById(R.id.layoutBody);

        // The header and the body get different cell backgrounds from the theme, so the two parts
        // of the row are drawn apart.
        layoutHeader.setBackgroundResource(theme.getCellSundayResource());
        layoutBody.setBackgroundResource(theme.getCellNormalResource());

        TextView    textAccount     = view.findViewById(R.id.textAccount);
        TextView    textAmount      = view.findViewById(R.id.textAmount);
        ImageView   imageCategory   = view.findViewById(R.id.imageCategory);
        TextView    textCategory    = view.findViewById(R.id.textCategory);
        TextView    textBudget      = view.findViewById(R.id.textBudget);
        TextView    textPeriod      = view.findViewById(R.id.textPeriod);
        ProgressBar progressBudget  = view.findViewById(R.id.progressBudget);

        // The category icon uses the same background as the header.
        imageCategory.setBackgroundResource(theme.getCellSundayResource());

        int resourceTextColorHeader = theme.getHeaderTextColor();

        textAccount.setTextColor(resourceTextColorHeader);
        textAmount.setTextColor(resourceTextColorHeader);
        textCategory.setTextColor(resourceTextColorHeader);
        textBudget.setTextColor(resourceTextColorHeader);
        textPeriod.setTextColor(resourceTextColorHeader);

        String account;
        String category;
        String iso;
        String symbol;
        String budgetText;
        int period;
        int resource;
        double amount;
        double budget;
        double percentage;

        // Columns are read by name through Database helpers; period is an index into listPeriods,
        // and amount is measured against budget below.
        account = database.getString(cursor, "account");
        category = database.getString(cursor, "category");
        period = database.getInteger(cursor, "period");
        budget = database.getDouble(cursor, "budget");
        amount = database.getDouble(cursor, "amount");

        // Select the appropriate icon
        resource = database.getCategoryIcon(category, "-", account, false);

        // Select the default icon
        if (category.equals( context.getString( R.string.category_all ) ) ) {
            // Rows of the "all" category always show the generic icon, replacing whatever
            // getCategoryIcon returned.
            resource = R.drawable.cat_all;
        }

        // Share of the budget reached, as a percent: an amount of 75 with a budget of 300 gives
        // 25. A budget of 0 makes the double division give Infinity, or NaN when the amount is
        // also 0, rather than throwing.
        percentage = (amount / budget) * 100;

        // Theme gets the raw amount and budget, not the percentage, and sets up the amount view
        // and the progress bar from them; the amount text itself is written further down.
        theme.setProgressBudget(textAmount, progressBudget, amount, budget);

        // The currency comes from the row's account, so rows of different accounts show their own
        // ISO code and symbol.
        iso     = database.getISOCodeFromAccount(account);
        symbol  = database.getSymbolFromAccount(account);

        // Both setters must run before the format calls below, or the previous row's currency
        // would be used.
        currency.setIsoCode(iso);
        currency.setSymbol(symbol);

        // The rounded percentage is appended to the category label, so a category "Food" at 25
        // percent reads "Food >> 25 %", with the rounding left to Functions.roundDouble.
        category += " >> " + functions.roundDouble(percentage) + " %";
        // The formatted budget is followed by the period name with only its first letter lowered,
        // so a period entry "Monthly" shows as the amount plus "monthly".
        budgetText = currency.format(budget) + " " + lowercase(listPeriods.get(period));

        // HIDE THE VALUE OF THE PERIOD BECAUSE WE DEFINED IT IN THE STRING ABOVE
        textPeriod.setVisibility(View.GONE);

        textAccount.setText(account);
        // Formatted with the currency set just above, after Theme has already been given the raw
        // amount.
        textAmount.setText(currency.format(amount));
        textCategory.setText(category);
        textBudget.setText(budgetText);
        imageCategory.setImageResource(resource);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with a null root means layout parameters on the row's root element are not
        // applied by the inflater; bindView fills the row afterwards.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(LAYOUT_RESOURCE, null);
    }

    // ==============================================================================================================//
    //                                              HELPER METHODS                                                  //
    // ==============================================================================================================//

    private static String lowercase(String s) {
        // Null and empty strings are returned unchanged, so substring is never reached for them.
        if (s == null || s.isEmpty()) return s;
        // Only the first character is lowered: "Per Month" becomes "per Month".
        return s.substring(0, 1).toLowerCase() + s.substring(1);
    }
}
