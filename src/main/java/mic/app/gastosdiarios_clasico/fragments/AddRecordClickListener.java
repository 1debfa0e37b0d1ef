package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

/**
 * Oyente de clic de los botones de FragmentAddRecord; delega en el método del fragmento según
 * el tipo.
 */
public final class AddRecordClickListener implements View.OnClickListener {

	public final int kind;
	public final FragmentAddRecord record;

	/**
	 * Kinds 0 to 7 map to single actions. Any other value saves the record, so an out-of-range
	 * kind triggers onSaveClick.
	 */
	public AddRecordClickListener(FragmentAddRecord record, int kind) {
		this.kind = kind;
		this.record = record;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: FragmentAddRecord.onEditCategoriesClick(record, v); break;
			case 1: FragmentAddRecord.onCameraClick(record, v); break;
			case 2: FragmentAddRecord.onGalleryClick(record, v); break;
			case 3: FragmentAddRecord.onCalculatorClick(record, v); break;
			case 4: FragmentAddRecord.onCategoriesClick(record, v); break;
			case 5: FragmentAddRecord.onAccountsClick(record, v); break;
			case 6: FragmentAddRecord.onDateClick(record, v); break;
			case 7: FragmentAddRecord.onTimeClick(record, v); break;
			default: FragmentAddRecord.onSaveClick(record, v); break;
		}
	}
}
