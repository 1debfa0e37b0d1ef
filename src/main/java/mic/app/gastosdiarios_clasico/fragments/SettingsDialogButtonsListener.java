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
	 * Kinds 0 to 17 each map to one action, and every other value opens rateAppClick. Themes are
	 * not in colour order: 16 is onThemeSixteenClick and 17 is the solid black theme.
	 */
	public SettingsDialogButtonsListener(FragmentSettings settings, Dialog dialog, int kind) {
		this.kind = kind;
		this.settings = settings;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: FragmentSettings.showSuggestionsClick(settings, dialog, v); break;
			case 1: FragmentSettings.openFaqFromReadClick(settings, dialog, v); break;
			case 2: FragmentSettings.setSolidBlueTheme(settings, dialog, v); break;
			case 3: FragmentSettings.setSolidGreenTheme(settings, dialog, v); break;
			case 4: FragmentSettings.setSolidPinkTheme(settings, dialog, v); break;
			case 5: FragmentSettings.setSolidPurpleTheme(settings, dialog, v); break;
			case 6: FragmentSettings.setSolidRedTheme(settings, dialog, v); break;
			case 7: FragmentSettings.setSolidWhiteTheme(settings, dialog, v); break;
			case 8: FragmentSettings.setSolidYellowTheme(settings, dialog, v); break;
			case 9: FragmentSettings.setGradientBlackTheme(settings, dialog, v); break;
			case 10: FragmentSettings.setGradientBlueTheme(settings, dialog, v); break;
			case 11: FragmentSettings.setGradientGreenTheme(settings, dialog, v); break;
			case 12: FragmentSettings.setGradientPinkTheme(settings, dialog, v); break;
			case 13: FragmentSettings.setGradientPurpleTheme(settings, dialog, v); break;
			case 14: FragmentSettings.setGradientRedTheme(settings, dialog, v); break;
			case 15: FragmentSettings.setGradientWhiteTheme(settings, dialog, v); break;
			case 16: FragmentSettings.onThemeSixteenClick(settings, dialog, v); break;
			case 17: FragmentSettings.setSolidBlackTheme(settings, dialog, v); break;
			default: FragmentSettings.rateAppClick(settings, dialog, v); break;
		}
	}
}
