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
			case 0: FragmentAgenda.onNextClick(agenda, v); break;
			case 1: FragmentAgenda.onMonthsClick(agenda, v); break;
			case 2: FragmentAgenda.onStyleClick(agenda, v); break;
			case 3: FragmentAgenda.onShareClick(agenda, v); break;
			case 4: FragmentAgenda.onIncomeClick(agenda, v); break;
			case 5: FragmentAgenda.onExpenseClick(agenda, v); break;
			case 6: FragmentAgenda.onCategoriesClick(agenda, v); break;
			default: FragmentAgenda.onPreviousClick(agenda, v); break;
		}
	}
}
