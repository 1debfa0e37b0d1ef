/*
 * Handles a row tap in a month, year or category picker for the movement list. It forwards the
 * list and dialog captured at construction, plus the adapter callback's arguments, to
 * FragmentMovementList. Index 0 picks a month, index 1 a year, and anything else a category.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class MovementListItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentMovementList fragment;
    public final ArrayList list;
    public final Dialog dialog;
    public final int caseIndex;

    /**
     * The list reference is stored without copying, so changes made to that list later are what
     * the handler sees on the next tap.
     */
    public MovementListItemClickListener(FragmentMovementList fragment, ArrayList list,
                                         Dialog dialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (caseIndex) {
            case 0:
                fragment.handleMonthSelected(list, dialog, parent, view, position, id);
                break;
            case 1:
                fragment.handleYearSelected(list, dialog, parent, view, position, id);
                break;
            default:
                fragment.handleCategorySelected(list, dialog, parent, view, position, id);
                break;
        }
    }
}
