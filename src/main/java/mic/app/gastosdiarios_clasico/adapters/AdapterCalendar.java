package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelCalendar;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * {@code AdapterCalendar} class used to adapter the days of the month to populate a list of rows
 */
public class AdapterCalendar extends ArrayAdapter<ModelCalendar> {
    // ==============================================================================================================//
    //                                              CLASS FIELDS                                                    //
    // ==============================================================================================================//

    private static final int                    LAYOUT_RESOURCE = R.layout.row_balance;
    private final Context                       context;
    private final Currency                      currency;
    private final Functions                     functions;

    // ==============================================================================================================//
    //                                              CLASS CONSTRUCTOR                                               //
    // ==============================================================================================================//

    /**
     * Public constructor for this {@code AdapterCalendar} class
     * <p>
     *
     * @param context               The current {@link Context}
     * @param functions             {@link Functions} used to perform some functions
     * @param currency              {@link Currency} used to format the amounts using the currency of the country
     * @param list                  {@linkplain List<ModelCalendar>} holding the information of all the days of the month
     */
    public AdapterCalendar(Context context, Functions functions, Currency currency, List<ModelCalendar> list) {
        super(context, R.layout.row_balance, list);
        this.context    = context;
        this.currency   = currency;
        this.functions  = functions;
    }

    // ==============================================================================================================//
    //                                              ASSISTANT METHODS                                               //
    // ==============================================================================================================//

    // THIS METHOD IS USED TO FORMAT THE AMOUNTS TO BE DISPLAYED
    private String doubleToString(double amount) {
        // Zero and negative amounts show as an empty cell, while the balance column always prints
        // its value.
        return ( (amount > 0) ? currency.format(amount) : "" );
    }

    // CONVERT THE DENSITY PIXELS IN ABSOLUTE PIXELS
    private int getDP (int size) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((size * scale) + 0.5f);
    }

    private void setText(TextView tv, String s) {
        tv.setText(s);              // ASSIGN THE STRING TO THE TEXTVIEW
        tv.setPadding(getDP(2), getDP(5), getDP(2), getDP(5)); // ADD SOME PADDING
    }

    // ==============================================================================================================//
    //                                            CLASS OVERWRITE                                                   //
    // ==============================================================================================================//

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        // Rows are inflated only when no recycled view is offered.
        if (null == rowView){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
            Objects.requireNonNull(inflater);
            rowView = inflater.inflate(R.layout.row_balance, null);
        }

        final Theme selector = new Theme(context, rowView);
        TextView textDay        = selector.setRowText(R.id.textDay);
        TextView textIncome     = selector.setRowText(R.id.textIncome);
        TextView textExpense    = selector.setRowText(R.id.textExpense);
        TextView textBalance    = selector.setRowText(R.id.textBalance);

        ModelCalendar model = getItem(position);            // GET THE DAY OF THIS POSITION

        if (model != null) {
            // Only today's row gets the highlight colours; they are never reset, so a recycled row
            // that once showed today keeps them.
            if (functions.getDate().equals(model.getDate() ) ) { // THIS IS THE CURRENT DATE
                textDay.setTextColor(selector.getCellSundayTextColor());
                textIncome.setTextColor(selector.getCellSundayTextColor());
                textExpense.setTextColor(selector.getCellSundayTextColor());
                textBalance.setTextColor(selector.getCellSundayTextColor());

                textDay.setBackgroundResource(selector.getCellFocusedResource());
                textIncome.setBackgroundResource(selector.getCellFocusedResource());
                textExpense.setBackgroundResource(selector.getCellFocusedResource());
                textBalance.setBackgroundResource(selector.getCellFocusedResource());
            }

            setText(textDay, String.valueOf(model.getDay()));
            setText(textIncome, doubleToString(model.getDayIncome()));
            setText(textExpense, doubleToString(model.getDayExpense()));
            setText(textBalance, currency.format(model.getDayBalance()));
        }

        return rowView;
    }
}
