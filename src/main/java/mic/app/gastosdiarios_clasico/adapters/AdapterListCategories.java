/*
 * Binds each category of a picker list to a row_image_text row, reusing the row the list passes
 * back when there is one. The icon, the category name and a ticked or empty mark come from the
 * ModelCategories at that position. Theme styles the title, sized 18 sp on tablets and 16 sp
 * otherwise. The chosen category is whatever model has isSelected set, so the owner decides how
 * many can be marked.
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
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adapter of the category pickers: the category's icon, its name and a mark on the chosen one.
 */
public class AdapterListCategories extends ArrayAdapter<ModelCategories> {

    /**
     * Shared with ArrayAdapter's constructor so the adapter and getView inflate the same row.
     */
    private static final int LAYOUT_RESOURCE = R.layout.row_image_text;

    private final Context context;
    private final boolean isTablet;

    public AdapterListCategories(Context context, boolean isTablet, List<ModelCategories> items) {
        super(context, LAYOUT_RESOURCE, items);
        this.context = context;
        this.isTablet = isTablet;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // Only a missing view is inflated; otherwise the recycled row is rebound below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LAYOUT_RESOURCE, parent, false);
        }

        Theme theme = new Theme(context, view);
        ImageView imageIcon = view.findViewById(R.id.imageIcon);
        ImageView imageSelected = view.findViewById(R.id.imageSelected);
        TextView textTitle = theme.setTextDialog(R.id.textTitle);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 18 : 16);

        ModelCategories model = getItem(position);
        if (model != null) {
            imageIcon.setImageResource(model.getResource());
            textTitle.setText(model.getCategory());
            // Set on every bind, so a reused row shows this category's state and not the previous
            // one's.
            imageSelected.setImageResource(model.isSelected() ? R.drawable.small_ok : R.drawable.small_empty);
        }
        return view;
    }
}
