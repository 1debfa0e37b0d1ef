package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;
import android.widget.ImageView;

/**
 * Oyente de clic de imágenes de FragmentSettings; delega en el método del fragmento según el tipo.
 */
public final class SettingsImageClickListener implements View.OnClickListener {

	public final int kind;
	public final FragmentSettings settings;
	public final ImageView image;

	/**
	 * Kinds 0 to 3 pick the first four transfer toggles. Any other value, including 5 or -1, runs
	 * toggleTransfer05.
	 */
	public SettingsImageClickListener(FragmentSettings settings, ImageView image, int kind) {
		this.kind = kind;
		this.settings = settings;
		this.image = image;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: FragmentSettings.toggleTransfer01(settings, image, v); break;
			case 1: FragmentSettings.toggleTransfer02(settings, image, v); break;
			case 2: FragmentSettings.toggleTransfer03(settings, image, v); break;
			case 3: FragmentSettings.toggleTransfer04(settings, image, v); break;
			default: FragmentSettings.toggleTransfer05(settings, image, v); break;
		}
	}
}
