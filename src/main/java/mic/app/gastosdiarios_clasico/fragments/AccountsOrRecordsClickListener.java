/*
 * Forwards a click to one of two fragments, chosen by the kind that the constructor used sets: 0
 * sends the held widgets and strings to FragmentAccounts.requestExchangeRates, and 1 sends them
 * with the clicked view to FragmentFrequentRecords.openDeleteAllDialog. The fields are typed
 * broadly so both constructors can share them, and onClick casts each one back to the type its
 * constructor stored.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Oyente de clic compartido por FragmentAccounts (tipo 0) y FragmentFrequentRecords (tipo 1);
 * cada constructor fija el tipo.
 */
public final class AccountsOrRecordsClickListener implements View.OnClickListener {

	/**
	 * Only the constructors set this, so the casts in onClick match what the same constructor
	 * stored.
	 */
	public final int kind;
	public final Fragment fragment;
	public final View view;
	public final TextView control;
	public final String text;
	public final Object value;
	public final Object extra;

	public AccountsOrRecordsClickListener(FragmentAccounts fragment, ImageView view, EditText control, String text, String value, String extra) {
		this.kind = 0;
		this.fragment = fragment;
		this.view = view;
		this.control = control;
		this.text = text;
		this.value = value;
		this.extra = extra;
	}

	public AccountsOrRecordsClickListener(FragmentFrequentRecords fragment, String text, ListView view, Button control, TextView value, TextView extra) {
		this.kind = 1;
		this.fragment = fragment;
		this.text = text;
		this.view = view;
		this.control = control;
		// Here value and extra hold TextViews, while the kind 0 constructor stores Strings in
		// them.
		this.value = value;
		this.extra = extra;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: ((FragmentAccounts) fragment).requestExchangeRates((ImageView) view, (EditText) control, text, (String) value, (String) extra); break;
			default: ((FragmentFrequentRecords) fragment).openDeleteAllDialog(text, (ListView) view, (Button) control, (TextView) value, (TextView) extra, v); break;
		}
	}
}
