/*
 * Lists database backup files, with icons chosen from one origin code fixed for the whole adapter.
 * getView reuses or inflates a row, applies the theme, and sets the origin's default icon. It then
 * fills the texts from the item at that position. For origin 1 it shows the creation date and
 * place with the server icon; for any other origin it shows the file name and a date text. Because
 * the origin is set once in the constructor, all rows of one adapter take the same branch.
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
import java.util.Objects;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * {@code android.widget.ArrayAdapter} class for populating the Database files in a {@link android.widget.ListView}
 */
public class AdapterFileBackup extends ArrayAdapter<ModelFileBackup> {
    // ==============================================================================================================//
    //                                              CLASS FIELDS                                                    //
    // ==============================================================================================================//

    private static final int                    LAYOUT_RESOURCE = R.layout.row_file;
    private final Context                       context;
    /**
     * Origin code given at construction; getResource maps 1, 2 and 3 to their own icons and any
     * other value to the device icon.
     */
    private final int                           origin;

    // ==============================================================================================================//
    //                                              CLASS CONSTRUCTOR                                               //
    // ==============================================================================================================//

    /**
     * Public constructor for this {@code AdapterFileBackup} class
     * <p>
     *
     * @param context           {@link Context} used to build the adapter
     * @param list              {@link List<ModelFileBackup>} containing the database file backups to display
     * @param origin            origin of these database file backups
     */
    public AdapterFileBackup(Context context, List<ModelFileBackup> list, int origin) {
        super(context, LAYOUT_RESOURCE, list);
        this.context = context;
        this.origin = origin;
    }

    // ==============================================================================================================//
    //                                              HELPER METHODS                                                  //
    // ==============================================================================================================//

    // SELECT THE ICON THAT IDENTIFY EACH ORIGIN (LOCAL STORAGE, SERVER, DROPBOX OR GOOGLE DRIVE)
    private int getResource(boolean isInServer) {
        // Only origin 1 looks at isInServer. Origin 2, for example, returns the drive icon for
        // both true and false.
        int resource;
        switch (origin) {
            case 1:
                resource = isInServer ? R.drawable.file_database_server : R.drawable.file_database_ok;
                break;
            case 2:
                resource = R.drawable.file_database_drive;
                break;
            case 3:
                resource = R.drawable.file_database_dropbox;
                break;
            default:
                resource = R.drawable.file_database_device;
                break;
        }
        return resource;
    }

    // ==============================================================================================================//
    //                                            CLASS OVERWRITE                                                   //
    // ==============================================================================================================//

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        // A recycled convertView is reused as it is, so the icon, the colors and the texts below
        // are assigned again on each call to replace the previous item's values.
        if (null == rowView){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
            Objects.requireNonNull(inflater);
            rowView = inflater.inflate(LAYOUT_RESOURCE, null);
        }
        Theme theme = new Theme(context, rowView);
        // Applies the theme's row styling to the row's root layout.
        theme.setRowRelativeLayout(R.id.layoutRow);

        ImageView imageBackup = rowView.findViewById(R.id.imageBackup);
        TextView textBackup = rowView.findViewById(R.id.textBackup);
        TextView textDate = rowView.findViewById(R.id.textDate);

        // The date view is hidden on every call, recycled rows included.
        textDate.setVisibility(View.GONE);

        // The default icon is set before the item is read, so a row whose item is null still shows
        // the origin's icon; origin 1 replaces it with the server icon below.
        int resource = getResource(false);

        imageBackup.setImageResource(resource);
        textBackup.setTextColor(theme.getRowTextColor());
        textDate.setTextColor(theme.getRowTextColor());

        ModelFileBackup model = getItem(position);

        String date = "";
        String data;

        if (null != model) {
            // Origin 1 rows join the creation date and place with an arrow, such as "date ->
            // place", and switch to the server icon.
            if (origin == 1) {
                date += model.getDateCreated() + " -> " + model.getCreatedIn();
                resource = getResource(true);
                textBackup.setText(date);
                imageBackup.setImageResource(resource);
            } else {
                data = model.getFileTime();
                // An empty time leaves only the date; otherwise the date and the time go on two
                // lines.
                if (data.isEmpty()) {
                    textDate.setText(model.getFileDate());
                } else {
                    date = model.getFileDate() + "\n" + data;
                    textDate.setText(date);
                }
                // For these origins the main text is the file name, while the date goes to the
                // date view.
                data = model.getFileName();
                textBackup.setText(data);
            }
        }
        return rowView;
    }
}
