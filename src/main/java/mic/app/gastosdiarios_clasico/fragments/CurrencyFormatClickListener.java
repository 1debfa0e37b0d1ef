package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;

/**
 * Oyente de clic de los botones de FragmentCurrencyFormat; delega en el método del fragmento
 * según el tipo.
 */
public final class CurrencyFormatClickListener implements View.OnClickListener {

	public final int kind;
	public final FragmentCurrencyFormat format;

	/**
	 * Kinds 0 to 4 map to single actions. Any other value aligns left.
	 */
	public CurrencyFormatClickListener(FragmentCurrencyFormat format, int kind) {
		this.kind = kind;
		this.format = format;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: format.setGravityRight(v); break;
			case 1: format.onDecimalsClick(v); break;
			case 2: format.onNewCurrencyClick(v); break;
			case 3: format.setFormatFirst(v); break;
			case 4: format.setFormatSecond(v); break;
			default: format.setGravityLeft(v); break;
		}
	}
}
