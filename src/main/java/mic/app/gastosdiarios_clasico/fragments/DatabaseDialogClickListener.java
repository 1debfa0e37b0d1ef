package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;

/**
 * Oyente de clic de los diálogos de FragmentDatabase; delega en el método del fragmento según
 * el tipo.
 */
public final class DatabaseDialogClickListener implements View.OnClickListener {

	public final int kind;
	public final FragmentDatabase database;
	public final Dialog dialog;

	/**
	 * Kinds 0 and 1 are test-mode steps. Any other value confirms the reset.
	 */
	public DatabaseDialogClickListener(FragmentDatabase database, Dialog dialog, int kind) {
		this.kind = kind;
		this.database = database;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: database.showDialogTest(dialog); break;
			case 1: database.runFillDatabase(dialog); break;
			default: database.runReset(dialog); break;
		}
	}
}
