/*
 * Maps a click to one of five FragmentSettings toggles: kinds 0 to 3 call toggleTransfer01 to
 * toggleTransfer04, and every other value calls toggleTransfer05.
 */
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

	public SettingsImageClickListener(FragmentSettings settings, ImageView image, int kind) {
		this.kind = kind;
		this.settings = settings;
		this.image = image;
	}

	@Override
	public void onClick(View v) {
		// Each toggle receives the ImageView held since construction, not the clicked view v.
		switch (kind) {
			case 0: settings.toggleTransfer01(image); break;
			case 1: settings.toggleTransfer02(image); break;
			case 2: settings.toggleTransfer03(image); break;
			case 3: settings.toggleTransfer04(image); break;
			default: settings.toggleTransfer05(image); break;
		}
	}
}
