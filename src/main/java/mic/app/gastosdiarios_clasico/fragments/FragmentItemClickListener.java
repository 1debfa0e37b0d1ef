/*
 * Serves as the one item-click listener for several list screens. The fragment is stored as the
 * base Fragment type, and each case casts it to the concrete screen before forwarding the adapter
 * callback's arguments. The index must match the fragment's real class. A mismatch shows up only
 * on the first tap, as a ClassCastException.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios_clasico.dialogs.DialogBackups;

public final class FragmentItemClickListener implements AdapterView.OnItemClickListener {
    public final Fragment fragment;
    public final int caseIndex;

    /**
     * The index comes first here, unlike the other listeners in this package, which take it last.
     */
    public FragmentItemClickListener(int caseIndex, Fragment fragment) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (caseIndex) {
            case 0:
                ((FragmentAccounts) fragment).showDialogMenu(view, id);
                break;
            case 1:
                ((FragmentAgenda) fragment).onBalanceItemClick(parent, view, position, id);
                break;
            case 2:
                ((FragmentBudgets) fragment).showDialogMenu(view, id);
                break;
            case 3:
                ((FragmentCurrencyFormat) fragment).onCurrencyItemSelected(parent, view, position, id);
                break;
            case 4:
                ((FragmentFrequentRecords) fragment).onRecordItemClick(parent, view, position, id);
                break;
            case 5:
                ((FragmentMovementList) fragment).onRecordsMenuClicked(parent, view, position, id);
                break;
            case 6:
                ((FragmentReportByCategory) fragment).openCategoryDetail(parent, view, position, id);
                break;
            case 7:
                ((FragmentReportByDate) fragment).onListItemClick(parent, view, position, id);
                break;
            // Any index outside 0 to 7 casts the fragment to DialogBackups. It then calls the
            // static handler with that instance as first argument, so the handler reaches the same
            // state an instance method would.
            default:
                DialogBackups.onBackupItemClick((DialogBackups) fragment, parent, view, position, id);
                break;
        }
    }
}
