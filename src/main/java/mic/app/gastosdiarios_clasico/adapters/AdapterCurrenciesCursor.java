package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * {@code CursorAdapter} of {@code table_currencies}: flag, ISO code with its symbol and a mark on
 * the selected currency.
 */
public class AdapterCurrenciesCursor extends CursorAdapter {

    private static final int                    LAYOUT_RESOURCE = R.layout.row_image_text;
    private final Database                      database;

    public AdapterCurrenciesCursor(Context context, Cursor cursor, Database database) {
        // true makes the adapter requery the cursor when its content changes.
        super(context, cursor, true);
        this.database = database;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Theme theme = new Theme(context, view);
        // Theme styling is applied on every bind, because rows are recycled.
        theme.setRowLayout(R.id.layoutRow);

        ImageView imageIcon = view.findViewById(R.id.imageIcon);
        ImageView imageSelected = view.findViewById(R.id.imageSelected);
        TextView textTitle = theme.setRowText(R.id.textTitle);

        String isoCode = database.getString(cursor, "iso_code");
        String symbol = database.getString(cursor, "symbol");
        String icon = database.getString(cursor, "icon");
        boolean selected = database.getBoolean(cursor, "selected");

        // The icon column holds the name of the flag drawable; a currency added by the user has
        // none, and its row shows no flag.
        imageIcon.setImageResource(icon.isEmpty() ? 0
                : context.getResources().getIdentifier(icon, "drawable", context.getPackageName()));
        textTitle.setText(isoCode + "   " + symbol);
        // Both branches set an image, so a recycled row never keeps another row's mark.
        imageSelected.setImageResource(selected ? R.drawable.small_ok : R.drawable.small_empty);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Only inflates; all content is set in bindView.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(LAYOUT_RESOURCE, parent, false);
    }
}
