/*
 * Dispatches clicks on the movement list's controls to FragmentMovementList and always passes the
 * clicked view. Index 0 toggles expenses while the default branch toggles income, so the two
 * toggles sit at opposite ends of the index range. Indices 4 and 5 enable and disable search.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

public final class MovementListClickListener implements View.OnClickListener {
    public final FragmentMovementList fragment;
    public final int caseIndex;

    public MovementListClickListener(FragmentMovementList fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                fragment.onExpenseToggled(view);
                break;
            case 1:
                fragment.onCategoriesClicked(view);
                break;
            case 2:
                fragment.onMonthsClicked(view);
                break;
            case 3:
                fragment.onYearsClicked(view);
                break;
            case 4:
                fragment.enableSearch(view);
                break;
            case 5:
                fragment.disableSearch(view);
                break;
            case 6:
                fragment.onShareClicked(view);
                break;
            case 7:
                fragment.onOrderClicked(view);
                break;
            // Index 8 and any unlisted value toggle income.
            default:
                fragment.onIncomeToggled(view);
                break;
        }
    }
}
