package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.adapters.AdapterList;

/**
 * Oyente de elemento de las listas de FragmentAgenda que usan un AdapterList; delega en el
 * método del fragmento según el tipo.
 */
public final class AgendaListItemClickListener implements AdapterView.OnItemClickListener {

	public final int kind;
	public final FragmentAgenda agenda;
	public final AdapterList adapter;
	public final TextView view;

	/**
	 * Kind 0 handles a calendar cell and any other value a list row. Both get the same adapter and
	 * TextView.
	 */
	public AgendaListItemClickListener(FragmentAgenda agenda, AdapterList adapter, TextView view, int kind) {
		this.kind = kind;
		this.agenda = agenda;
		this.adapter = adapter;
		this.view = view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		switch (kind) {
			case 0: agenda.onCellItemSelected(adapter, view, parent, v, position, id); break;
			default: agenda.onListItemSelected(adapter, view, parent, v, position, id); break;
		}
	}
}
