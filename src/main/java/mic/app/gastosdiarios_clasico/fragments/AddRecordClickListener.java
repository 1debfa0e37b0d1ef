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
	 * kind triggers saveMovement.
	 */
	public AddRecordClickListener(FragmentAddRecord record, int kind) {
		this.kind = kind;
		this.record = record;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: record.editCategories(); break;
			case 1: record.capture.takePhotoFromCamera(); break;
			case 2: record.capture.takePhotoFromGallery(); break;
			case 3: record.showDialogCalculator(); break;
			case 4: record.showDialogCategories(); break;
			case 5: record.showDialogAccounts(); break;
			case 6: record.showDialogCalendar(); break;
			case 7: record.customDialog.showDialogTime(record.spinnerTime); break;
			default: record.saveMovement(); break;
		}
	}
}
