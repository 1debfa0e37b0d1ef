/*
 * List adapter for single-choice texts: each row shows the model's text with a radio-on or
 * radio-off drawable at its end, chosen by isChecked. Recycled rows are reused, and since both
 * branches set the drawable, a reused row never keeps the previous item's mark.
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
import java.util.Objects;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelSimpleText;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adapter of texts with a radio mark showing which one is checked
 */
public class AdapterSimpleText extends ArrayAdapter<ModelSimpleText> {
	
	private static final int LAYOUT_RESOURCE = R.layout.row_simple_text;
	
    private final Context context;
    
    public AdapterSimpleText(Context context, List<ModelSimpleText> items) {
		super(context, LAYOUT_RESOURCE, items);
        this.context = context;
	}

    @NonNull
    @Override
	public View getView(int position, View view, @NonNull ViewGroup parent) {
		
		// Inflates only when the list passes no recycled view; otherwise the old row is restyled
		// and refilled below.
		if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            view = inflater.inflate(LAYOUT_RESOURCE, null);
		}

		// Theme styling is applied on every call, recycled views included, before the text is set.
		Theme theme = new Theme(context, view);
		TextView text = theme.setTextDialog(R.id.textSimple);
        ModelSimpleText model = getItem(position);
		
		// If getItem yields null, the row keeps whatever text and mark it already had.
		if (model != null) {
			text.setText(model.getText());
			
			if (model.isChecked()) {
				text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_on, 0);
			} else {
				text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_off, 0);
			}
		}
		
		return view;
	}

}
