/*
 * Forwards a button click, with the clicked view, to one of three static CustomDialog handlers
 * picked by the kind given at construction: 0 calls onAboutCounterClick, 1 calls
 * openManualFromAbout and every other value calls openManualFromWebsite.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.view.View;

/**
 * for buttons
 */
public final class CustomDialogActionListener implements View.OnClickListener {

	public final int kind;
	public final CustomDialog customDialog;

	public CustomDialogActionListener(final CustomDialog dialog, final int kind) {
		this.kind = kind;
		this.customDialog = dialog;
	}

	@Override
	public final void onClick(final View view) {
		switch (this.kind) {
			case 0:
				CustomDialog.onAboutCounterClick(this.customDialog, view);
				return;
			case 1:
				CustomDialog.openManualFromAbout(this.customDialog, view);
				return;
			default:
				CustomDialog.openManualFromWebsite(this.customDialog, view);
		}
	}
}
