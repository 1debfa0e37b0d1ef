package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;
import android.widget.ImageView;

/**
 * Oyente de clic de imágenes de FragmentCurrencyFormat; delega en el método del fragmento
 * según el tipo.
 */
public final class CurrencyImageClickListener implements View.OnClickListener {

	public final int kind;
	public final FragmentCurrencyFormat format;
	public final ImageView image;

	/**
	 * Kind 0 toggles the symbol and any other value the ISO code.
	 */
	public CurrencyImageClickListener(FragmentCurrencyFormat format, ImageView image, int kind) {
		this.kind = kind;
		this.format = format;
		this.image = image;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: format.toggleSymbolSwitch(image, v); break;
			default: format.toggleIsoCodeSwitch(image, v); break;
		}
	}
}
