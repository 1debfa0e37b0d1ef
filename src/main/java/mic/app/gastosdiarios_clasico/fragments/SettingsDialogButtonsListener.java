package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.View;

/**
 * Oyente de clic de los botones de las ventanas de FragmentSettings; delega en el método del
 * fragmento según el tipo.
 */
public final class SettingsDialogButtonsListener implements View.OnClickListener {

	public final int kind;
	public final FragmentSettings settings;
	public final Dialog dialog;

	/**
	 * Kinds 0 to 17 each map to one action, and every other value calls rateApp. Themes are
	 * not in colour order: 16 is the gradient yellow theme and 17 is the solid black theme.
	 */
	public SettingsDialogButtonsListener(FragmentSettings settings, Dialog dialog, int kind) {
		this.kind = kind;
		this.settings = settings;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: dialog.dismiss(); settings.showDialogSuggestions(); break;
			case 1: dialog.dismiss(); settings.functions.openFAQ(); break;
			case 2: settings.setTheme("solid_blue"); dialog.dismiss(); break;
			case 3: settings.setTheme("solid_green"); dialog.dismiss(); break;
			case 4: settings.setTheme("solid_pink"); dialog.dismiss(); break;
			case 5: settings.setTheme("solid_purple"); dialog.dismiss(); break;
			case 6: settings.setTheme("solid_red"); dialog.dismiss(); break;
			case 7: settings.setTheme("solid_white"); dialog.dismiss(); break;
			case 8: settings.setTheme("solid_yellow"); dialog.dismiss(); break;
			case 9: settings.setTheme("gradient_black"); dialog.dismiss(); break;
			case 10: settings.setTheme("gradient_blue"); dialog.dismiss(); break;
			case 11: settings.setTheme("gradient_green"); dialog.dismiss(); break;
			case 12: settings.setTheme("gradient_pink"); dialog.dismiss(); break;
			case 13: settings.setTheme("gradient_purple"); dialog.dismiss(); break;
			case 14: settings.setTheme("gradient_red"); dialog.dismiss(); break;
			case 15: settings.setTheme("gradient_white"); dialog.dismiss(); break;
			case 16: settings.setTheme("gradient_yellow"); dialog.dismiss(); break;
			case 17: settings.setTheme("solid_black"); dialog.dismiss(); break;
			default: settings.rateApp(dialog); break;
		}
	}
}
