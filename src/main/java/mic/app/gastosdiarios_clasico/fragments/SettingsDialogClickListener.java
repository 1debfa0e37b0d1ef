package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/**
 * Oyente de clic de los diálogos de FragmentSettings con un campo de texto; delega en el método
 * del fragmento según el tipo.
 */
public final class SettingsDialogClickListener implements View.OnClickListener {

	public final int kind;
	public final FragmentSettings settings;
	public final EditText text;
	public final Dialog dialog;

	/**
	 * Kind 0 sends a translation and any other value sends a suggestion; the same text field and
	 * dialog go to both.
	 */
	public SettingsDialogClickListener (FragmentSettings settings, EditText text, Dialog dialog, int kind) {
		this.kind = kind;
		this.settings = settings;
		this.text = text;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: settings.sendSuggestionTranslation(text, dialog); break;
			default: settings.sendSuggestion(text, dialog); break;
		}
	}
}
