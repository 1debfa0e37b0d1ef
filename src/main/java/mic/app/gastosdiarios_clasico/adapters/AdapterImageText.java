package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adapter of the option lists shown in dialogs: icon, text (given as a string resource or as
 * literal text) and a mark on the checked option.
 */
public class AdapterImageText extends ArrayAdapter<ModelImageText> {

    private static final int LAYOUT_RESOURCE = R.layout.row_image_text;

    private final Context context;
    private final boolean isTablet;
    private final boolean tintIcons;

    /**
     * @param tintIcons true paints the icons with the dialog text colour; false keeps the icons'
     *                  own colours (the logos of the backup destinations)
     */
    public AdapterImageText(Context context, boolean isTablet, List<ModelImageText> items, boolean tintIcons) {
        super(context, LAYOUT_RESOURCE, items);
        this.context = context;
        this.isTablet = isTablet;
        this.tintIcons = tintIcons;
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
        // Set on every call in sp: 18 on tablets, 16 otherwise.
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 18 : 16);

        ModelImageText model = getItem(position);
        if (model != null) {
            // The text is either a string resource or literal text, by the constructor used.
            if (model.getText() != null) {
                textTitle.setText(model.getText());
            } else {
                textTitle.setText(model.getString());
            }

            // getDrawable may give null, and then the icon is cleared rather than left from a
            // recycled row.
            Drawable icon = ContextCompat.getDrawable(context, model.getResource());
            if (icon != null && tintIcons) {
                // A private copy is tinted, so other views showing the same drawable keep its
                // colours.
                imageIcon.setImageDrawable(icon.mutate());
                theme.changeDrawableColor(imageIcon, theme.getDialogTextColor());
            } else {
                imageIcon.setImageDrawable(icon);
            }
            // Both branches set an image, so a recycled row never keeps another option's mark.
            imageSelected.setImageResource(model.isChecked() ? R.drawable.small_ok : R.drawable.small_empty);
        }
        return view;
    }
}
