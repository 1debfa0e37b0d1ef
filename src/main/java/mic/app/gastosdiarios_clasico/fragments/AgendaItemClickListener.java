package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Oyente de elemento de las listas emergentes de FragmentAgenda; delega en el método del
 * fragmento según el tipo.
 */
public final class AgendaItemClickListener implements AdapterView.OnItemClickListener {

	public final int kind;
	public final FragmentAgenda agenda;
	public final ArrayList list;
	public final Dialog dialog;

	/**
	 * Kind 0 picks a category and any other value a month.
	 */
	public AgendaItemClickListener(FragmentAgenda agenda, ArrayList list, Dialog dialog, int kind) {
		this.kind = kind;
		this.agenda = agenda;
		this.list = list;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		switch (kind) {
			case 0: agenda.onCategorySelected(list, dialog, adapter, v, position, id); break;
			default: agenda.onMonthSelected(list, dialog, adapter, v, position, id); break;
		}
	}
}
