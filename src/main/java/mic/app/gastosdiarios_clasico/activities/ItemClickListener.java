/*
 * Dispatches list-row taps from picker dialogs on several screens, choosing the handler by mode
 * and passing it the backing list, a text control and the dialog. The textView field is cast per
 * mode: to EditText for the string pickers in mode 1 and the default case, and to Button for the
 * year and month pickers in modes 2 to 4. Passing a plain TextView in those modes fails with a
 * ClassCastException on the first tap.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.fragments.FragmentDevelopment;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByDate;
import mic.app.gastosdiarios_clasico.fragments.FragmentSettings;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

    // Selects which handler the click is routed to
    public final int mode;
    public final Object target;
    /**
     * Raw list. Modes 0, 2 and 4 cast it to ArrayList, so callers for those modes must supply one.
     */
    public final List list;
    public final TextView textView;
    public final Dialog dialog;

    public ItemClickListener(Object target, List list, TextView textView, Dialog dialog, int mode) {
        this.mode = mode;
        this.target = target;
        this.list = list;
        this.textView = textView;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                ((ActivityEditCategories) target).onEditAccountSelected((ArrayList) list,
                        textView, dialog, parent, view, position, id);
                break;

            case 1:
                ((FragmentDevelopment) target).selectString(list, (EditText) textView, dialog, parent, view, position, id);
                break;

            case 2:
                ((FragmentReportByCategory) target).selectYear(
                        (ArrayList) list,
                        (Button) textView, dialog, parent, view, position, id);
                break;

            case 3:
                ((FragmentReportByDate) target).onMonthSelected(
                        list,
                        (Button) textView, dialog, parent, view, position, id);
                break;

            case 4:
                ((FragmentReportByDate) target).onYearSelected(
                        (ArrayList) list,
                        (Button) textView, dialog, parent, view, position, id);
                break;

            // Unlike the other cases, this handler gets only the position, not the parent, view or
            // id.
            default:
                ((FragmentSettings) target).selectString(list, (EditText) textView, dialog, position);
                break;
        }
    }
}
