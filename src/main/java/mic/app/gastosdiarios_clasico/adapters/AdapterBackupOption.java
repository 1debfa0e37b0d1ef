/*
 * Fills each row of row_image_text with a backup place's logo and name and hides the selection
 * mark. A row is inflated only when the list offers no recycled view, and its title takes Theme's
 * dialog text style on every bind.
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
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adapter of the places a backup is made in or searched in (device, server, Drive, Dropbox,
 * e-mail): the logo of each place with its name.
 */
public class AdapterBackupOption extends ArrayAdapter<ModelImageText> {

    private static final int LAYOUT_RESOURCE = R.layout.row_image_text;

    private final Context context;

    public AdapterBackupOption(Context context, List<ModelImageText> items) {
        super(context, LAYOUT_RESOURCE, items);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // Recycled rows are reused; only a missing view is inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LAYOUT_RESOURCE, parent, false);
        }

        Theme theme = new Theme(context, view);
        ImageView imageIcon = view.findViewById(R.id.imageIcon);
        TextView textTitle = theme.setTextDialog(R.id.textTitle);
        // Hidden on every bind, so a recycled row never shows a mark.
        view.findViewById(R.id.imageSelected).setVisibility(View.GONE);

        ModelImageText model = getItem(position);
        // A null item leaves whatever the recycled row showed before.
        if (model != null) {
            imageIcon.setImageResource(model.getResource());
            // Literal text wins; only when it is null is the value from getString used.
            if (model.getText() != null) {
                textTitle.setText(model.getText());
            } else {
                textTitle.setText(model.getString());
            }
        }
        return view;
    }
}
