package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelReportDouble;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adapter of the report by date when it shows income and expense together: one row per period with
 * its income and its expense, and the banner rows placed among them.
 */
public class AdapterReportsDouble extends ArrayAdapter<ModelReportDouble> {

    private static final int LAYOUT_RESOURCE = R.layout.row_report_double;

    private final LayoutInflater inflater;
    private final boolean isTablet;
    private final Currency currency;
    private final Context context;

    public AdapterReportsDouble(Context context, Currency currency, boolean isTablet, List<ModelReportDouble> records) {
        super(context, LAYOUT_RESOURCE, records);
        this.context = context;
        this.currency = currency;
        this.isTablet = isTablet;

        // getSystemService may return null, hence the requireNonNull at each inflate below.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        // Rows are inflated fresh on every call, so ad rows and report rows never receive each
        // other's layout.
        ModelReportDouble model = getItem(position);
        if (model != null) {
            if (model.isAd()) {
                // Inflated with no parent, so the row is not attached here; the list adds it.
                view = Objects.requireNonNull(inflater).inflate(R.layout.row_ad, null);
                FrameLayout layout = view.findViewById(R.id.layoutBanner);
                // The same banner view lives in the model and moves from row to row as the list is
                // scrolled.
                View adView = model.getAdView();

                // Leaves the frame holding the banner only, whatever the layout brings inside it.
                if (layout.getChildCount() > 0) {
                    layout.removeAllViews();
                }

                // The banner may still hang from the row it was shown in before.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // A View can have only one parent; adding it while it still hangs from an old row
                // would throw, which is why it is detached above.
                layout.addView(adView);

            } else {
                view = Objects.requireNonNull(inflater).inflate(LAYOUT_RESOURCE, null);

                Theme theme = new Theme(context, view);
                TextView textTitle = theme.setRowText(R.id.textTitle);
                TextView textIncome = theme.setRowText(R.id.textIncome);
                TextView textExpense = theme.setRowText(R.id.textExpense);

                textTitle.setText(model.getTitle());
                textIncome.setText(currency.format(model.getIncome()));
                textExpense.setText(currency.format(model.getExpense()));
                // Tablets use the small sign drawables and other devices the extra small ones.
                textIncome.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        isTablet ? R.drawable.sign_small_income : R.drawable.sign_xsmall_income, 0);
                textExpense.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        isTablet ? R.drawable.sign_small_expense : R.drawable.sign_xsmall_expense, 0);
            }
        }

        return view;
    }
}
