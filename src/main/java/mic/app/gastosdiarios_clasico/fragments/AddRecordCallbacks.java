package mic.app.gastosdiarios_clasico.fragments;

import mic.app.gastosdiarios_clasico.dialogs.DialogCalculator;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalendar;

/**
 * Callbacks de FragmentAddRecord: la fecha elegida en el calendario y el importe calculado.
 * Cada método delega en otro de FragmentAddRecord.
 */
public final class AddRecordCallbacks implements DialogCalendar.OnUpdateDateListener, DialogCalculator.OnUpdateResultListener {

	public final FragmentAddRecord record;

	public AddRecordCallbacks(FragmentAddRecord record) {
		this.record = record;
	}

	@Override
	public void onUpdateDate(String date) {
		record.onDateSelected(date);
	}

	@Override
	public void onUpdateResult(String quantity) {
		record.onAmountCalculated(quantity);
	}
}
