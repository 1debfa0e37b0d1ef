/*
 * Renders report rows in a list. Each item is either an ad banner placed into a freshly inflated
 * frame, or a report line showing the concept, the formatted amount with an income or expense sign
 * icon, and an optional detail. getView inflates a new row on every call and does not reuse the
 * recycled view. The single Currency object is re-pointed to each row's ISO code just before
 * formatting, so its state follows whichever row was drawn last.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.Gravity;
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
import mic.app.gastosdiarios_clasico.models.ModelReportSimple;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adapter which manage the information of the least details report
 */
public class AdapterReportsSimple extends ArrayAdapter<ModelReportSimple> {

    private static final int LAYOUT_RESOURCE = R.layout.row_report_simple;

    private final LayoutInflater inflater;
    private final int gravity;
    private final boolean isTablet;
    private final Currency currency;
    private final Context context;

    public AdapterReportsSimple(Context context, Currency currency, boolean isTablet, List<ModelReportSimple> records, int gravity) {
        super(context, LAYOUT_RESOURCE, records);
        this.context = context;
        this.currency = currency;
        this.gravity = gravity;
        this.isTablet = isTablet;

        // Looked up once here; the requireNonNull calls in getView turn a missing inflater service
        // into an immediate NullPointerException.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        // When getItem yields null, neither branch runs and the incoming view is returned as is.
        ModelReportSimple model = getItem(position);
        if (model != null) {
            if (model.isAd()) {
                view = Objects.requireNonNull(inflater).inflate(R.layout.row_ad, null);
                FrameLayout layout = view.findViewById(R.id.layoutBanner);
                View adView = model.getAdView();

                // Removes the previously inserted banner before adding it again
                if (layout.getChildCount() > 0) {
                    layout.removeAllViews();
                }

                // Detaches the banner from the parent it is still attached to
                if (adView.getParent() != null) {
                    ((ViewGroup)adView.getParent()).removeView(adView);
                }

                // A View can have only one parent, and adding one that still has a parent throws
                // IllegalStateException, so the detach step above must come first.
                layout.addView(model.getAdView());

            } else {
                view = Objects.requireNonNull(inflater).inflate(LAYOUT_RESOURCE, null);

                Theme theme = new Theme(context, view);
                TextView textConcept = theme.setRowText(R.id.textConcept);
                TextView textAmount = theme.setRowText(R.id.textAmount);
                TextView textDetail = theme.setRowText(R.id.textDetail);

                // Only the exact string "+" counts as income; any other sign, including an empty
                // one, gets the expense drawable.
                boolean isIncome = model.getSign().equals("+");
                if (isTablet) {
                    updateDrawable(textAmount, isIncome ? R.drawable.sign_small_income : R.drawable.sign_small_expense);
                }
                else {
                    updateDrawable(textAmount, isIncome ? R.drawable.sign_xsmall_income : R.drawable.sign_xsmall_expense);
                }

                // The Currency instance is shared by every row and changed here, so this call must
                // come before format below, or the amount would use the previous row's code.
                currency.setIsoCode(model.getIsoCode());

                textConcept.setText(model.getConcept());
                // The caller's horizontal gravity is combined with BOTTOM, e.g. Gravity.START |
                // Gravity.BOTTOM keeps the text at the start and pins it to the bottom.
                textConcept.setGravity(gravity | Gravity.BOTTOM);
                textAmount.setText(currency.format(model.getAmount()));
                textDetail.setText(model.getDetail());
                // GONE rather than INVISIBLE, so an empty detail takes no space in the row.
                textDetail.setVisibility(model.getDetail().isEmpty() ? View.GONE : View.VISIBLE);
            }
        }

        return view;
    }

    /**
     * Puts the sign drawable on the end (right) side at its intrinsic size; the zeros clear the
     * other three sides.
     */
    private void updateDrawable(TextView textView, int drawableId) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
    }

}
