package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Routes an item click to one of two handlers on the fragment, chosen by caseIndex. 0
 * selects an account. Any other value, including negatives, falls through to category selection.
 */
public final class FrequentRecordsItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentFrequentRecords fragment;
    public final ArrayList list;
    public final Dialog dialog;
    public final int caseIndex;

    public FrequentRecordsItemClickListener(FragmentFrequentRecords fragment, ArrayList list,
                                            Dialog dialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The list and dialog are handed to the handler unchanged, and this class never reads
        // them, so the handler gets the same references the caller passed in.
        switch (caseIndex) {
            case 0:
                fragment.selectAccount(list, dialog, parent, view, position, id);
                break;
            default:
                fragment.selectCategory(list, dialog, parent, view, position, id);
                break;
        }
    }
}
