/*
 * Binds the rows of the category report, reusing a row when the ListView passes one back. Each
 * ModelReportCategory gives a title, an amount formatted by Currency, and a percentage of its own
 * total. It also gives the icon, which Database looks up from the category, sign, account and
 * transfer flag. Theme styles the row and its three texts on every bind; title and amount are 18
 * sp on tablets and 14 sp otherwise. Database, Currency and the tablet flag come from the caller,
 * while Functions is built here for the percentage text.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelReportCategory;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adapter of the report by category: the category's icon, its title ("Food (3)"), its amount and
 * its share of the period total.
 */
public class AdapterReportsByCategory extends ArrayAdapter<ModelReportCategory> {

    private static final int LAYOUT_RESOURCE = R.layout.row_report_category;

    private final Context context;
    /**
     * Asked on each bind for the icon matching the row's category, sign, account and transfer
     * flag.
     */
    private final Database database;
    private final Currency currency;
    private final Functions functions;
    private final boolean isTablet;

    public AdapterReportsByCategory(Context context, Database database, Currency currency, boolean isTablet,
                                    List<ModelReportCategory> records) {
        super(context, LAYOUT_RESOURCE, records);
        this.context = context;
        this.database = database;
        this.currency = currency;
        this.isTablet = isTablet;
        this.functions = new Functions(context);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LAYOUT_RESOURCE, parent, false);
        }

        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);
        ImageView imageCategory = view.findViewById(R.id.imageCategory);
        TextView textTitle = theme.setRowText(R.id.textTitle);
        TextView textAmount = theme.setRowText(R.id.textAmount);
        // The percentage takes the discrete row style and keeps the size from the layout, since
        // only title and amount are resized below.
        TextView textPercent = theme.setRowTextDiscrete(R.id.textPercent);
        float size = isTablet ? 18 : 14;
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        textAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        ModelReportCategory model = getItem(position);
        if (model != null) {
            // The icon depends on the transfer flag and the account as well as the category, so
            // the same category name can show different icons.
            imageCategory.setImageResource(database.getCategoryIcon(model.getCategory(), model.getSign(),
                    model.getAccount(), model.isTransfer()));
            textTitle.setText(model.getTitle());
            textAmount.setText(currency.format(model.getAmount()));
            // A zero total (nothing in the period) gives no share rather than a division by zero.
            double percent = model.getTotal() == 0 ? 0 : model.getAmount() / model.getTotal() * 100;
            // With an amount of 25 and a total of 200 the share is 25 / 200 * 100 = 12.5, and
            // percentDouble turns it into the displayed text.
            textPercent.setText(functions.percentDouble(percent));
        }
        return view;
    }
}
