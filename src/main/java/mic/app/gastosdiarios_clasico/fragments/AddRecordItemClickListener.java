package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Oyente de elemento de las listas emergentes de FragmentAddRecord; delega en el método del
 * fragmento según el tipo.
 */
public final class AddRecordItemClickListener implements AdapterView.OnItemClickListener {

	public final int kind;
	public final FragmentAddRecord record;
	public final ArrayList list;
	public final Dialog dialog;

	/**
	 * Kind 0 selects a category and any other value an account. The list is passed on as a raw
	 * ArrayList.
	 */
	public AddRecordItemClickListener(FragmentAddRecord record, ArrayList list, Dialog dialog, int kind) {
		this.kind = kind;
		this.record = record;
		this.list = list;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		switch (kind) {
			case 0: record.onCategorySelected(list, dialog, adapter, v, position, id); break;
			default: record.onAccountSelected(list, dialog, adapter, v, position, id); break;
		}
	}
}
