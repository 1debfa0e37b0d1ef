package mic.app.gastosdiarios_clasico.fragments;

import mic.app.gastosdiarios_clasico.dialogs.DialogCalculator;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalendar;
import mic.app.gastosdiarios_clasico.server.RequestExchangeRate;

/**
 * Callbacks de FragmentAccounts: resultado de la calculadora, consulta del tipo de cambio y
 * fecha del calendario. Cada uno delega en un método del fragmento.
 */
public final class AccountsCallbacks implements DialogCalculator.OnUpdateResultListener, RequestExchangeRate.OnFinished, DialogCalendar.OnUpdateDateListener {

	public final FragmentAccounts accounts;

	/**
	 * The fragment is kept for the listener's whole life and passed unchanged to each
	 * fragment method.
	 */
	public AccountsCallbacks(FragmentAccounts accounts) {
		this.accounts = accounts;
	}

	@Override
	public void onFinish(Boolean success, String error, double exchangeRate) {
		accounts.saveRate(success, error, exchangeRate);
	}

	@Override
	public void onUpdateDate(String date) {
		accounts.applyCalendarDate(date);
	}

	@Override
	public void onUpdateResult(String quantity) {
		accounts.applyCalculatorResult(quantity);
	}
}
