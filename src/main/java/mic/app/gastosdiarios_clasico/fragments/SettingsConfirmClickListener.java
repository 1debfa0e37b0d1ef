/*
 * Routes a confirm click either to FragmentSettings.savePassword (kind 0) or to
 * CustomDialog.setTimeFromPicker (kind 1), with the kind fixed by the constructor used. Both paths
 * receive the stored dialog.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import mic.app.gastosdiarios_clasico.utils.CustomDialog;

/**
 * Oyente de clic compartido por FragmentSettings (tipo 0) y el selector de hora de
 * CustomDialog (tipo 1); cada constructor fija el tipo.
 */
public final class SettingsConfirmClickListener implements View.OnClickListener {

	public final int kind;
	public final Object owner;
	public final Dialog dialog;
	/**
	 * These generic field types let both constructors share storage: kind 0 keeps the user,
	 * password and repeat EditTexts in picker, text and display, while kind 1 keeps the
	 * TimePicker, the time String and the clock TextView there.
	 */
	public final View picker;
	public final Object text;
	public final TextView display;

	public SettingsConfirmClickListener(FragmentSettings settings, Dialog dialog, EditText user, EditText pass, EditText repeat) {
		this.kind = 0;
		this.owner = settings;
		this.dialog = dialog;
		this.picker = user;
		this.text = pass;
		this.display = repeat;
	}

	public SettingsConfirmClickListener(CustomDialog dialogs, TimePicker timePicker, String time, TextView clock, Dialog dialog) {
		this.kind = 1;
		this.owner = dialogs;
		this.picker = timePicker;
		this.text = time;
		this.display = clock;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: ((FragmentSettings) owner).savePassword(dialog, (EditText) picker, (EditText) text, (EditText) display); break;
			// Only this branch also forwards the clicked view.
			default: CustomDialog.setTimeFromPicker((CustomDialog) owner, (TimePicker) picker, (String) text, display, dialog, v); break;
		}
	}
}
