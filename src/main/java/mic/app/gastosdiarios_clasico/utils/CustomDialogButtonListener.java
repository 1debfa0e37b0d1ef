/*
 * Forwards a click to a static CustomDialog handler along with the Dialog that holds the button,
 * so the handler can act on that dialog as well: kind 0 calls openAppSettings and any other kind
 * calls openLicensePurchase.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Dialog;
import android.view.View;

/**
 * for buttons
 */
public final class CustomDialogButtonListener implements View.OnClickListener {

	public final int kind;
	public final CustomDialog customDialog;
	public final Dialog buttonDialog;

	public CustomDialogButtonListener(final CustomDialog dialog, final Dialog buttonDialog, final int kind) {
		this.kind = kind;
		this.customDialog = dialog;
		this.buttonDialog = buttonDialog;
	}

	@Override
	public final void onClick(final View view) {
		switch (this.kind) {
			case 0:
				CustomDialog.openAppSettings(this.customDialog, this.buttonDialog, view);
				return;
			default:
				CustomDialog.openLicensePurchase(this.customDialog, this.buttonDialog, view);
		}
	}
}
