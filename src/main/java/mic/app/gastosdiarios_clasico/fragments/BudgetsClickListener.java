package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

/**
 * Oyente de clic de los botones de FragmentBudgets; delega en el método del fragmento según el
 * tipo.
 */
public final class BudgetsClickListener implements View.OnClickListener {

	public final int kind;
	public final FragmentBudgets budgets;

	/**
	 * Kinds 0 to 6 map to single actions. Any other value opens the period picker.
	 */
	public BudgetsClickListener(FragmentBudgets budgets, int kind) {
		this.kind = kind;
		this.budgets = budgets;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: FragmentBudgets.openNewBudgetDialog(budgets, v); break;
			case 1: FragmentBudgets.goPreviousMonth(budgets, v); break;
			case 2: FragmentBudgets.goNextMonth(budgets, v); break;
			case 3: FragmentBudgets.openMonthPicker(budgets, v); break;
			case 4: FragmentBudgets.shareDetail(budgets, v); break;
			case 5: FragmentBudgets.onActionFiveClick(budgets, v); break;
			case 6: FragmentBudgets.openCategoryPicker(budgets, v); break;
			default: FragmentBudgets.openPeriodPicker(budgets, v); break;
		}
	}
}
