package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

/**
 * 0 toggles expense, 1 categories, 2 months, 3 years, 4 enables search, 5 disables search, 6
 * share, 7 order.
 */
public final class MovementListClickListener implements View.OnClickListener {
    public final FragmentMovementList fragment;
    public final int caseIndex;

    public MovementListClickListener(FragmentMovementList fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Unmatched indexes, including negatives, toggle income.
        switch (caseIndex) {
            case 0:
                FragmentMovementList.onExpenseToggled(fragment, view);
                break;
            case 1:
                FragmentMovementList.onCategoriesClicked(fragment, view);
                break;
            case 2:
                FragmentMovementList.onMonthsClicked(fragment, view);
                break;
            case 3:
                FragmentMovementList.onYearsClicked(fragment, view);
                break;
            case 4:
                FragmentMovementList.enableSearch(fragment, view);
                break;
            case 5:
                FragmentMovementList.disableSearch(fragment, view);
                break;
            case 6:
                FragmentMovementList.onShareClicked(fragment, view);
                break;
            case 7:
                FragmentMovementList.onOrderClicked(fragment, view);
                break;
            default:
                FragmentMovementList.onIncomeToggled(fragment, view);
                break;
        }
    }
}
