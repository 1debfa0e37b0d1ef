/*
 * Dispatches a click to FragmentSettings.updateSelector or to
 * FragmentFrequentRecords.confirmDeleteAllCreated, depending on kind. The first constructor takes
 * kind from its caller and feeds the two updateSelector calls, which differ only in their leading
 * true or false. The second constructor fixes kind 2. Fields are typed broadly so both argument
 * sets fit, and onClick casts them back.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Oyente de clic compartido por FragmentSettings (tipos 0 y 1) y FragmentFrequentRecords
 * (tipo 2); delega en el método del fragmento según el tipo.
 */
public final class SettingsFieldsClickListener implements View.OnClickListener {

	public final int kind;
	public final Fragment fragment;
	public final TextView titleView;
	public final TextView subtitleView;
	public final Object first;
	public final View second;
	public final TextView third;
	/**
	 * The field is declared as KeyEvent.Callback because both View and Dialog implement it. It can
	 * therefore hold the icon ImageView of the first constructor or the Dialog of the second.
	 */
	public final KeyEvent.Callback dialog;

	public SettingsFieldsClickListener(FragmentSettings fragment, TextView question, TextView title, EditText answer, EditText edit, EditText confirm, ImageView icon, int kind) {
		// The caller must pass 0 or 1 here, because any other value reaches the default branch,
		// which casts the fragment to FragmentFrequentRecords.
		this.kind = kind;
		this.fragment = fragment;
		this.titleView = question;
		this.subtitleView = title;
		this.first = answer;
		this.second = edit;
		this.third = confirm;
		this.dialog = icon;
	}

	public SettingsFieldsClickListener(FragmentFrequentRecords fragment, String key, ListView list, Button clear, TextView title, TextView subtitle, Dialog dialog) {
		this.kind = 2;
		this.fragment = fragment;
		this.first = key;
		this.second = list;
		this.third = clear;
		this.titleView = title;
		this.subtitleView = subtitle;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case 0: ((FragmentSettings) fragment).updateSelector(true, titleView, subtitleView, (EditText) first, (EditText) second, (EditText) third, (ImageView) dialog); break;
			case 1: ((FragmentSettings) fragment).updateSelector(false, titleView, subtitleView, (EditText) first, (EditText) second, (EditText) third, (ImageView) dialog); break;
			default: ((FragmentFrequentRecords) fragment).confirmDeleteAllCreated((String) first, (ListView) second, (Button) third, titleView, subtitleView, (Dialog) dialog, v); break;
		}
	}
}
