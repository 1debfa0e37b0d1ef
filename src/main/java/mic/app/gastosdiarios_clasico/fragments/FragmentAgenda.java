/*
 * Shows one month of money movements, either as a six-by-seven calendar grid or as a list of days,
 * each day with its income, expense and running balance. onCreateView restores the month, year,
 * style, sign and category choices from SharedPreferences and builds the grid cells. It then calls
 * update(), which clears the cells and the day list, sums each day from the database starting from
 * the carried-over balance, paints the cells and list, and writes the choices back. Navigation,
 * the income and expense toggles and the month and category dialogs change the fields and call
 * update again. Day detail dialogs list that day's records and rerun update on close when a record
 * was tapped. listCSV and listExport are shared by the share dialogs.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterCalendar;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.dialogs.DialogShare;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCalendar;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelCell;
import mic.app.gastosdiarios_clasico.models.ModelExport;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.MenuRecords;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentAgenda extends Fragment {

  // VARIABLES
  private Activity activity;
  private Context context;
  private static final String TAG = "MY_CALENDAR";
  /**
   * Direction codes for go(); any other value leaves month and year unchanged.
   */
  private static final int AGENDA_GO_LEFT = 0;
  private static final int AGENDA_GO_RIGHT = 1;
  /**
   * Values of calendarStyle. The style is saved under "agenda_type" and switched by onStyleClick.
   */
  private static final int STYLE_CALENDAR = 0;
  private static final int STYLE_LINEAR = 1;
  private static final int TEXT_SMALL = 0;

  /**
   * Income and expense visibility toggles. When exactly one of them is true, updateControls
   * narrows calendarSign and enables the category picker.
   */
  private boolean showIncome;
  private boolean showExpense;

  /**
   * calendarMonth is 1..12, the human numbering; readDatabase subtracts one for
   * java.util.Calendar's zero-based months.
   */
  private int calendarYear;
  private int calendarMonth;
  private int calendarStyle;

  private String selectedAccount;
  /**
   * "*" means both signs, "+" income only and "-" expense only. updateControls sets it, and
   * getCursor reads the saved copy back from preferences.
   */
  private String calendarSign;
  private String calendarMonthName;
  /**
   * Either the localized R.string.all text, which means no category filter, or a category name
   * picked in showDialogCategories.
   */
  private String calendarCategory;

  // OBJETOS
  private SharedPreferences preferences;
  private Currency currency;
  private Functions functions;
  private CustomDialog customDialog;
  private AdapterCalendar adapter;
  private Theme theme;

  // LISTAS
  private final List<ModelCell> listModelCell = new ArrayList<>();
  /**
   * One entry per day of the shown month, in day order. The list view adapter and the month export
   * both read it, and list clicks index it by position.
   */
  private final List<ModelCalendar> listModelCalendar = new ArrayList<>();
  /**
   * Filled either by createListToExport with a month summary or by createDetailsFromCell with one
   * day's records. Each share dialog sends whatever it holds at that moment.
   */
  private final List<String[]> listCSV = new ArrayList<>();
  private final List<ModelExport> listExport = new ArrayList<>();

  // COMPONENTES
  private View view;
  private LinearLayout layoutCalendar;
  private LinearLayout layoutList;
  private LinearLayout layoutProgress;
  private ImageButton imageShare;
  private ImageButton imageList;
  private ImageButton imageIncome;
  private ImageButton imageExpense;
  private Button spinnerCategories;
  private TextView textMonth;

  private ListView listBalance;
  private Database database;
  /**
   * Set when a record in the matching detail dialog is tapped. Closing that dialog then reruns
   * update so the sums reflect any edit.
   */
  private boolean isCellEdited;
  private boolean isListEdited;

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The cast throws ClassCastException if the fragment is attached to a non-Activity context.
    activity = (Activity)context;
    this.context = context;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_agenda, container, false);

    // OBJETOS
    currency = new Currency(context);
    functions = new Functions(context);
    customDialog = new CustomDialog(context);
    theme = new Theme(context, view);
    database = new Database(context);
    selectedAccount = functions.getSelectedAccounts(database);
    preferences = functions.getSharedPreferences();

    // VARIABLES
    calendarMonthName = preferences.getString("agenda_name_month", functions.getMonthName(functions.getDate()));
    calendarMonth = preferences.getInt("agenda_number_month", functions.getMonthInteger(functions.getDate()));
    calendarYear = preferences.getInt("agenda_number_year", functions.getYearInteger(functions.getDate()));
    calendarSign = preferences.getString("agenda_sign", "*");
    calendarStyle = preferences.getInt("agenda_type", STYLE_CALENDAR);
    showExpense = preferences.getBoolean("agenda_show_expense", true);
    showIncome = preferences.getBoolean("agenda_show_income", true);
    calendarCategory = preferences.getString("agenda_category", context.getString(R.string.all));

    // These two keys are reset to empty strings every time the view is created.
    preferences.edit().putString("first_date", "").apply();
    preferences.edit().putString("last_date", "").apply();

    // COMPONENTES
    theme.setTextView(R.id.textAccountName).setText(selectedAccount);

    layoutProgress = view.findViewById(R.id.layoutProgress);
    theme.setTextView(R.id.textProgress);

    theme.setLayoutMain(R.id.layoutMain);
    layoutCalendar = view.findViewById(R.id.layoutCalendar);
    layoutList = view.findViewById(R.id.layoutList);

    LinearLayout layoutToolBar = view.findViewById(R.id.layoutToolBar);
    layoutToolBar.setBackgroundResource(theme.getToolBarBackground());

    // LISTA
    listBalance = view.findViewById(R.id.listBalances);
    // The position indexes listModelCalendar directly; this works because updateCalendar builds
    // the adapter from that same list.
    listBalance.setOnItemClickListener(this::onBalanceItemClick);

    View buttonGoLeft = theme.setHeaderImageButton(R.id.buttonLeft);
    View buttonGoRight = theme.setHeaderImageButton(R.id.buttonRight);
    textMonth = theme.setCellSunday(R.id.textMonth);
    imageList = view.findViewById(R.id.imageList);
    imageShare = view.findViewById(R.id.imageShare);
    imageIncome = view.findViewById(R.id.imageIncome);
    imageExpense = view.findViewById(R.id.imageExpense);
    spinnerCategories = theme.setSpinner(R.id.spinnerCategories);

    imageList.setImageResource(theme.getAgendaList());
    imageShare.setImageResource(theme.getShare());
    spinnerCategories.setText(calendarCategory);

    // CLIC BOTONES
    buttonGoLeft.setOnClickListener(view -> go(AGENDA_GO_LEFT));

    buttonGoRight.setOnClickListener(view -> go(AGENDA_GO_RIGHT));

    textMonth.setOnClickListener(view -> {
      showDialogMonths();
    });

    imageList.setOnClickListener(this::onStyleClick);

    imageShare.setOnClickListener(view -> showDialogShare());

    imageIncome.setOnClickListener(this::onIncomeClick);

    imageExpense.setOnClickListener(this::onExpenseClick);

    spinnerCategories.setOnClickListener(view -> showDialogCategories());

    // The order matters: update fills the cells in listModelCell. Without createCalendar first,
    // readDatabase would loop over an empty list and no day would be read.
    createCalendar();
    update();

    return view;
  }

  public void onBalanceItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Passes the running balance at the end of that day, not the day's net, as the dialog total.
    ModelCalendar cell = listModelCalendar.get(position);
    showDialogDetailFromList(cell.getDate(), cell.getDayBalance());
  }

  /**
   * Only flips the visibility between grid and list, without rereading the database. Both views
   * already hold the data from the last update.
   */
  void onStyleClick(View view) {
    if (calendarStyle == STYLE_CALENDAR) {
      calendarStyle = STYLE_LINEAR;
    } else {
      calendarStyle = STYLE_CALENDAR;
    }
    updateControls();
    saveChanges();
  }

  void onIncomeClick(View view) {
    // The category resets to all because the picker is only valid while exactly one sign is shown,
    // and toggling changes that.
    showIncome = !showIncome;
    calendarCategory = context.getString(R.string.all);
    update();
  }

  void onExpenseClick(View view) {
    showExpense = !showExpense;
    calendarCategory = context.getString(R.string.all);
    update();
  }

  @SuppressLint("DiscouragedApi")
  private int getResource(String id) {
    return context.getResources().getIdentifier(id, "id", context.getPackageName());
  }

  private void createCalendar() {
    // CELDAS
    listModelCell.clear();
    for (int row=1; row<=6; row++) {
      for (int column=1; column<=7; column++) {
        String cellIdName = "r" + row + "c" + column;
        listModelCell.add(new ModelCell(getResource(cellIdName)));
      }
    }
    // CABECERAS
    TextView textH1 = theme.setHeaderText(R.id.h1);
    TextView textH2 = theme.setHeaderText(R.id.h2);
    TextView textH3 = theme.setHeaderText(R.id.h3);
    TextView textH4 = theme.setHeaderText(R.id.h4);
    TextView textH5 = theme.setHeaderText(R.id.h5);
    TextView textH6 = theme.setHeaderText(R.id.h6);
    TextView textH7 = theme.setHeaderText(R.id.h7);
    // Element 0 of the week-day array heads the first column by default and moves to the seventh
    // column when the week starts on Monday, matching the column shift in readDatabase.
    List<String> listDays = functions.getListFromResource(R.array.week_days);

    String day = preferences.getString("week_start_day", "sunday");
    if (day.equals("monday")) {
      textH1.setText(shortDay(listDays.get(1)));
      textH2.setText(shortDay(listDays.get(2)));
      textH3.setText(shortDay(listDays.get(3)));
      textH4.setText(shortDay(listDays.get(4)));
      textH5.setText(shortDay(listDays.get(5)));
      textH6.setText(shortDay(listDays.get(6)));
      textH7.setText(shortDay(listDays.get(0)));
    } else {
      textH1.setText(shortDay(listDays.get(0)));
      textH2.setText(shortDay(listDays.get(1)));
      textH3.setText(shortDay(listDays.get(2)));
      textH4.setText(shortDay(listDays.get(3)));
      textH5.setText(shortDay(listDays.get(4)));
      textH6.setText(shortDay(listDays.get(5)));
      textH7.setText(shortDay(listDays.get(6)));
    }

    theme.setHeaderText(R.id.head1);
    theme.setHeaderText(R.id.head2);
    theme.setHeaderText(R.id.head3);
    theme.setHeaderText(R.id.head4);

    for (ModelCell cell : listModelCell) {
      // CREAMOS LAS CELDAS
      ViewGroup container = view.findViewById(cell.getId());
      // Inflated without attaching; ModelCell.setCellView receives both the container and the view
      // to place it.
      View cellView = activity.getLayoutInflater().inflate(R.layout.cell_agenda, container, false);
      cell.setCellView(context, container, cellView);
      // The listener reads the cell's date and balance when it is clicked, so it always uses the
      // values from the latest update, not those at creation.
      cell.getLayoutCell().setOnClickListener(view -> {
        showDialogDetailFromCell(cell.getDate(), cell.getBalance());
      });
    }
  }

  /**
   * Builds the WHERE for one day's sums; getSum adds the sign. Single quotes in the category are
   * doubled for the SQL literal, so a category Kid's becomes category='Kid''s'.
   */
  private String getSql(String dateSelected) {
    String sql = "date='" + dateSelected + "'";
    if (!calendarCategory.equals(context.getString(R.string.all))) {
      sql += " AND category='" + calendarCategory.replace("'", "''") + "'";
    }
    return sql;
  }

  private Cursor getCursor(String date) {
    // Reads the sign saved by saveChanges rather than the field. The two match because update
    // always saves after updateControls sets the sign.
    String sign = preferences.getString("agenda_sign", "*");
    String sqlWhere = database.getSqlAccounts() + " AND date='" + date + "'";
    // The category is applied only together with a narrowed sign, the same condition under which
    // the category picker is enabled.
    if (!sign.equals("*")) {
      if (calendarCategory.equals(context.getString(R.string.all))) {
        sqlWhere += " AND sign='" + sign + "'";
      } else {
        sqlWhere += " AND sign='" + sign + "' AND category= '" + calendarCategory.replace("'", "''") + "'";
      }
    }
    // Stores the WHERE and order of this query in preferences alongside the returned cursor.
    preferences.edit().putString("sum_where", "").apply();
    preferences.edit().putString("cursor_where", sqlWhere).apply();
    preferences.edit().putString("cursor_order", "sign").apply();
    return database.getCursorWhere("table_movements", "*", sqlWhere, "sign");
  }

  /**
   * Places each day of the month in the grid, sums its income and expense, and keeps a running
   * balance starting from getRemaining. Each cell and each ModelCalendar entry hold the balance at
   * the end of their day.
   */
  private void readDatabase() {
    Calendar cal = Calendar.getInstance();
    int day;
    // java.util.Calendar months are zero-based, so a calendarMonth of 3 becomes 2 here.
    int monthSelected = calendarMonth - 1;
    int yearSelected = calendarYear;
    int currentDay = cal.get(Calendar.DATE);
    int currentMonth = cal.get(Calendar.MONTH);
    int currentYear = cal.get(Calendar.YEAR);

    cal.set(yearSelected, monthSelected, 1);
    int daysMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);;
    // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7.
    int startDayIndex = cal.get(Calendar.DAY_OF_WEEK);
    // column1 shifts which cell index receives day 1. The condition elem+column1>=startDayIndex
    // puts the first day at cell index startDayIndex-column1.
    int column1 = 1;
    int startDay = 1;

    String week = preferences.getString("week_start_day", "sunday");
    if (week.equals("monday")) {
      cal.setFirstDayOfWeek(Calendar.MONDAY);
      // For a Monday start, a month beginning on Wednesday (4) gives elem+2>=4, so day 1 lands at
      // index 2, the third column.
      column1 = 2;
      if (startDayIndex == Calendar.SUNDAY) {
        // A month starting on Sunday (1) would otherwise land at index -1. With -5, the condition
        // becomes elem>=6, so day 1 lands in the seventh column.
        column1 = -5;
      }
    }
    double balance = getRemaining();
    day = startDay;

    for (int elem=0; elem<listModelCell.size(); elem++) {
      ModelCell cell = listModelCell.get(elem);
      // Cells before the first day, or after daysMonth is reached, stay as update cleared them and
      // are later painted as unused.
      if (elem+column1>=startDayIndex && day<=daysMonth) {
        String dateFormatted = functions.doubleDigit(day) + "/" + functions.doubleDigit(calendarMonth) + "/" + calendarYear;
        String sql = getSql(dateFormatted);
        double income = getSum("+", sql);
        double expense = getSum("-", sql);
        // balance carries from one day to the next, so a start of 100 with day 1 at +20/-5 and day
        // 2 at 0/-30 gives 115, then 85.
        balance += (income - expense);
        cal.set(yearSelected, monthSelected, day);
        cell.setCellData(dateFormatted, day, income, expense, balance);
        cell.setCalendarDay(true);
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
          cell.setSunday(true);
        }
        // Both month values are zero-based here, so the comparison is consistent.
        if (day == currentDay && monthSelected == currentMonth && yearSelected == currentYear) {
          cell.setToday(true);
        }
        listModelCalendar.add(new
          ModelCalendar(selectedAccount, calendarCategory, dateFormatted, TEXT_SMALL, monthSelected, yearSelected, income, expense, balance));
        if (adapter != null) adapter.notifyDataSetChanged();
        day++;
      }
    }
  }


  /**
   * The balance before the first day of the shown month: the initial balance plus the net of every
   * earlier year and of each earlier month of the same year. For March 2024 it adds every year
   * before 2024, then January and February of 2024.
   */
  private double getRemaining() {
    List<String> listYears = database.getYears("DESC");
    double incomeRemaining = 0;
    double expenseRemaining = 0;
    if (!listYears.isEmpty()) {
      for (int i=0; i<listYears.size(); i++) {
        int year = functions.strToInt(listYears.get(i));
        // AÑOS ANTERIORES
        if (year < calendarYear) {
          incomeRemaining += getSum("+", "year='" + year + "'");
          expenseRemaining += getSum("-", "year='" + year + "'");
        }
      }
    }
    for (int month=1; month<=12; month++) {
      if (month < calendarMonth) {
        double incomeTotal = getSum("+", "year='" + calendarYear + "' AND month='" + month + "'");
        double expenseTotal = getSum("-", "year='" + calendarYear + "' AND month='" + month + "'");

        incomeRemaining += incomeTotal;
        expenseRemaining += expenseTotal;
      }
    }
    return database.getInitialBalance() + (incomeRemaining - expenseRemaining);
  }

  /**
   * Sums the amounts of one sign matching the WHERE, converted through getSumMultiCurrency. A
   * label built from this class's name is passed along.
   */
  private double getSum(String sign, String sql) {
    return database.getSumMultiCurrency(sign, sql,
      getClass().getSimpleName() + " (664)");
  }

  /**
   * The array order gives the month number: the entry at index i is month i+1 in onMonthSelected.
   */
  private ArrayList<String> getMonths() {
    String[] months = getResources().getStringArray(R.array.months);
    ArrayList<String> listMonths = new ArrayList<>();
    Collections.addAll(listMonths, months);
    return listMonths;
  }

  /**
   * Keeps the first three characters of each day name; shorter names are returned unchanged.
   */
  private String shortDay(String day) {
    if (day.length()>=3) {
      return day.substring(0, 3);
    }
    return day;
  }

  void go(int direction) {
    if (direction==AGENDA_GO_LEFT) {
      // Wraps across years: going left from January 2024 gives December 2023, and going right from
      // December gives January of the next year.
      if (calendarMonth > 1) {
        calendarMonth -= 1;
      } else {
        calendarMonth = 12;
        calendarYear -= 1;
      }
      updateNameMonth();
      update();
    }
    if (direction==AGENDA_GO_RIGHT) {
      if (calendarMonth < 12) {
        calendarMonth += 1;
      } else {
        calendarMonth = 1;
        calendarYear += 1;
      }
      updateNameMonth();
      update();
    }
  }

  /**
   * Arguments are View visibility constants applied to the income and expense parts of every cell.
   */
  private void show(int income, int expense) {
    for (ModelCell cell : listModelCell) {
      cell.showIncome(income);
      cell.showExpense(expense);
    }
  }

  /**
   * Full refresh pipeline. Every change that alters which data is shown goes through here, and it
   * always ends by saving state.
   */
  private void update() {
    layoutCalendar.setVisibility(View.GONE);
    layoutProgress.setVisibility(View.VISIBLE);

    // BORRAMOS LAS CELDAS
    for (ModelCell cell : listModelCell) {
      // Clearing resets the calendar-day, Sunday and today flags. Otherwise cells from the
      // previous month would keep them when the new month starts in another column.
      cell.clear();
    }

    // BORRAMOS LAS LISTAS
    listModelCalendar.clear();

    updateNameMonth();
    readDatabase();

    layoutCalendar.setVisibility(View.VISIBLE);
    layoutProgress.setVisibility(View.GONE);

    updateCalendar();
    // The category is reset to "all" when income or expense is switched, before this reading;
    // saveChanges stores the result.
    updateControls();
    saveChanges();
  }

  /**
   * Paints each cell from the data readDatabase stored, then rebuilds the list adapter. Styles are
   * applied in the order normal, Sunday, today, so a Sunday that is today ends with the today
   * style.
   */
  private void updateCalendar() {
    for (ModelCell cell : listModelCell) {
      if (cell.isCalendarDay()) {
        cell.setCellNormal();
        if (cell.isSunday()) {
          cell.setCellSunday();
        }
        if (cell.isToday()) {
          cell.setCellToday();
        }
        String day = String.valueOf(cell.getDay());
        String income = "";
        String expense = "";
        String balance = "";
        // Zero income or expense is shown as an empty string. The balance is always formatted,
        // whether zero or negative.
        if (cell.getIncome() > 0) {
          income = currency.format(cell.getIncome());
        }
        if (cell.getExpense() > 0) {
          expense = currency.format(cell.getExpense());
        }
        balance = currency.format(cell.getBalance());
        cell.updateCellData(day, income, expense, balance);
      } else {
        cell.setCellUnused();
        cell.updateCellData("", "", "", "");
      }
    }
    //  ACTUALIZAREMOS LAS POSICIONES
    int day = 1;
    // Entries are one per day in order, so index i becomes day i+1. The exports and the list show
    // this number.
    for (int i=0; i<listModelCalendar.size(); i++) {
      listModelCalendar.get(i).setDay(day);
      day++;
    }
    // A new adapter is built on every refresh; the old one stops being used once it is replaced
    // here.
    adapter = new AdapterCalendar(context, functions, currency, listModelCalendar);
    listBalance.setAdapter(adapter);
  }

  /**
   * Sets the toolbar icons, the visible layout and the cell visibility from the style and the two
   * toggles. With both toggles off, the sign stays "*", both icons show disabled, the picker stays
   * off and show() is not called.
   */
  private void updateControls() {
    // The sign starts at its "all" value and is narrowed only when exactly one of income or
    // expense is shown; the category picker is enabled only then.
    calendarSign = "*";
    imageIncome.setImageResource(theme.getIncomeDisabled());
    imageExpense.setImageResource(theme.getExpenseDisabled());
    spinnerCategories.setText(calendarCategory);
    spinnerCategories.setEnabled(false);
    if (calendarStyle == STYLE_CALENDAR) {
      imageList.setImageResource(theme.getAgendaList());
      layoutList.setVisibility(View.INVISIBLE);
      layoutCalendar.setVisibility(View.VISIBLE);
      imageShare.setVisibility(View.GONE);
      imageIncome.setVisibility(View.VISIBLE);
      imageExpense.setVisibility(View.VISIBLE);
      spinnerCategories.setVisibility(View.VISIBLE);
    } else {
      imageList.setImageResource(theme.getAgenda());
      layoutList.setVisibility(View.VISIBLE);
      layoutCalendar.setVisibility(View.GONE);
      imageShare.setVisibility(View.VISIBLE);
      imageIncome.setVisibility(View.INVISIBLE);
      imageExpense.setVisibility(View.INVISIBLE);
      spinnerCategories.setVisibility(View.INVISIBLE);
    }
    if (showIncome && showExpense) {
      imageIncome.setImageResource(theme.getIncomeEnabled());
      imageExpense.setImageResource(theme.getExpenseEnabled());
      show(View.VISIBLE, View.VISIBLE);
    } else {
      if (showIncome) {
        calendarSign = "+";
        imageIncome.setImageResource(theme.getIncomeEnabled());
        spinnerCategories.setEnabled(true);
        show(View.VISIBLE, View.INVISIBLE);
      }
      if (showExpense) {
        calendarSign = "-";
        imageExpense.setImageResource(theme.getExpenseEnabled());
        spinnerCategories.setEnabled(true);
        show(View.INVISIBLE, View.VISIBLE);
      }
    }
  }

  /**
   * One editor commits all choices together. onCreateView reads the same keys back, and getCursor
   * reads "agenda_sign".
   */
  private void saveChanges() {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("agenda_number_month", calendarMonth);
    editor.putInt("agenda_number_year", calendarYear);
    editor.putString("agenda_name_month", calendarMonthName);
    editor.putString("agenda_sign", calendarSign);
    editor.putInt("agenda_type", calendarStyle);
    editor.putBoolean("agenda_show_expense", showExpense);
    editor.putBoolean("agenda_show_income", showIncome);
    editor.putString("agenda_category", calendarCategory);
    editor.apply();
  }

  private void updateNameMonth() {
    String month = "";
    // A month outside 1..12 leaves the header empty; otherwise it reads as the month name, a comma
    // and the year.
    if (calendarMonth>=1 && calendarMonth<=12) {
      month = functions.getElementFromResource(calendarMonth - 1, R.array.months) + ", " + calendarYear;
    }
    Log.e(TAG, "month: " + month);
    textMonth.setText(month);
  }

  void showDialogMonths() {
    String currentMonth = textMonth.getText().toString();
    Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview,
      true);
    ArrayList<String> listMonths = getMonths();
    // The header text is passed as the current choice when the list of months is built.
    ListView listView = functions.createListToChoose(dialog, currentMonth, listMonths);
    listView.setOnItemClickListener((parent, list, position, id) -> onMonthSelected(listMonths, dialog, parent, list, position, id));
  }

  void onMonthSelected(List<String> listMonths, Dialog dialog, AdapterView<?> parent, View list, int position, long id) {
    // Only the month changes; the year stays as shown. The list position is zero-based, so the
    // first entry becomes month 1.
    calendarMonth = position + 1;
    calendarMonthName = listMonths.get(position);
    String month = calendarMonthName + ", " + calendarYear;
    textMonth.setText(month);
    update();
    dialog.dismiss();
  }

  void showDialogCategories() {
    // Categories are queried for the first selected account, filtered by the current sign. When
    // none exist, a create-categories dialog opens instead of the picker.
    String account = database.getFirstSelectedAccount();
    ArrayList<ModelCategories> listModelCategories = database.getListRowCategories(calendarCategory, calendarSign, account, true);
    if (!listModelCategories.isEmpty()) {
      Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
      ListView listView = customDialog.setListViewDialog(R.id.listView);
      AdapterListCategories adapter = new AdapterListCategories(context,
        functions.isTablet(), listModelCategories);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener((parent, view, position, id) -> onCategorySelected(listModelCategories, dialog, parent, view, position, id));
    } else {
      customDialog.showDialogCreateCategories(selectedAccount);
    }
  }

  void onCategorySelected(List<ModelCategories> listModelCategories, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
    calendarCategory = listModelCategories.get(position).getCategory();
    spinnerCategories.setText(calendarCategory);
    update();
    dialog.dismiss();
  }

  /**
   * One export row for a single record, seven columns: position, date, time, account, category,
   * formatted amount and detail.
   */
  private String[] addRow(int position, String date, String time, String account, String category,
    double amount, String detail) {
    String[] row = new String[7];
    row[0] = String.valueOf(position);
    row[1] = date;
    row[2] = time;
    row[3] = account;
    row[4] = category;
    row[5] = currency.format(amount);
    row[6] = detail;
    return row;
  }

  /**
   * One export row for a day summary: day number, then income, expense and balance formatted as
   * currency.
   */
  private String[] convertToArray(int cell, double income, double expense, double balance) {
    String[] row = new String[4];
    row[0] = String.valueOf(cell);
    row[1] = currency.format(income);
    row[2] = currency.format(expense);
    row[3] = currency.format(balance);
    return row;
  }

  void showDialogShare() {
    // Rebuilds both export lists from listModelCalendar, so the month share always reflects the
    // last update.
    createListToExport();
    if (!listExport.isEmpty()) {
      DialogShare dialog = DialogShare.init(context);
      dialog.setFileExcelFromAgenda(calendarYear, calendarMonth, listCSV, listExport);
      dialog.show(getParentFragmentManager(), "");
    } else {
      customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
    }
  }

  /**
   * Shares one day's records from the lists that createDetailsFromCell filled when the cell dialog
   * opened; they are not rebuilt here.
   */
  private void showDialogShare(String date) {
    if (!listExport.isEmpty()) {
      DialogShare dialog = DialogShare.init(context);
      dialog.setFileExcelAgendaDetail2(functions.getCompleteDate(date), listCSV, listExport);
      dialog.show(getParentFragmentManager(), "");
    } else {
      customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
    }
  }

  public void showDialogShare(Cursor cursor, String date) {
    // An empty cursor shows the attention message instead of opening the share dialog.
    if (cursor.getCount()>0) {
      DialogShare dialog = DialogShare.init(context);
      dialog.setFileExcelAgendaDetail1(functions.getCompleteDate(date), cursor);
      dialog.show(getParentFragmentManager(), "");
    } else {
      customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
    }
  }

  private void createListToExport() {
    listCSV.clear();
    listExport.clear();
    for (int i=0; i<listModelCalendar.size(); i++) {
      ModelCalendar cell = listModelCalendar.get(i);
      listExport.add(new ModelExport(cell.getDay(), cell.getDayIncome(), cell.getDayExpense(), cell.getDayBalance()));
      listCSV.add(convertToArray(cell.getDay(), cell.getDayIncome(), cell.getDayExpense(), cell.getDayBalance()));
    }
  }

  /**
   * Lists every record of the date for the selected accounts, with no sign or category filter,
   * unlike the cell dialog. The cursor stays open while the dialog is shown, and onListDialogClose
   * closes it.
   */
  private void showDialogDetailFromList(String date, double total) {
    isListEdited = false;
    Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_detail, true);
    ListView listView = customDialog.setListViewDialog(R.id.listDetail);
    TextView textTotal = customDialog.setTotalText(R.id.textTotal);
    View buttonShare = customDialog.setButtonDialog(R.id.buttonExport);
    View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

    textTotal.setText(currency.format(total));

    String where = database.getSqlAccounts() + " AND date='" + date + "'";
    // MenuRecords lists the rows again with this WHERE after an edit or delete.
    preferences.edit().putString("cursor_where", where).apply();

    Cursor cursor = database.getCursorWhere("table_movements",
      "*", where, "");
    AdapterList adapter = new AdapterList(context, cursor, database, functions, currency, TEXT_SMALL, true);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener((parent, view, position, id) -> onListItemSelected(adapter, textTotal, parent, view, position, id));
    // With no rows, the export button is disabled but still receives its click listener.
    if (cursor.getCount() == 0) {
      buttonShare.setEnabled(false);
    }
    buttonShare.setOnClickListener(view -> showDialogShare(cursor, date));
    buttonClose.setOnClickListener(view -> onListDialogClose(cursor, dialog, view));
  }

  void onListItemSelected(AdapterList adapter, TextView textTotal, AdapterView<?> parent, View view, int position, long id) {
    // Any tap marks the list as edited, even if the record menu is dismissed without a change, so
    // closing then triggers a full update.
    isListEdited = true;
    editRecords(view, adapter, id, textTotal);
  }

  public void onListDialogClose(Cursor cursor, Dialog dialog, View view) {
    if (isListEdited) {
      update();
    }
    cursor.close();
    dialog.dismiss();
  }

  /**
   * Lists the date's records using the saved sign and category filter. It also shows which
   * currency the amounts use when currency display is hidden.
   */
  private void showDialogDetailFromCell(String date, double total) {
    isCellEdited = false;
    Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_detail, true);
    ListView listView = customDialog.setListViewDialog(R.id.listDetail);
    TextView textTotal = customDialog.setTotalText(R.id.textTotal);
    View buttonShare = customDialog.setButtonDialog(R.id.buttonExport);
    View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

    textTotal.setText(currency.format(total));

    TextView textCurrencyUsed = customDialog.setTextDialog(R.id.textCurrencyUsed);
    if (currency.isCurrencyHidden()) {
      String message = context.getString(R.string.currency_used) + " " +
        currency.getIsoCode();
      textCurrencyUsed.setText(message);
      textCurrencyUsed.setVisibility(View.VISIBLE);
    } else {
      textCurrencyUsed.setVisibility(View.GONE);
    }

    Cursor cursor = createDetailsFromCell(date);

    AdapterList adapter = new AdapterList(context, cursor, database, functions, currency, TEXT_SMALL, true);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener((parent, view, position, id) -> onCellItemSelected(adapter, textTotal, parent, view, position, id));
    if (cursor.getCount() == 0) {
      buttonShare.setEnabled(false);
    }
    buttonShare.setOnClickListener(view -> {
      showDialogShare(date);
    });
    buttonClose.setOnClickListener(view -> {
      if (isCellEdited) {
        update();
      }
      dialog.dismiss();
    });
  }

  void onCellItemSelected(AdapterList adapter, TextView textTotal, AdapterView<?> parent, View view, int position, long id) {
    isCellEdited = true;
    editRecords(view, adapter, id, textTotal);
  }

  /**
   * The parameter named position receives the adapter's row id, not the list position. The menu
   * gets it along with the total view to refresh.
   */
  private void editRecords(View view, AdapterList adapter, long position, TextView total) {
    MenuRecords menu = new MenuRecords(context, adapter);
    menu.setValues(position, "*");
    menu.setTotal(total);
    menu.showDialog(view);
  }

  /**
   * Returns the records of one day for the detail dialog and, while reading them, fills listCSV
   * and listExport for the day's share.
   */
  private Cursor createDetailsFromCell(String date) {
    listCSV.clear();
    listExport.clear();
    // This cursor is returned only when neither branch below replaces it.
    Cursor cursor = database.getCursorWhere("table_movements",
      "*", database.getSqlAccounts(), "");
    if (showIncome || showExpense) {
      cursor = getCursor(date);
      if (cursor.moveToFirst()) {
        // Rows are numbered from 1 in cursor order, which getCursor sorts by sign.
        int position = 1;
        do {
          String recordDate = database.getString(cursor, "date");
          String recordTime = database.getString(cursor, "time");
          String recordAccount = database.getString(cursor, "account");
          String recordCategory = database.getString(cursor, "category");
          String recordSign = database.getString(cursor,"sign");
          String recordDetail = database.getString(cursor,"detail");
          double incomeDetail = 0;
          double expenseDetail = 0;

          double recordAmount = database.getDouble(cursor, "amount");

          if (recordSign.equals("+")) {
            incomeDetail = recordAmount;
          }
          if (recordSign.equals("-")) {
            expenseDetail = recordAmount;
          }
          // Any sign other than "+" makes the amount negative in the CSV row. An expense of 25
          // goes to the export as expense 25 and to the CSV as -25 formatted.
          if (!recordSign.equals("+")) {
            recordAmount *= -1;
          }
          listCSV.add(addRow(position, recordDate, recordTime, recordAccount,
            recordCategory, recordAmount, recordDetail));
          listExport.add(new ModelExport(position, recordDate, recordTime,
            recordAccount, recordCategory, recordDetail, incomeDetail, expenseDetail));
          position++;
        } while (cursor.moveToNext());
      }
    }
    // With both signs hidden, the cursor is replaced by a query on month='0'.
    if (!showIncome && !showExpense) {
      cursor = database.getCursorWhere("table_movements", "*", "month='0'", "");
    }
    return cursor;
  }

  @Override
  public void onResume() {
    super.onResume();
    // A SetAnalytics is constructed with the attached context on every resume, and no reference to
    // it is kept.
    new SetAnalytics(context);
  }

}
