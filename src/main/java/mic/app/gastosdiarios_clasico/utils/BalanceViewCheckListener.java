/*
 * Routes a radio group's selection change to one of two static BalanceView handlers, chosen by the
 * kind fixed at construction: 0 goes to the balance-mode handler and any other value to the
 * balance-position handler.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.widget.RadioGroup;

/**
 * for radio groups
 */
public final class BalanceViewCheckListener implements RadioGroup.OnCheckedChangeListener {

	public final int kind;
	public final BalanceView view;

	public BalanceViewCheckListener(final BalanceView view, final int kind) {
		this.kind = kind;
		this.view = view;
	}

	@Override
	public final void onCheckedChanged(final RadioGroup radioGroup, final int id) {
		switch (this.kind) {
			case 0:
				BalanceView.onBalanceModeChecked(this.view, radioGroup, id);
				return;
			default:
				BalanceView.onBalancePositionChecked(this.view, radioGroup, id);
		}
	}
}
