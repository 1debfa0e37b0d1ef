package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;
import android.widget.TextView;

/**
 * Oyente de clic de FragmentSettings que actúa sobre un TextView; delega en el método del
 * fragmento según el tipo.
 */
public final class SettingsTextClickListener implements View.OnClickListener {

	public final int kind;
	public final FragmentSettings settings;
	public final TextView view;

	/**
	 * Kinds 0 and 1 change hours and 2 changes minutes up. Any other value decrements minutes.
	 */
	public SettingsTextClickListener(FragmentSettings settings, TextView view, int kind) {
		this.kind = kind;
		this.settings = settings;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: settings.incrementHours(view); break;
			case 1: settings.decrementHours(view); break;
			case 2: settings.incrementMinutes(view); break;
			default: settings.decrementMinutes(view); break;
		}
	}
}
