/*
 * Binds each ModelCurrency to a row_image_text row, showing its flag, its ISO code with its
 * symbol, and a check on the chosen currency. A row is inflated only when no recycled one is
 * given, and Theme styles its title as dialog text.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adapter of the currency pickers: flag, ISO code with its symbol, and a mark on the chosen one.
 */
public class AdapterCurrencies extends ArrayAdapter<ModelCurrency> {

    private static final int LAYOUT_RESOURCE = R.layout.row_image_text;

    private final Context context;

    public AdapterCurrencies(Context context, List<ModelCurrency> items) {
        super(context, LAYOUT_RESOURCE, items);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LAYOUT_RESOURCE, parent, false);
        }

        Theme theme = new Theme(context, view);
        ImageView imageIcon = view.findViewById(R.id.imageIcon);
        ImageView imageSelected = view.findViewById(R.id.imageSelected);
        TextView textTitle = theme.setTextDialog(R.id.textTitle);

        // A null item leaves the recycled row unchanged.
        ModelCurrency model = getItem(position);
        if (model != null) {
            // A currency without a flag keeps the space of the icon empty.
            imageIcon.setImageResource(model.getResource());
            // Three spaces separate code and symbol; for example ISO code "EUR" and symbol "€"
            // show as "EUR   €".
            textTitle.setText(model.getIsoCode() + "   " + model.getSymbol());
            // Every row gets either the check or the empty image, so a recycled row never keeps
            // another currency's mark.
            imageSelected.setImageResource(model.isSelected() ? R.drawable.small_ok : R.drawable.small_empty);
        }
        return view;
    }
}
