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
			case 0: budgets.showDialogEdit(true); break;
			case 1: budgets.go(0); break;
			case 2: budgets.go(1); break;
			case 3: budgets.showDialogMonths(); break;
			case 4: budgets.showDialogShare(); break;
			case 5: budgets.showDialogAccounts(); break;
			case 6: budgets.showDialogCategories(); break;
			default: budgets.showDialogPeriods(); break;
		}
	}
}
