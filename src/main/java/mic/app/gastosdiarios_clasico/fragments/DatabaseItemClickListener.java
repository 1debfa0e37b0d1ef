/*
 * Sends a tap on an item of a FragmentDatabase popup list to one of three fragment handlers,
 * passing along the list and dialog given at construction plus every tap argument unchanged.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * Oyente de elemento de las listas emergentes de FragmentDatabase; delega en el método del
 * fragmento según el tipo.
 */
public final class DatabaseItemClickListener implements AdapterView.OnItemClickListener {

	public final int kind;
	public final FragmentDatabase database;
	public final List list;
	public final Dialog dialog;

	public DatabaseItemClickListener(FragmentDatabase database, List list, Dialog dialog, int kind) {
		this.kind = kind;
		this.database = database;
		this.list = list;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Kind 0 picks applyConnection and kind 1 picks applySendTo; every other value, including
		// negatives, reaches applyBackupPeriod.
		switch (kind) {
			case 0: database.applyConnection(list, dialog, parent, view, position, id); break;
			case 1: database.applySendTo(list, dialog, parent, view, position, id); break;
			default: database.applyBackupPeriod(list, dialog, parent, view, position, id); break;
		}
	}
}
