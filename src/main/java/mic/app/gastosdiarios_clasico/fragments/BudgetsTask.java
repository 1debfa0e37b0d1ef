package mic.app.gastosdiarios_clasico.fragments;

/**
 * Tareas de FragmentBudgets que se ejecutan según el tipo indicado.
 */
public final class BudgetsTask implements Runnable {

	public final int kind;
	public final FragmentBudgets budgets;

	/**
	 * Kind 0 calls the instance method updateOnBackground. Kind 1 calls runUpdate and all other
	 * values call finishUpdate, both instance methods.
	 */
	public BudgetsTask(FragmentBudgets budgets, int kind) {
		this.kind = kind;
		this.budgets = budgets;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0: budgets.updateOnBackground(); break;
			case 1: budgets.runUpdate(); break;
			default: budgets.finishUpdate(); break;
		}
	}
}
