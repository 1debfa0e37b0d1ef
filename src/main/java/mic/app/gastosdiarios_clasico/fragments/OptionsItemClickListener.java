package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import mic.app.gastosdiarios_clasico.utils.MenuRecords;

/**
 * Oyente de elemento de las listas emergentes de FragmentBudgets (tipo 0),
 * FragmentCurrencyFormat (tipo 1) y MenuRecords; recibe el dueño de la lista y el diálogo.
 */
public final class OptionsItemClickListener implements AdapterView.OnItemClickListener {

	public final int kind;
	public final Object owner;
	public final Dialog dialog;

	/**
	 * owner must match kind: kind 0 needs a FragmentBudgets and kind 1 a FragmentCurrencyFormat.
	 * Any other kind casts owner to MenuRecords, so a wrong pair fails with ClassCastException.
	 */
	public OptionsItemClickListener(Object owner, Dialog dialog, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		switch (kind) {
			case 0: ((FragmentBudgets) owner).onPeriodSelected(dialog, adapter, v, position, id); break;
			case 1: ((FragmentCurrencyFormat) owner).onDecimalSelected(dialog, adapter, v, position, id); break;
			default: MenuRecords.onMenuItemClick((MenuRecords) owner, dialog, adapter, v, position, id); break;
		}
	}
}
