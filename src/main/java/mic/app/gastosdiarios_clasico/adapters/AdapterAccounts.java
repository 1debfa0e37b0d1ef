package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.graphics.ViewMeasurer;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * {@code CursorAdapter} class to adapter the content of the database to populate a {@link android.widget.ListView}
 */
public class AdapterAccounts extends CursorAdapter {
    // ==============================================================================================================//
    //                                              CLASS FIELDS                                                    //
    // ==============================================================================================================//

    private static final int                    LAYOUT_RESOURCE = R.layout.row_accounts;
    private final Currency                      currency;
    private final Database                      database;
    private final IconFactory                   iconFactory;

    // ==============================================================================================================//
    //                                              CLASS CONSTRUCTOR                                               //
    // ==============================================================================================================//

    /**
     * Public constructor for this {@code AdapterAccounts} class
     * <p>
     *
     * @param context               {@link Context} used to build the adapter
     * @param cursor                A cursor to the resources to adapter
     * @param database              The {@link Database} that contains all the info about this App
     * @param currency              {@link Currency} used to format the amounts using the currency of the country
     * @param iconFactory           {@link IconFactory} used to obtain the icons used in the App
     */
    public AdapterAccounts(Context context, Cursor cursor, Database database, Currency currency, IconFactory iconFactory) {
        // The third argument asks the adapter to requery automatically when the cursor content
        // changes.
        super(context, cursor, true);
        this.currency = currency;
        this.database = database;
        this.iconFactory = iconFactory;
    }

    // ==============================================================================================================//
    //                                            CLASS OVERWRITE                                                   //
    // ==============================================================================================================//

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int IMAGE_POSITIVE = R.drawable.sign_small_income;
        final int IMAGE_NEGATIVE = R.drawable.sign_small_expense;
        final Theme theme = new Theme(context, view);

        LinearLayout layoutImageAccount = view.findViewById(R.id.layoutImageAccount);
        final LinearLayout layoutContent = view.findViewById(R.id.layoutContent);

        layoutImageAccount.setBackgroundResource(theme.getCellSundayResource());
        layoutContent.setBackgroundResource(theme.getCellNormalResource());

        TextView    textAccount     = theme.setHeaderText(R.id.textAccount);
        ImageView   imageAccount    = view.findViewById(R.id.imageAccount);
        TextView    textIsoCode     = view.findViewById(R.id.textIsoCode);
        TextView    textBalance     = view.findViewById(R.id.textBalance);
        TextView    textDetails     = view.findViewById(R.id.textDetails);

        int resourceTextColorHeader = theme.getHeaderTextColor();
        int resourceTextSign        = IMAGE_POSITIVE;

        textIsoCode.setTextColor(resourceTextColorHeader);
        textBalance.setTextColor(resourceTextColorHeader);
        textDetails.setTextColor(resourceTextColorHeader);

        double balance;
        String account;
        String isoCode;
        String details;
        String icon;
        String sign;
        int resourceIcon;

        // VALUES FOR THE MEASURER
        double current;             // Current balance of the account
        double end;                 // Positive limit of the measurer
        double start;               // Negative limit of the measurer
        boolean valueType;          // FALSE: the limits are inverted
        boolean include;            // To include or not in the total balance of the Database

        final FrameLayout frameLayout   = view.findViewById(R.id.frameLayout);
        final ViewMeasurer measurer     = new ViewMeasurer(context, null);

        // GET THE VALUES AND ASSIGN TO VARIABLES
        balance 		= database.getDouble(cursor, "balance");
        account 		= database.getString(cursor, "account");
        isoCode 		= database.getString(cursor, "iso_code");
        details			= database.getString(cursor, "detail");
        icon			= database.getString(cursor, "icon");
        sign            = database.getString(cursor, "sign");
        resourceIcon    = iconFactory.getAccountResource(icon);

        // Same column as balance; kept separately as the value handed to the measurer.
        current         = database.getDouble(cursor, "balance");
        end     = database.getDouble(cursor, "positive_max");
        start   = database.getDouble(cursor, "negative_max");
        valueType = database.getBoolean(cursor, "value_type");
        include = database.getBoolean(cursor, "include_total");

        // When value_type is false both limits change sign, so a limit of 500 becomes -500 and a
        // limit of -200 becomes 200.
        if (!valueType) {                                       // Invert the limits of the measurer
            end     *= (-1);
            start   *= (-1);
        }

        // TO DRAW THE PROGRESS BAR (SEEKBAR)
        if (sign.equals("+")) {
            measurer.setMeasurer(isoCode, current, start, end, 1);      // POSITIVE VALUES
            resourceTextSign = IMAGE_POSITIVE;
        } else {                                                            // NEGATIVE VALUES
            measurer.setMeasurer(isoCode, current, start, end, 0);
            resourceTextSign = IMAGE_NEGATIVE;
        }

        // SET THE VALUES IN THE LAYOUT
        currency.setIsoCode(isoCode);
        textAccount.setText(account);
        textIsoCode.setText(isoCode);
        imageAccount.setImageResource(resourceIcon);
        textBalance.setText(currency.format(balance));
        textAccount.setCompoundDrawablesWithIntrinsicBounds(resourceTextSign, 0, 0, 0);
        textDetails.setText(details);

        // A new measurer is added on every bind, so measurers added by earlier binds of a recycled
        // row are removed from the frame first.
        for (int i = frameLayout.getChildCount() - 1; i >= 0; i--) {
            if (frameLayout.getChildAt(i) instanceof ViewMeasurer) frameLayout.removeViewAt(i);
        }
        frameLayout.addView(measurer);

        // Strike-through marks accounts excluded from the total balance; the else branch clears it
        // because the row view may be reused.
        if (!include) {        // TRUE: do not count in the Database balance
            textAccount.setPaintFlags(textAccount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The flags are read from textAccount, not textBalance, so textBalance takes the
            // account text's paint flags plus or minus strike-through.
            textBalance.setPaintFlags(textAccount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textAccount.setPaintFlags(textAccount.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            textBalance.setPaintFlags(textAccount.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the root layout parameters of the row layout are not
        // applied.
        return inflater.inflate(LAYOUT_RESOURCE, null);
    }
}
