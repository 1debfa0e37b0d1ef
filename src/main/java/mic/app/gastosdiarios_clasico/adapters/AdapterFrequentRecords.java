/*
 * Binds frequent (recurring) operations from a database cursor into themed rows. The constructor
 * builds the repetition labels once; bindView reads each record, builds the period text from the
 * frequent_list array and those labels, and builds a schedule text. That text shows the start date
 * plus either the next date or a finished mark, or the start date alone for a disabled record. It
 * then sets the enabled badge, the sign icon and the texts. Both the stored period and repeat
 * values are used directly as list indexes, so they must lie within those lists.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Class {@code AdapterFrequentRecords} to populate de {@link android.widget.ListView}.
 */

public class AdapterFrequentRecords extends CursorAdapter {
    // ==============================================================================================================//
    //                                      TAG FOR DEBUGGING PURPOSE                                               //
    // ==============================================================================================================//

    private static final String TAG = "ADAPTER_FREQUENT";

    // ==============================================================================================================//
    //                                              CLASS FIELDS                                                    //
    // ==============================================================================================================//

    private static final int                    LAYOUT_RESOURCE = R.layout.row_frequent_records;
    /**
     * Kept for string lookups, including in getRepetitions, which runs from the constructor after
     * this field is set.
     */
    private final Context                       context;
    private final Database                      database;
    private final Functions                     functions;
    private final Currency                      currency;
    /**
     * Built once; index 0 stands for repeating forever and index n for n times, up to 99.
     */
    private final List<String>                  listRepetitions;

    // ==============================================================================================================//
    //                                              CONSTRUCTOR                                                     //
    // ==============================================================================================================//

    /**
     * Public constructor for this {@code AdapterFrequentRecords} class
     * <p>
     *
     * @param context           This is the Application {@link Context}
     * @param cursor            This {@link Cursor} to the frequent records
     * @param database          This {@link Database} containing all the info about the Application
     * @param functions         {@link Functions} used to perform some functions
     */
    public AdapterFrequentRecords (Context context, Cursor cursor, Database database, Functions functions) {
        super(context, cursor, true);
        this.context    = context;
        this.database   = database;
        this.functions  = functions;
        // A fresh Currency on which no ISO code or symbol is set here, so every amount is
        // formatted with the same default setup.
        this.currency   = new Currency(context);
        listRepetitions = getRepetitions();
    }

    // ==============================================================================================================//
    //                                            HELPER METHODS                                                    //
    // ==============================================================================================================//

    private String getFrequent(int position) {
        List<String> list;
        // The resource array is read again on every call, so once per bound row; an out-of-range
        // position makes list.get throw IndexOutOfBoundsException.
        list = functions.getListFromResource(R.array.frequent_list);
        return list.get(position);
    }

    private List<String> getRepetitions() {
        // Always returns 100 labels, indexes 0 through 99.
        List<String> returnedList = new ArrayList<>();
        String stringTimes = context.getString(R.string.times);
        String stringTime = context.getString(R.string.time);
        // Index 0 is the "forever" label, matching bindView's treatment of repeat 0 as endless.
        returnedList.add(context.getString(R.string.forever).toLowerCase());
        // Index 1 uses the singular word; the loop below uses the plural for the rest.
        returnedList.add("1 " + stringTime);
        // Index i holds i plus the plural word, so index 5 shows "5" followed by the "times"
        // string.
        for (int i = 2; i <= 99; i++) {
            returnedList.add(i + " " + stringTimes);
        }
        return returnedList;
    }

    // ==============================================================================================================//
    //                                            CLASS OVERWRITE                                                   //
    // ==============================================================================================================//

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Theme selector = new Theme(context, view);

        // The header gets the theme's header style, and the title text below takes the header text
        // color to match.
        selector.setHeaderRelativeLayout(R.id.relativeLayoutHeader);

        ImageView signImage = view.findViewById(R.id.imageSign);
        TextView textTitle = view.findViewById(R.id.textTitle);
        TextView textEnabled = selector.setRowText(R.id.textEnabled);
        TextView textCategory = selector.setRowText(R.id.textCategory);
        TextView textAmount = selector.setRowText(R.id.textAmount);
        TextView textPeriod = selector.setRowText(R.id.textPeriod);
        TextView textStartDate = selector.setRowText(R.id.textStartDate);
        TextView textDescription = selector.setRowText(R.id.textDescription);
        textTitle.setTextColor(selector.getHeaderTextColor());

        // The title is the operations label plus the record id, so id 12 shows that label followed
        // by " 12".
        int id = database.getInteger(cursor, "_id");
        String title = context.getString(R.string.operations_title) + " " + id;
        double amount = database.getDouble(cursor, "amount");
        boolean enabled = database.getBoolean(cursor, "enabled");
        String category = database.getString(cursor, "category");
        int period = database.getInteger(cursor, "period");
        int repeat = database.getInteger(cursor, "repeat");
        int counter = database.getInteger(cursor, "counter");
        String description = database.getString(cursor, "detail");
        String sign = database.getString(cursor, "sign");
        String initialDate = database.getString(cursor, "initial_date");
        String nextDate = database.getString(cursor, "next_date");

        // Example: period 2 with repeat 3 gives the third frequent_list entry, a comma, then the
        // "3 times" label; a repeat above 99 would be outside listRepetitions.
        String textPeriodText = getFrequent(period) + ", " + listRepetitions.get(repeat);
        String startDate = context.getString(R.string.add_start) + " " + functions.getDateToDisplay(initialDate);
        String nextDateString = context.getString(R.string.add_next).toLowerCase() + " " +
                functions.getDateToDisplay(nextDate);
        String finished = context.getString(R.string.finished).toLowerCase() + "!";
        String textStartDateText;

        // A positive repeat ends the operation once counter reaches it: with repeat 3, a counter
        // of 2 shows the next date and a counter of 3 shows the finished mark.
        if (repeat > 0) {
            // Contemplates the case where the user didn't repeat "forever" the frequent operation.
            if (counter >= repeat) {
                // This block gets the text to display in the view if the frequent operation has already finished.
                textStartDateText = startDate + ", " + finished;
            } else {
                // This block gets the next date if the frequent operation still running.
                textStartDateText = startDate + ", " + nextDateString;
            }
        } else {
            // This block gets the next date if the user repeated the frequent operation forever
            textStartDateText = startDate + ", " + nextDateString;
        }

        // Enabled records show the enabled label on a green background and keep the schedule text
        // built above.
        if (enabled) {
            // ...this block is used when the frequent operation is enabled
            textEnabled.setText(R.string.dropbox_enabled);
            textEnabled.setTextColor(selector.getRowTextColor());
            textEnabled.setBackgroundResource(R.color.green_600);
        } else {
            // ...this block is used when the frequent operation is disabled, only the start date is shown
            String disabledDate = context.getString(R.string.add_start) + " "
                    + functions.getDateToDisplay(initialDate);
            // For disabled records, the text built above is replaced with the start date alone,
            // dropping the next date or finished mark.
            textStartDateText = disabledDate;
            textEnabled.setText(R.string.dropbox_disabled);
            // Disabled records use white text on dark grey instead of the theme's row color.
            textEnabled.setTextColor(selector.getColor(R.color.white));
            textEnabled.setBackgroundResource(R.color.grey_800);
        }

        // A null sign makes equals throw NullPointerException, which is caught and logged, so the
        // icon is simply not set on that bind.
        try {
            signImage.setImageResource((sign.equals("+") ? R.drawable.sign_big_income : R.drawable.sign_big_expense));
        } catch (NullPointerException e) {
            Log.e(TAG, "error: " + e.getMessage());
        }

        // All texts are written last, after the enabled branch has settled textStartDateText.
        textTitle.setText(title);
        textCategory.setText(category);
        textPeriod.setText(textPeriodText);
        textAmount.setText(currency.format(amount));
        textStartDate.setText(textStartDateText);
        textDescription.setText(description);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with a null root leaves the row's root layout parameters unapplied by the
        // inflater; bindView fills the row afterwards.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(LAYOUT_RESOURCE, null);
    }
}
