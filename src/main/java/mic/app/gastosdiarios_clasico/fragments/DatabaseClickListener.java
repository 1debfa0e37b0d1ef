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
			case 0: FragmentDatabase.onBackupMenuClick(database, v); break;
			case 1: FragmentDatabase.onActionOneClick(database, v); break;
			case 2: FragmentDatabase.onConnectionClick(database, v); break;
			case 3: FragmentDatabase.onDeviceBackupClick(database, v); break;
			case 4: FragmentDatabase.onSearchBackupClick(database, v); break;
			case 5: FragmentDatabase.onResetClick(database, v); break;
			case 6: FragmentDatabase.onDetailsClick(database, v); break;
			default: FragmentDatabase.onEmailClick(database, v); break;
		}
	}
}
