package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * {@code CursorAdapter} class used to adapter the content of the database to populate a {@link android.widget.ListView}
 */
public class AdapterEditCategories extends CursorAdapter{
    // ==============================================================================================================//
    //                                              CLASS FIELDS                                                    //
    // ==============================================================================================================//

    private boolean							    allAccounts                     = false;
    /**
     * Kept static because every instance inflates the same row layout.
     */
    private static final int					LAYOUT_RESOURCE                 = R.layout.row_category;
    private final Database					    database;
    private final IconFactory                   iconFactory;

    // ==============================================================================================================//
    //                                              CLASS CONSTRUCTOR                                               //
    // ==============================================================================================================//

    /**
     * Public constructor for this {@code AdapterEditCategories} class
     * <p>
     *
     * @param cursor            A cursor to the resources to adapter
     * @param context           {@link Context} used to build the adapter
     * @param database          The {@link Database} that contains all the info about this App
     * @param iconFactory       {@link IconFactory} used to obtain the icons used in the App
     */
    public AdapterEditCategories(Context context, Cursor cursor, Database database, IconFactory iconFactory) {
        super(context, cursor, true);
        this.database 		= database;
        this.iconFactory 	= iconFactory;
    }

    // ==============================================================================================================//
    //                                        CLASS AND SUB-CLASS METHODS                                           //
    // ==============================================================================================================//

    /**
     * Method to indicate if the adapter has to display the account of each category next to its name.
     *
     * @param allAccounts if true, each row shows the category followed by its account; if false, only the category.
     */
    public void setAllAccounts(boolean allAccounts) {
        // Takes effect on rows bound after the call; rows already visible keep their text until
        // they are rebound.
        this.allAccounts = allAccounts;
    }

    // ==============================================================================================================//
    //                                            CLASS OVERWRITE                                                   //
    // ==============================================================================================================//

    @Override
	public void bindView(View v, Context context, Cursor cursor) {
        final Theme theme = new Theme(context, v);
        theme.setRowRelativeLayout(R.id.relativeLayout);

        LinearLayout layoutCategory = v.findViewById(R.id.layoutCategory);

        final ImageView imageCategory   = v.findViewById(R.id.imageCategory);
        final TextView textCategory     = v.findViewById(R.id.textCategory);
        final ImageView imageSelected   = v.findViewById(R.id.imageSelected);

        final int resourceTextColorRow = theme.getRowTextColor();

        layoutCategory.setBackgroundResource(theme.getHeaderBackgroundResource());

        textCategory.setTextColor(resourceTextColorRow);

        String category;
        String resource;
        String account;
        boolean selected;

        int resourceImage;

        category    = database.getString(cursor, "category");
        resource    = database.getString(cursor, "icon");
        account     = database.getString(cursor, "account");
        selected    = database.getBoolean(cursor, "selected");

        resourceImage = iconFactory.getCategoryResource(resource);

        imageCategory.setImageResource(resourceImage);
        // Every bind sets the selection image explicitly, so a reused row never keeps a stale
        // mark.
        imageSelected.setImageResource(selected ? R.drawable.small_ok : R.drawable.small_empty);

        // With allAccounts set, the row reads as the category followed by its account in
        // parentheses.
        category = allAccounts ? category + " - (" + account + ")" : category;

        textCategory.setText(category);
    }

    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return inflater.inflate(LAYOUT_RESOURCE, null);
	}
}
