/*
 * Shows one line of credit text per ModelContribution in the shared row_image_text layout, with
 * both of the layout's images hidden. A row is inflated only when no recycled view is offered, and
 * its title takes Theme's plain text style, not the dialog style the picker adapters use.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelContribution;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adapter of the credits on the contact screens: one text per collaborator or translation.
 */
public class AdapterContribution extends ArrayAdapter<ModelContribution> {

    private static final int LAYOUT_RESOURCE = R.layout.row_image_text;

    private final Context context;

    public AdapterContribution(Context context, List<ModelContribution> items) {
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
        // Both images are hidden on every bind, so recycled rows stay text-only.
        view.findViewById(R.id.imageIcon).setVisibility(View.GONE);
        view.findViewById(R.id.imageSelected).setVisibility(View.GONE);
        // Styled as screen text, since the credits are listed on a screen and not in a dialog.
        TextView textTitle = theme.setTextView(R.id.textTitle);

        ModelContribution model = getItem(position);
        // A null item keeps the recycled row's previous text.
        if (model != null) {
            textTitle.setText(model.getText());
        }
        return view;
    }
}
