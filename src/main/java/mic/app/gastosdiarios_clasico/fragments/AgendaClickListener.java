package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

/**
 * Oyente de clic de los botones de FragmentAgenda; delega en el método del fragmento según el
 * tipo.
 */
public final class AgendaClickListener implements View.OnClickListener {

	public final int kind;
	public final FragmentAgenda agenda;

	/**
	 * Kinds 0 to 6 map to single actions. Any other value moves to the previous item.
	 */
	public AgendaClickListener(FragmentAgenda agenda, int kind) {
		this.kind = kind;
		this.agenda = agenda;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: agenda.go(1); break;
			case 1: agenda.showDialogMonths(); break;
			case 2: agenda.onStyleClick(v); break;
			case 3: agenda.showDialogShare(); break;
			case 4: agenda.onIncomeClick(v); break;
			case 5: agenda.onExpenseClick(v); break;
			case 6: agenda.showDialogCategories(); break;
			default: agenda.go(0); break;
		}
	}
}
