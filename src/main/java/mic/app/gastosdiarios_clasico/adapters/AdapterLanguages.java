/*
 * Binds each ModelLanguage to a row_image_text row with the icon hidden, showing the language's
 * value text and a check on the selected one. A row is inflated only when no recycled view is
 * offered, and Theme styles its title as dialog text.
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
import mic.app.gastosdiarios_clasico.models.ModelLanguage;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adapter of the language picker: the language name and a mark on the language in use.
 */
public class AdapterLanguages extends ArrayAdapter<ModelLanguage> {

    private static final int LAYOUT_RESOURCE = R.layout.row_image_text;

    private final Context context;

    public AdapterLanguages(Context context, List<ModelLanguage> items) {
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
        // Languages have no icon, so it is hidden on every bind.
        view.findViewById(R.id.imageIcon).setVisibility(View.GONE);
        ImageView imageSelected = view.findViewById(R.id.imageSelected);
        TextView textTitle = theme.setTextDialog(R.id.textTitle);

        ModelLanguage model = getItem(position);
        // A null item keeps the recycled row's previous content.
        if (model != null) {
            textTitle.setText(model.getValue());
            // The empty image replaces the check on unselected rows, so recycling never carries a
            // mark over.
            imageSelected.setImageResource(model.isSelected() ? R.drawable.small_ok : R.drawable.small_empty);
        }
        return view;
    }
}
