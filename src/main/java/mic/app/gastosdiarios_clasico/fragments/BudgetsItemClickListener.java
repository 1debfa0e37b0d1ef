package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Oyente de elemento de las listas emergentes de FragmentBudgets que reciben la lista mostrada;
 * delega en el método del fragmento según el tipo.
 */
public final class BudgetsItemClickListener implements AdapterView.OnItemClickListener {

	public final int kind;
	public final FragmentBudgets budgets;
	public final ArrayList list;
	public final Dialog dialog;

	/**
	 * Kind 0 selects a category and any other value an account, from a raw list.
	 */
	public BudgetsItemClickListener(FragmentBudgets budgets, ArrayList list, Dialog dialog, int kind) {
		this.kind = kind;
		this.budgets = budgets;
		this.list = list;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		switch (kind) {
			case 0: budgets.onCategorySelected(list, dialog, adapter, v, position, id); break;
			default: budgets.onAccountSelected(list, dialog, adapter, v, position, id); break;
		}
	}
}
