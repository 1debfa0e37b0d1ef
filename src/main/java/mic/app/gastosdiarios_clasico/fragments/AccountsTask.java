package mic.app.gastosdiarios_clasico.fragments;

/**
 * Tareas de FragmentAccounts que se ejecutan según el tipo indicado.
 */
public final class AccountsTask implements Runnable {

	public final int kind;
	public final FragmentAccounts accounts;

	public AccountsTask(FragmentAccounts accounts, int kind) {
		this.kind = kind;
		this.accounts = accounts;
	}

	@Override
	public void run() {
		// Kind 0 and 1 match exactly; every other value, including negatives, runs
		// finishBackgroundUpdate, so a mistyped kind ends the update instead of failing.
		switch (kind) {
			case 0: accounts.readDatabaseInBackground(); break;
			case 1: accounts.updateOnBackground(); break;
			default: accounts.finishBackgroundUpdate(); break;
		}
	}
}
