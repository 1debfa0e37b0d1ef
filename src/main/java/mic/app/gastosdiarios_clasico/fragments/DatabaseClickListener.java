package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

/**
 * Oyente de clic de los botones de FragmentDatabase; delega en el método del fragmento según
 * el tipo.
 */
public final class DatabaseClickListener implements View.OnClickListener {

	public final int kind;
	public final FragmentDatabase database;

	/**
	 * Kinds 0 to 6 map to single actions. Any other value opens email.
	 */
	public DatabaseClickListener(FragmentDatabase database, int kind) {
		this.kind = kind;
		this.database = database;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: database.openBackupMenu(); break;
			case 1: database.openSendMenu(); break;
			case 2: database.openConnectionMenu(); break;
			case 3: database.showCreateBackupDialog(); break;
			case 4: database.showSearchBackupDialog(); break;
			case 5: database.showDialogReset(); break;
			case 6: database.showDialogDetails(); break;
			default: database.signInGoogle(); break;
		}
	}
}
