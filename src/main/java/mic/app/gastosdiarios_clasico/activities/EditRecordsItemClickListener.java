/*
 * Routes a row tap in a list dialog back to the record editor, passing the list, the dialog and
 * the tapped position. Mode 0 sets the account spinner and any other mode sets the category
 * spinner.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class EditRecordsItemClickListener implements AdapterView.OnItemClickListener {

    // Selects which handler the click is routed to
    public final int mode;
    public final ActivityEditRecords records;
    public final ArrayList list;
    public final Dialog dialog;

    public EditRecordsItemClickListener(ActivityEditRecords records, ArrayList list, Dialog dialog, int mode) {
        this.mode = mode;
        this.records = records;
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                records.setSpinnerAccount(list, dialog, position);
                break;

            default:
                records.setSpinnerCategory(list, dialog, position);
                break;
        }
    }
}
