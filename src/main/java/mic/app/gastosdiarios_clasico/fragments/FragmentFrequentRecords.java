/*
 * Lists the frequent (automatic) records stored in table_automatics and lets the user create,
 * edit, delete, reactivate and inspect them through a chain of custom dialogs. The list cursor
 * opened in onCreateView also supplies the values for edit and menu actions, and the pointer field
 * carries the chosen row id from the item menu into the delete, deactivate and reactivate steps.
 * While the edit dialog is open, its working values (sign, period, each, repeat, dates, code) live
 * in fields that the picker callbacks update and saveOperation writes back. Saving an enabled
 * record, or reactivating one, runs the Scheduler on a worker thread and posts the result back to
 * the main thread, which then shows a summary dialog and refreshes the list.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterFrequentRecords;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.ads.InterstitialManager;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalendar;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.MenuRecords;
import mic.app.gastosdiarios_clasico.utils.Scheduler;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentFrequentRecords extends Fragment {
	
	/**
	 * Log tag used by the save, reactivate and background scheduling traces.
	 */
	private final static String TAG = "SCHEDULE_RECORDS";
	
	/**
	 * Positions in the frequent_list array, because period stores the picked list position; these
	 * five positions show the "each" picker, and any other position hides it.
	 */
	private final static int PERIOD_WEEKLY = 1;
	private final static int PERIOD_MONTHLY = 3;
	private final static int PERIOD_BIMONTHLY = 4;
	private final static int PERIOD_QUARTERLY = 5;
	private final static int PERIOD_BIANNUAL = 6;
	/**
	 * Positions in the item menu handled by onMenuItemClick; any other position only closes the
	 * menu.
	 */
	private static final int OPERATION_EDIT = 0;
	private static final int OPERATION_DELETE = 1;
	private static final int OPERATION_RECORDS_VIEW = 2;
	private static final int OPERATION_RESET = 3;
	
	/**
	 * Text size mode handed to AdapterList for the created-records list.
	 */
	private static final int TEXT_SMALL = 0;
	
	/**
	 * Values of the "account_selection" preference read when a new record is created: multiple and
	 * all take the first selected account from the database, and any other value uses
	 * functions.getSelectedAccounts.
	 */
	private static final int SELECTION_ONE_ACCOUNT = 1;
	private static final int SELECTION_MULTIPLE = 2;
	private static final int SELECTION_ALL_ACCOUNTS = 3;

	private Context context;
	private Functions functions;
	private Scheduler scheduler;
	private CustomDialog customDialog;
	private InterstitialManager interstitialManager;
	private Database database;
	private AdapterFrequentRecords adapter; // Listview records
	/**
	 * Cursor over every table_automatics row ordered by _id. It backs the list adapter and is also
	 * what getString, getInteger and isEnabled read, so updateAdapter replaces it and onDestroy
	 * closes it.
	 */
	private Cursor cursor;
	private SharedPreferences preferences;
	private SetAnalytics analytics;
	private Theme theme;

	private EditText editDetail, editAmount;
	private LinearLayout layoutEach;
	private ImageButton imageIncome, imageExpense;
	private Button spinnerFrequent, spinnerRepeat, spinnerAccount;

	private String accountName;
	/**
	 * Code shared by the automatic record and the movements it creates; created-records lookups
	 * and deletions filter table_movements by this value.
	 */
	private String code;
	private String initialDate, finalDate;
	/**
	 * sign is "+" for income and "-" for expense; it drives the sign icons and which categories
	 * are offered.
	 */
	private String sign, nextDate;
	private Button spinnerStartDate, spinnerEach, spinnerCategory;
	/**
	 * Choice from the "each" picker, stored 1-based: a weekday number for weekly, a day of month
	 * for the monthly kinds.
	 */
	private int each;
	/**
	 * Position in frequent_list, compared against the PERIOD_ constants.
	 */
	private int period;
	/**
	 * Position in getRepetitions: 0 means no limit, and any other value is the number of times.
	 */
	private int repeat;
	/**
	 * Written by the worker thread and read on the main thread in the finish methods, together
	 * with finalDate and success.
	 */
	private int createdRecords;
	/**
	 * Row id of the automatic record being acted on; it stays 0 for a new record until
	 * saveOperation fills it in after writing.
	 */
	private int pointer;
	private TextView textTitle;
	/**
	 * Enabled state of the record in the edit dialog; getInfoMessage also reads it for the
	 * created-records text.
	 */
	private boolean isEnabled;
	/**
	 * True when the repetition limit is reached. showDialogSaved or menuCreatedRecords sets it
	 * before getInfoMessage reads it.
	 */
	private boolean isMaximum;
	/**
	 * Outcome of the last background run; the finish methods show the summary only when it is
	 * true.
	 */
	private boolean success;

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Every helper, dialog and resource lookup below is built from this context.
		this.context = context;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.fragment_frequent_records, viewGroup, false);
		// The helpers are created before preferences are read, because the preferences come from
		// functions.
		functions = new Functions(context);
		scheduler = new Scheduler(context);
		customDialog = new CustomDialog(context);
		database = new Database(context);
		preferences = functions.getSharedPreferences();
		// Theme
		theme = new Theme(context, view);
		theme.setLayoutMain(R.id.layoutMain);
		theme.setButton(R.id.buttonNewOperation).setOnClickListener(this::openNewRecordDialog);
		// Listview
		cursor = database.getCursorOrder("table_automatics","*", "_id");
		adapter = new AdapterFrequentRecords(context, cursor, database, functions);
		ListView list = theme.setListView(R.id.listOperations);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this::onRecordItemClick);
		// Interstitial ad
		interstitialManager = new InterstitialManager(context);
		// The ad is requested up front so that updateAdapter can show it after each later change.
		interstitialManager.requestNewInterstitial();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the list cursor held in the field is closed here; each created-records dialog
		// closes its own cursor through its close button.
		if(cursor != null) cursor.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		// saveOperation sends its analytics event through this object, so it has to exist by the
		// time the user can press save.
		analytics = new SetAnalytics(context);
	}

	void openNewRecordDialog(View view) {
		showDialogEdit(true);
	}

	void openFrequentsDialog(View view) {
		showDialogFrequents();
	}

	/**
	 * view is the list row captured in showDialogMenu. It is animated and removed after a delay,
	 * while the confirm dialog closes at once.
	 */
	public void confirmDelete(View view, Dialog dialog, View v) {
		// Animate and delete row
		delete(view);
		dialog.dismiss();
	}

	private void cancelDeleteDialog(Dialog dialog, View view) {
		dialog.dismiss();
	}

	private void deleteAutomaticRecord() {
		// Removes the row chosen in showDialogMenu through pointer, then requeries so the list
		// drops it and shows a toast.
		database.delete("table_automatics", "_id='" + pointer + "'");
		updateAdapter();
		functions.toast(R.string.message_toast_02);
	}

	void onRecordItemClick(AdapterView<?> parent, View view, int position, long id) {
		// id is the item id the adapter reports for the clicked row; showDialogMenu stores it in
		// pointer.
		showDialogMenu(view, id);
	}

	public void onMenuItemClick(View view, Dialog dialog, AdapterView<?> parent, View v, int position, long id) {
		// position indexes the menu list built in showDialogMenu, and the first four positions map
		// to the cases below.
		switch (position) {
			case OPERATION_EDIT:
				// Edit automatic record
				showDialogEdit(false);
				break;
			case OPERATION_DELETE:
				// Delete automatic record
				showDialogDelete(view);
				break;
			case OPERATION_RECORDS_VIEW:
				// Created records
				menuCreatedRecords();
				break;
			case OPERATION_RESET:
				// Reset automatic record
				showDialogReactivate();
				break;
		}
		// The menu closes after the chosen action has opened its own dialog.
		dialog.dismiss();
	}

	void setIncomeSign(View view) {
		sign = "+";
		// Categories are fetched per sign, so a category picked for the other sign is reset to the
		// placeholder, and saveOperation rejects the placeholder until a new category is picked.
		spinnerCategory.setText(R.string.spinner_text);
		updateDialog();
	}

	void setExpenseSign(View view) {
		sign = "-";
		spinnerCategory.setText(R.string.spinner_text);
		updateDialog();
	}

	void openAccountsDialog(View view) {
		showDialogAccounts();
	}

	void selectAccount(ArrayList<ModelAccounts> accounts, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
		// Switching account replaces the category with that account's first category for the
		// current sign, or with the placeholder when the account has none.
		ModelAccounts model = accounts.get(position);
		accountName = model.getAccount();
		spinnerAccount.setText(accountName);
		spinnerCategory.setText(getFirstCategory());
		dialog.dismiss();
	}

	void openCategoriesDialog(View view) {
		showDialogCategories();
	}

	void openCalendarDialog(View view) {
		showDialogCalendar();
	}

	void openRepetitionsDialog(View view) {
		showDialogRepetitions();
	}

	void selectFrequent(List<String> items, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
		// The frequency is stored as its list position. The "each" text is recomputed from the
		// start date so it fits the new period, and updateDialog shows or hides its row.
		period = position;
		spinnerFrequent.setText(items.get(period));
		updateTextEach(initialDate);
		updateDialog();
		dialog.dismiss();
	}

	private void setInitialDate(String date) {
		// An empty string from the calendar leaves the previous start date and its spinner text
		// unchanged.
		if(!date.isEmpty()) {
			// Save selected date as initial date
			initialDate = date;
			spinnerStartDate.setText(functions.getDateToDisplay(initialDate));
		}
	}

	void selectRepetition(List<String> items, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
		// position equals the repeat count, because getRepetitions puts "forever" at 0 and n times
		// at index n.
		repeat = position;
		spinnerRepeat.setText(items.get(position));
		dialog.dismiss();
	}

	void onPeriodSpinnerClick(View view) {
		// Open dialog depending on the period
		switch(period) {
			// Weekly opens the weekday names, the four monthly kinds open day numbers 1 to 31, and
			// any other period opens nothing.
			case PERIOD_WEEKLY:
				showDialogWeeks();
				break;
			case PERIOD_MONTHLY:
			case PERIOD_BIMONTHLY:
			case PERIOD_QUARTERLY:
			case PERIOD_BIANNUAL:
				showDialogDays();
				break;
		}
	}

	void selectWeek(List<String> items, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
		// Stored 1-based, so the first weekday in the list gives each = 1.
		each = position + 1;
		spinnerEach.setText(items.get(position));
		dialog.dismiss();
	}

	void selectDay(List<String> items, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
		// Day of month 1 to 31; for example, the fifth entry gives each = 5.
		each = position + 1;
		spinnerEach.setText(items.get(position));
		dialog.dismiss();
	}

	void selectCategory(ArrayList<ModelCategories> categories, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
		// Set selected category in spinner
		ModelCategories model = categories.get(position);
		spinnerCategory.setText(model.getCategory());
		dialog.dismiss();
	}

	private void toggleSwitch(ImageView img, View view) {
		// Only the field and the icon change here; the state reaches the database when the record
		// is saved.
		isEnabled = !isEnabled;
		setSwitch(img, isEnabled);
	}

	void saveFromDialog(Dialog dialog, View view) {
		saveOperation(dialog);
	}

	private void finishStartOperation(ProgressDialog dialog, String code, int repeat) {
		dialog.dismiss();
		// On failure the progress dialog simply closes, with no message.
		if(success) {
			functions.toast(R.string.message_toast_01);
			// finalDate, computed by the worker, is shown as the date in the summary.
			showDialogSaved(code, finalDate, createdRecords, repeat);
			updateAdapter();
		}
	}

	private void cancelEditDialog(Dialog dialog, View view) {
		dialog.dismiss();
	}

	private void closeSavedDialog(Dialog dialog, View view) {
		dialog.dismiss();
	}

	/**
	 * Receives the date that showDialogSaved was given, which is finalDate after a background run.
	 */
	void openCreatedRecords(Dialog dialog, String code, String nextDate, View view) {
		dialog.dismiss();
		showDialogCreatedRecords(code, nextDate);
	}

	public void openRecordMenu(AdapterList adapter, TextView textTotal, AdapterView<?> parent, View view, int position, long id) {
		// Menu for a single created record
		MenuRecords menuRecords = new MenuRecords(context, adapter);
		// The clicked movement id is passed with "*"; textTotal is handed over so the menu can
		// refresh the total after a change.
		menuRecords.setValues(id, "*");
		menuRecords.setTotal(textTotal);
		menuRecords.showDialog(view);
	}

	private void closeCreatedRecordsDialog(Cursor cursor, Dialog dialog, View view) {
		// This cursor belongs to the created-records dialog rather than the main list, so closing
		// it leaves the list working.
		cursor.close();
		dialog.dismiss();
	}

	void openDeleteAllDialog(String code, ListView listSchedule, Button deleteAll, TextView textInfo, TextView textTotal, View view) {
		showDialogDeleteAllCreatedRecords(code, listSchedule, deleteAll, textInfo, textTotal);
	}

	void confirmDeleteAllCreated(String code, ListView listView, Button deleteAll, TextView textInfo, TextView textTotal, Dialog dialog, View view) {
		delete(code, listView, deleteAll, textTotal);
		// After the removal the record is inactive, so the info line is set directly instead of
		// going through getInfoMessage.
		textInfo.setText(R.string.operations_inactive);
		dialog.dismiss();
	}

	private void cancelDeleteAllDialog(Dialog dialog, View view) {
		dialog.dismiss();
	}

	void confirmReactivate(Dialog dialog, View view) {
		// The confirm dialog closes at once, while the worker keeps running behind its own
		// progress dialog.
		repeatOperationOnBackground();
		dialog.dismiss();
	}

	private void cancelReactivateDialog(Dialog dialog, View view) {
		dialog.dismiss();
	}

	/*=========================== DIALOGS ==================================*/

	private void showDialogMenu(View v, long id) {
		// Stored so that later menu actions (edit, delete, reactivate, delete all) know which
		// table_automatics row to touch.
		pointer = (int) id;
		final Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

		// The OPERATION_ positions index into this combined list, and the two entries below are
		// appended after the shared action entries.
		List<ModelImageText> allItems = functions.getListActions(false);
		// Add more items
		allItems.add(new ModelImageText(R.drawable.option_details, R.string.operations_menu_02));
		allItems.add(new ModelImageText(R.drawable.option_change_icon, R.string.operations_menu_03));

		ListView listView = customDialog.setListViewDialog(R.id.listView);
		AdapterImageText adapter = new AdapterImageText(context, functions.isTablet(), allItems, true);
		listView.setAdapter(adapter);
		// v, the clicked list row, is carried along so that a delete can animate it.
		listView.setOnItemClickListener((parent, view, position, itemId) -> onMenuItemClick(v, dialog, parent, view, position, itemId));
	}

	private void showDialogDelete(View v) {
		Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
		TextView textBody = customDialog.setTextDialog(R.id.textBody);
		Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
		Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
		textBody.setText(R.string.message_question_05);
		buttonOk.setText(R.string.button_yes);
		buttonCancel.setText(R.string.button_no);
		// v is the list row, passed on for the delete animation.
		buttonOk.setOnClickListener((view) -> confirmDelete(v, dialog, view));
		buttonCancel.setOnClickListener((view) -> cancelDeleteDialog(dialog, view));
	}

	private void showDialogReactivate() {
		Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
		TextView textBody = customDialog.setTextDialog(R.id.textBody);
		Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
		Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
		textBody.setText(R.string.message_question_18);
		buttonOk.setText(R.string.button_yes);
		buttonCancel.setText(R.string.button_no);
		buttonOk.setOnClickListener((view) -> confirmReactivate(dialog, view));
		buttonCancel.setOnClickListener((view) -> cancelReactivateDialog(dialog, view));
	}

	private void showDialogCalendar() {
		// The picker starts at the current start date and hands the chosen date to setInitialDate.
		DialogCalendar.newInstance(context, initialDate, this::setInitialDate)
				.show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
	}

	private void showDialogEdit(boolean newRecord) {
		// newRecord chooses between fresh defaults and the values of the list cursor's current
		// row; the spinner and field references are kept in fields so the picker callbacks and
		// saveOperation can reach them.
		final Dialog dialog = customDialog.buildDialog(R.layout.dialog_frequent_record, true);
		((RelativeLayout) dialog.findViewById(R.id.layoutTitle)).setBackgroundResource(theme.getBackgroundColor());
		// Views
		ImageView imageSwitch = customDialog.setImageDialog(R.id.imageSwitch);
		textTitle = customDialog.setTitleDialog(R.id.titleDialog);
		customDialog.setTextDialog(R.id.text1);
		customDialog.setTextDialog(R.id.text2);
		customDialog.setTextDialog(R.id.text3);
		customDialog.setTextDialog(R.id.text4);
		customDialog.setTextDialog(R.id.text5);
		customDialog.setTextDialog(R.id.text6);
		imageIncome = dialog.findViewById(R.id.imageIncome);
		imageExpense = dialog.findViewById(R.id.imageExpense);
		layoutEach = dialog.findViewById(R.id.layoutEach);
		spinnerFrequent = customDialog.setSpinnerDialog(R.id.spinnerFrequent);
		spinnerStartDate = customDialog.setSpinnerDialog(R.id.spinnerStartDate);
		spinnerRepeat = customDialog.setSpinnerDialog(R.id.spinnerRepeat);
		spinnerEach = customDialog.setSpinnerDialog(R.id.spinnerEach);
		editAmount = customDialog.setEditDialog(R.id.editAmount);
		spinnerAccount = customDialog.setSpinnerDialog(R.id.spinnerAccount);
		spinnerCategory = customDialog.setSpinnerDialog(R.id.spinnerCategory);
		editDetail = customDialog.setEditDialog(R.id.editDetail);
		Button buttonOk = customDialog.setButtonDialog(R.id.buttonSave);
		Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

		LinearLayout layoutAccount = dialog.findViewById(R.id.layoutAccount);
		// When functions.isScreenPRO() is false the account row is hidden, and the account
		// resolved below is used unchanged.
		if(!functions.isScreenPRO()) {
			// Hide the account selector
			layoutAccount.setVisibility(View.GONE);
		}
		// Define values
		if(newRecord) {
			// The title number is the last id plus one, so it matches the id the next insert would
			// get.
			int lastId = database.getLastId("table_automatics") + 1;
			String text = context.getString(R.string.operations_title) + " " + lastId;
			textTitle.setText(text);
			initialDate = functions.getDate();
			// New records default to monthly, no limit, expense and disabled, with each set to the
			// day of the start date.
			int accountSelection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
			// Check preferences
			if(accountSelection == SELECTION_ALL_ACCOUNTS || accountSelection == SELECTION_MULTIPLE) {
				accountName = database.getFirstSelectedAccount();
			} else {
				accountName = functions.getSelectedAccounts(database);
			}
			pointer = 0;
			isEnabled = false;
			sign = "-";
			period = PERIOD_MONTHLY;
			repeat = 0;
			each = functions.getDayInteger(initialDate);
			// A fresh code links this record to the movements the scheduler will create for it.
			code = functions.createCode();
			nextDate = "";
			// Update text
			updateTextEach(initialDate);
			// Default spinner
			spinnerCategory.setText(functions.getElementFromResource(0, R.array.categories_expense));
			// Input fields
			editAmount.setText("");
			editDetail.setText("");
			// The category ends up as the placeholder, so saveOperation asks for a category before
			// saving.
			spinnerCategory.setText(R.string.spinner_text);
		} else {
			// Edit mode reads every value from the list cursor's current row through the getString
			// and getInteger helpers.
			initialDate = getString("initial_date");
			accountName = getString("account");
			isEnabled = isEnabled();
			sign = getString("sign");
			period = getInteger("period");
			repeat = getInteger("repeat");
			each = getInteger("each");
			code = getString("code");
			nextDate = getString("next_date");
			// Input field
			double value = database.getDouble(cursor,"amount");
			// The stored amount is rounded for display; saveOperation parses it back from this
			// text.
			editAmount.setText(functions.roundDouble(value));
			editDetail.setText(getString("detail"));
			textTitle.setText(getString("title"));
			// Update text
			updateTextEach(each);
			// Default spinner
			spinnerCategory.setText(getString("category"));
		}
		// Initialize spinners
		spinnerFrequent.setText(getTextFrequent(period));
		// getTextFrequent and getTextRepeat look up display text by the stored positions.
		spinnerRepeat.setText(getTextRepeat(repeat));
		spinnerStartDate.setText(functions.getDateToDisplay(initialDate));
		spinnerAccount.setText(accountName);
		// Select on/off switch
		setSwitch(imageSwitch, isEnabled);
		// Update type sign
		updateDialog();

		// Click listeners
		imageSwitch.setOnClickListener((v) -> toggleSwitch(imageSwitch, v));
		// Listeners are bound after the fields are filled, so every callback sees the dialog's
		// values.
		imageIncome.setOnClickListener((v) -> setIncomeSign(v));
		imageExpense.setOnClickListener((v) -> setExpenseSign(v));
		spinnerEach.setOnClickListener((v) -> onPeriodSpinnerClick(v));
		spinnerFrequent.setOnClickListener((v) -> openFrequentsDialog(v));
		spinnerStartDate.setOnClickListener((v) -> openCalendarDialog(v));
		spinnerRepeat.setOnClickListener((v) -> openRepetitionsDialog(v));
		spinnerAccount.setOnClickListener((v) -> openAccountsDialog(v));
		spinnerCategory.setOnClickListener((v) -> openCategoriesDialog(v));
		buttonOk.setOnClickListener((v) -> saveFromDialog(dialog, v));
		buttonCancel.setOnClickListener((v) -> cancelEditDialog(dialog,v));
	}

	private void showDialogFrequents() {
		// Dialog to select frequency
		String selectedText = spinnerFrequent.getText().toString();
		Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
		// Create list and set listener
		List<String> listItems = functions.getListFromResource(R.array.frequent_list);
		ListView listView = functions.createListToChoose(dialog, selectedText, listItems);
		listView.setOnItemClickListener((parent, view, position, id) -> selectFrequent(listItems, dialog, parent, view, position, id));
	}

	private void updateDialog() {
		// Exactly one of the two icons is shown as active for the current sign.
		if(sign.equals("+")) {
			imageIncome.setImageResource(R.drawable.circular_income);
			imageExpense.setImageResource(R.drawable.circular_expense_off);
		} else {
			imageIncome.setImageResource(R.drawable.circular_income_off);
			imageExpense.setImageResource(R.drawable.circular_expense);
		}
		// 'each' time
		switch(period) {
			// Only these periods use an "each" value; for any other position its row is hidden.
			case PERIOD_WEEKLY:
			case PERIOD_MONTHLY:
			case PERIOD_BIMONTHLY:
			case PERIOD_QUARTERLY:
			case PERIOD_BIANNUAL:
				layoutEach.setVisibility(View.VISIBLE);
				break;
			default:
				layoutEach.setVisibility(View.GONE);
		}
	}

	private void showDialogRepetitions() {
		// The 100 repetition choices are rebuilt on each open; the list position becomes repeat.
		List<String> listItems = getRepetitions();
		String selectedText = spinnerRepeat.getText().toString();
		Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
		// Create list and set listener
		ListView listView = functions.createListToChoose(dialog, selectedText, listItems);
		listView.setOnItemClickListener((parent, view, position, id) -> selectRepetition(listItems, dialog, parent, view, position, id));
	}

	private void showDialogWeeks() {
		List<String> listItems = functions.getListFromResource(R.array.week_days);
		String selectedText = spinnerEach.getText().toString();
		Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
		// Create list and set listener
		ListView listView = functions.createListToChoose(dialog, selectedText, listItems);
		listView.setOnItemClickListener((parent, view, position, id) -> selectWeek(listItems, dialog, parent, view, position, id));
	}

	private void showDialogDays() {
		String selectedText = spinnerEach.getText().toString();
		Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
		// Create list and set listener
		List<String> listItems = getDays();
		ListView listView = functions.createListToChoose(dialog, selectedText, listItems);
		listView.setOnItemClickListener((parent, view, position, id) -> selectDay(listItems, dialog, parent, view, position, id));
	}

	/**
	 * Derives the "each" text from a date string. The day comes from characters 0–1, the month
	 * from 3–4 and the year from 6–9, so the string needs at least 10 characters; shorter input
	 * changes nothing.
	 */
	private void updateTextEach(String inicio) {
		int day;
		if(inicio.length() >= 10) {
			day = functions.strToInt(inicio.substring(0, 2));
			// Calendar months count from 0, hence the minus one.
			int month = functions.strToInt(inicio.substring(3, 5)) - 1;
			int year = functions.strToInt(inicio.substring(6, 10));
			if(period == PERIOD_WEEKLY) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day);
				// Set text
				List<String> listItems = functions.getListFromResource(R.array.week_days);
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so dayWeek − 1 indexes
				// week_days.
				int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
				if(dayWeek >= 1 && dayWeek <= 7) {
					spinnerEach.setText(listItems.get(dayWeek - 1));
				}
			} else {
				List<String> listItems = getDays();
				// A day of 12 picks index 11, the twelfth entry; a day of 0 or less falls back to
				// the text for day 1.
				if(day > 0) spinnerEach.setText(listItems.get(day - 1));
				else spinnerEach.setText(context.getString(R.string.day) + " 1");
			}
		}
	}

	/**
	 * Shows a stored 1-based each: monthly with each 3 gives the third entry, while each 0 or each
	 * 40 is out of range and shows "?".
	 */
	private void updateTextEach(int each) {
		int day = each - 1;
		String str;
		List<String> listItems;
		if(period == PERIOD_WEEKLY) {
			listItems = functions.getListFromResource(R.array.week_days);
		} else {
			listItems = getDays();
		}
		// Set text
		if(day >= 0 && day < listItems.size()) str = listItems.get(day);
		else str = "?";
		spinnerEach.setText(str);
	}

	private void showDialogAccounts() {
		ArrayList<ModelAccounts> accounts = database.getListRowAccounts(accountName);
		Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
		ListView listView = customDialog.setListViewDialog(R.id.listView);
		AdapterListAccounts adapter = new AdapterListAccounts(context, functions.isTablet(), accounts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> selectAccount(accounts, dialog, parent, view, position, id));
	}

	private void showDialogCategories() {
		String nameCategory = spinnerCategory.getText().toString();
		// The list is queried for the current sign and account, with the spinner's text passed
		// along.
		ArrayList<ModelCategories> categories = database.getListRowCategories(nameCategory, sign, accountName, false);
		// An empty list opens the prompt to create categories instead of a picker.
		if(!categories.isEmpty()) {
			Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
			ListView listView = customDialog.setListViewDialog(R.id.listView);
			AdapterListCategories adapter = new AdapterListCategories(context, functions.isTablet(), categories);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener((parent, view, position, id) -> selectCategory(categories, dialog, parent, view, position, id));
		} else {
			// No list of categories, ask to create one
			customDialog.showDialogCreateCategories(accountName);
		}
	}

	/**
	 * The nextDate parameter receives finalDate from the finish methods.
	 */
	private void showDialogSaved(String code, String nextDate, int records, int repeat) {
		Dialog dialog = customDialog.buildDialog(R.layout.dialog_operation_saved, false);
		TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
		TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
		Button buttonViewRecords = customDialog.setButtonDialog(R.id.buttonViewRecords);
		Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
		// Title
		TextView textTitle = customDialog.setTitleDialog(R.id.titleDialog);
		ImageView icon = dialog.findViewById(R.id.imageView);
		// The title and sign icon are read back from table_automatics by code, so they reflect the
		// saved row.
		updateTitle(code, textTitle, icon);

		isMaximum = false;
		// Update text
		if(records > 0) {
			// With repeat 5 and 7 matches, the count shown is 5 with the maximum text; with repeat
			// 5 and 3 matches, it shows 3 and the next date; repeat 0 never reaches the maximum.
			if(records >= repeat && repeat != 0) {
				// Maximum of repetitions
				textLine1.setText(getMessage(repeat));
				textLine2.setText(R.string.operations_maximum);
				isMaximum = true;
			} else {
				textLine1.setText(getMessage(records));
				textLine2.setText(concatenate(nextDate, R.string.operations_next_record));
			}
		} else {
			// With no records there is nothing to view, so the button is disabled and the date is
			// labelled as the first record.
			buttonViewRecords.setEnabled(false);
			textLine1.setText(R.string.operations_saved_not);
			textLine2.setText(concatenate(nextDate, R.string.operations_first_record));
		}
		// Click listeners
		buttonViewRecords.setOnClickListener((view) -> openCreatedRecords(dialog, code, nextDate, view));
		buttonOk.setOnClickListener((view) -> closeSavedDialog(dialog, view));
	}

	private void showDialogCreatedRecords(String code, String nextDate) {
		Currency currency = new Currency(context);
		// This dialog gets its own cursor, which is closed by buttonClose.
		Cursor cursor = getCursorMovements(code);
		AdapterList adapter = new AdapterList(context, cursor, database, functions, currency, TEXT_SMALL, false);
		// Build dialog
		final Dialog dialog = customDialog.buildDialog(R.layout.dialog_schedule, true);
		TextView textTotal = customDialog.setTotalText(R.id.textTotal);
		// getTotal leaves the cursor back on its first row before the adapter reads it.
		textTotal.setText(currency.format(getTotal(cursor)));
		// List with records
		ListView listSchedule = customDialog.setListViewDialog(R.id.listSchedule);
		listSchedule.setAdapter(adapter);
		// Widgets
		Button deleteAll = customDialog.setButtonDialog(R.id.buttonDeleteAll);
		View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
		TextView textInfo = customDialog.setTextDialog(R.id.textInfo);
		boolean isEmpty = cursor.getCount() == 0;
		// getInfoMessage reads the isEnabled and isMaximum fields, which the caller sets before
		// opening this dialog.
		String text = getInfoMessage(nextDate, isEmpty);
		textInfo.setText(text);
		deleteAll.setEnabled(!isEmpty);
		// Click listeners
		listSchedule.setOnItemClickListener((parent, view, position, id) -> openRecordMenu(adapter, textTotal, parent, view, position, id));
		deleteAll.setOnClickListener((v) -> openDeleteAllDialog(code, listSchedule, deleteAll, textInfo, textTotal, v));
		buttonClose.setOnClickListener((v) -> closeCreatedRecordsDialog(cursor, dialog, v));
	}

	private void showDialogDeleteAllCreatedRecords(String code, ListView listSchedule, Button deleteAll, TextView textInfo, TextView textTotal) {
		Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
		TextView textBody = customDialog.setTextDialog(R.id.textBody);
		Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
		Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
		textBody.setText(R.string.message_question_16);
		buttonOk.setText(R.string.button_yes);
		buttonCancel.setText(R.string.button_no);
		buttonOk.setOnClickListener((view) -> confirmDeleteAllCreated(code, listSchedule, deleteAll, textInfo, textTotal, dialog, view));
		buttonCancel.setOnClickListener((view) -> cancelDeleteAllDialog(dialog, view));
	}

	public void repeatOperationOnBackground() {
		// A non-cancelable progress dialog blocks input while the worker runs.
		ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.dialog_progress), context.getString(R.string.message_progress_02));
		progressDialog.setCancelable(false);
		// A new single-thread executor is made for each run, so the database and scheduler work
		// stays off the main thread.
		Executor executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> runRepeatOperation(progressDialog));
	}

	void runRepeatOperation(ProgressDialog progressDialog) {
		try {
			Log.i(TAG, "reactivate() - " + getString("title"));
			// The local period and each hide the fields, but repeat, code and isEnabled are
			// written to fields, so the summary and the info text use the reactivated values.
			int period = getInteger("period");
			int each = getInteger("each");
			repeat = getInteger("repeat");
			String initialDate = getString("initial_date");
			code = getString("code");
			isEnabled = true;
			// Existing movements for this code are deleted before the row is activated from its
			// initial date, and then runOne schedules that code again.
			database.delete("table_movements", "code='" + code + "'");
			database.operationActivate(pointer, initialDate);
			scheduler.runOne(code);
			// createdRecords comes from scheduler.getMatches for the stored schedule and repeat
			// limit; finalDate is the date returned by getFinalDate for the same schedule.
			createdRecords = scheduler.getMatches(initialDate, period, each, repeat);
			finalDate = scheduler.getFinalDate(initialDate, period, each);
			Log.i(TAG, "createdRecords: " + createdRecords);
			success = true;
		} catch (RuntimeException e) {
			Log.i(TAG, "error: " + e.getMessage());
			success = false;
		}
		// UI work must run on the main thread, so the outcome is posted to the main looper whether
		// or not the run failed.
		new Handler(Looper.getMainLooper()).post(() -> finishRepeatOperation(progressDialog));
	}

	void finishRepeatOperation(ProgressDialog progressDialog) {
		progressDialog.dismiss();
		if(success) {
			functions.toast(R.string.message_toast_01);
			showDialogSaved(code, finalDate, createdRecords, repeat);
			updateAdapter();
		}
	}

	public void startOperationOnBackground(String code, String nextDate, int period, int each, int repetitions) {
		ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.dialog_progress), context.getString(R.string.message_progress_02));
		progressDialog.setCancelable(false);
		Executor executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {
			try {
				// Only the record with this code is scheduled, not every automatic record.
				scheduler.runOne(code);
				createdRecords = scheduler.getMatches(nextDate, period, each, repetitions);
				finalDate = scheduler.getFinalDate(nextDate, period, each);
				Log.i(TAG, "createdRecords: " + createdRecords);
				success = true;
			} catch (RuntimeException e) {
				Log.i(TAG, "error: " + e.getMessage());
				success = false;
			}
			// repetitions is passed on so the summary can compare the created count against the
			// limit.
			new Handler(Looper.getMainLooper()).post(() -> finishStartOperation(progressDialog, code, repetitions));
		});
	}

	/*
	 * ============================================================================
	 *
	 *                                  -  PRIVATE  -
	 *
	 * ============================================================================
	 */

	private void updateAdapter() {
		// Update ListView
		cursor = database.getCursorOrder("table_automatics", "*", "_id");
		adapter.changeCursor(cursor);
		interstitialManager.showInterstitial();
	}

	private void menuCreatedRecords() {
		// Created records
		isEnabled = isEnabled();
		String code = getString("code");
		String nextDate = getString("next_date");
		isMaximum = false;
		int repeat = getInteger("repeat");
		int counter = getInteger("counter");
		// For example, repeat 3 with counter 3 counts as complete; repeat 0 means no limit, so it
		// is never complete.
		if(repeat != 0 && counter >= repeat) {
			// Completed
			isMaximum = true;
		}
		showDialogCreatedRecords(code, nextDate);
	}

	private void saveOperation(Dialog dialog) {
		// The account is taken from the spinner text rather than from the accountName field.
		String title = textTitle.getText().toString();
		String account = spinnerAccount.getText().toString();
		String category = spinnerCategory.getText().toString();
		String amount = editAmount.getText().toString();
		double numberAmount = functions.strToDouble(amount);
		String detail = editDetail.getText().toString();
		// Check fields are completed
		if(numberAmount != 0 && !amount.isEmpty()) {
			// The placeholder text means no category was chosen, and the warning shown depends on
			// the sign.
			if(category.equals(context.getString(R.string.spinner_text))) {
				// Display message
				if(sign.equals("+")) {
					customDialog.showDialog(R.string.message_attention_11, "", R.layout.dialog_attention);
				} else {
					customDialog.showDialog(R.string.message_attention_02, "", R.layout.dialog_attention);
				}
				return;
			}
			// Send Analytics
			analytics.setTracker("new_frequent_record", "frequent_records");
			// Save to database
			nextDate = initialDate;
			Log.i(TAG, title + " > initialDate: " + initialDate + ", nextDate: " + nextDate);
			// With pointer 0 the record is new; otherwise pointer is the id of the row being
			// edited.
			database.writeAutomatic(pointer, title, period, repeat, each, isEnabled, account, category, numberAmount, sign, detail, code, initialDate, nextDate);
			// The saved dialog's "delete all" deactivates the row in pointer, so a new row's id is kept.
			if(pointer == 0) pointer = database.getLastId("table_automatics");
			// A disabled record is only stored, and no movements are created for it.
			if(isEnabled) {
				startOperationOnBackground(code, initialDate, period, each, repeat);
			} else {
				functions.toast(R.string.message_toast_01);
			}
			// Update values
			updateAdapter();
			// The edit dialog closes here, while any background run shows its own progress dialog.
			dialog.dismiss();

		} else {
			// An amount that is missing or zero brings up the attention dialog and leaves the edit
			// dialog open.
			customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
		}
	}

	//Delete row
	private void delete(View view) {
		// Animate layout
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
		// The row animation starts first, and the database delete follows after the delay.
		view.startAnimation(animation);
		// Delete record after animation finishes
		int delay = functions.getAnimationDelay();
		// postDelayed waits the delay in milliseconds, so the animation finishes before the row is
		// removed and the list requeried.
		new Handler(Looper.getMainLooper()).postDelayed(() -> deleteAutomaticRecord(), delay);
	}

	// Delete all created records and deactivate the operation
	private void delete(String code, ListView listView, Button deleteAll, TextView textTotal) {
		// Every movement with this code is removed, and the automatic row in pointer is then
		// marked inactive.
		database.delete("table_movements", "code='" + code + "'");
		database.operationDeactivate(pointer);
		Currency currency = new Currency(context);
		textTotal.setText(currency.format(0.0));
		Cursor cursorMovements = getCursorMovements(code);
		// A new adapter over a fresh query replaces the dialog's list so it shows the cleared
		// state.
		listView.setAdapter(new AdapterList(context, cursorMovements, database, functions, currency, TEXT_SMALL, false));
		deleteAll.setEnabled(false);
		updateAdapter();
	}

	// Get cursor with movements from database
	private Cursor getCursorMovements(String code) {
		String criteria = "code='" + code + "'";
		// MenuRecords lists the rows again with this WHERE after an edit or delete.
		preferences.edit().putString("cursor_where", criteria).apply();
		// The movements are ordered by date_idx.
		return database.getCursorWhere("table_movements","*",criteria,"date_idx");
	}

	// Return the first category of the account, if any
	private String getFirstCategory() {
		// The placeholder is the fallback when the account has no categories for the current sign.
		String text = context.getString(R.string.spinner_text);
		// Get list of categories
		List<String> categories = database.getCategories(accountName, sign);
		if(!categories.isEmpty()) {
			text = categories.get(0);
		} else {
			// Clear field
			spinnerCategory.setText(R.string.spinner_text);
		}
		return text;
	}

	// Set switch image
	private void setSwitch(ImageView image, boolean enabled) {
		// One image per state; isEnabled itself is flipped only in toggleSwitch.
		image.setImageResource(enabled ? R.drawable.switch_on_small : R.drawable.switch_off_small);
	}

	private String getString(String columnTitle) {
		// Reads the named column from the current row of the list cursor, so the cursor's position
		// decides which record is read.
		return database.getString(cursor, columnTitle);
	}

	private int getInteger(String columnTitle) {
		return database.getInteger(cursor, columnTitle);
	}

	private boolean isEnabled() {
		return database.getBoolean(cursor,"enabled");
	}

	// Concatenate next date
	private String concatenate(String nextDate, int idString) {
		StringBuilder builder = new StringBuilder();
		// The label goes on the first line and the formatted date on the second.
		builder.append(context.getString(idString));
		builder.append("\n");
		String date = functions.getCompleteDate(nextDate);
		builder.append(date);
		return builder.toString();
	}

	// Return text depending on status
	private String getInfoMessage(String nextDate, boolean isEmpty) {
		String message;
		// A disabled record always shows the inactive text. An enabled one shows the maximum text,
		// or a date labelled first or next depending on whether any movements exist.
		if(isEnabled) {
			if(isMaximum) {
				message = context.getString(R.string.operations_maximum);
			} else {
				int first = (isEmpty) ? R.string.operations_first_record : R.string.operations_next_record;
				message = concatenate(nextDate, first);
			}
		} else {
			message = context.getString(R.string.operations_inactive);
		}
		return message;
	}

	// Get sum of all movements
	private double getTotal(Cursor cursor) {
		double total = 0;
		// The amount column is summed over every row; an empty cursor gives 0.
		if(cursor.moveToFirst()) {
			// Go through all rows
			do {
				total += database.getDouble(cursor, "amount");
			} while(cursor.moveToNext());
			// Rewinds the cursor so that later readers start at the first row.
			cursor.moveToFirst();
		}
		return total;
	}

	// Update title of operation
	private void updateTitle(String code, TextView textTitle, ImageView icon) {
		String criteria = "code='" + code + "'";
		// This lookup uses its own cursor, which is closed at the end whether or not a row
		// matched.
		Cursor cursor = database.getCursorWhere("table_automatics","*",criteria,"_id");
		if(cursor.moveToFirst()) {
			String title = database.getString(cursor, "title");
			String sign = database.getString(cursor, "sign");
			textTitle.setText(title);
			int resource;
			if(sign.equals("+")) {
				resource = R.drawable.sign_big_income;
			} else {
				resource = R.drawable.sign_big_expense;
			}
			icon.setImageResource(resource);
		}
		cursor.close();
	}

	// Text for frequency
	private String getTextFrequent(int position) {
		// The position stored in period indexes the frequent_list array directly.
		return functions.getListFromResource(R.array.frequent_list).get(position);
	}

	// Text for repetitions
	private String getTextRepeat(int position) {
		// The position stored in repeat indexes the list built by getRepetitions.
		return getRepetitions().get(position);
	}

	// List with repetitions
	private List<String> getRepetitions() {
		// The list has 100 entries: "forever" at index 0, "1 time" at index 1, and "n times" at
		// indexes 2–99, so each index equals its count.
		List<String> list = new ArrayList<>();
		list.add(context.getString(R.string.forever));
		list.add("1 " + context.getString(R.string.time));
		for(int i = 2; i <= 99; i++) {
			list.add(i + " " + context.getString(R.string.times));
		}
		return list;
	}

	// List with days
	private List<String> getDays() {
		List<String> list = new ArrayList<>();
		// The list has 31 entries, the day label followed by 1 to 31, so index = day − 1.
		for(int i = 1; i <= 31; i++) {
			list.add(context.getString(R.string.day) + " " + i);
		}
		return list;
	}

	// Message for view records menu
	private String getMessage(int records) {
		String message = context.getString(R.string.operations_saved);
		// Splits the string at "%1" and puts the count in its place; with records 4, "A %1 B"
		// becomes "A 4 B", and index + 2 skips the two marker characters.
		int index = message.indexOf("%1");
		String part1 = message.substring(0, index);
		String part2 = message.substring(index + 2);
		return part1 + records + part2;
	}

}
