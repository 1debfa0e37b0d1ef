package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.ads.InterstitialManager;
import mic.app.gastosdiarios_clasico.dialogs.DialogShare;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.MenuRecords;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentMovementList extends Fragment {

    private static final String TAG = "MOVEMENT_LIST";
    private static final int ALL_YEARS = 0;
    private static final int TEXT_MEDIUM = 1;
    private Functions functions;
    private CustomDialog customDialog;
    private InterstitialManager interstitialManager;
    private TextView textBalance;
    private Cursor cursor;
    private AdapterList adapter;
    private Currency currency;
    private LinearLayout layoutToolBar;
    private RelativeLayout layoutSearch;
    private EditText editSearch;
    private Button spinnerMonth;
    private Button spinnerYear;
    private Button spinnerCategories;
    private ImageButton imageIncome;
    private ImageButton imageExpense;
    private ImageButton imageOrder;
    private TextView textCurrencyUsed;
    private Theme theme;
    private Database database;
    private SharedPreferences preferences;
    private Context context;
    private String order; // ASC or DESC
    private String category;
    private String nameMonth;
    private int month;
    private int year;
    private boolean filters = true;
    private boolean searchMode = false;
    private volatile int balanceRequest = 0; // Latest balance calculation requested
    private boolean showIncome = true;
    private boolean showExpense = true;
    private boolean reset = true; // Reset of the controls
    private double totalBalance;
    private String searchText = "";
    private String signFilter = "*";
    private static final String ACCOUNTS_FILTER = "*";
    private static final String ORDER_ASC = "ASC";
    private static final String ORDER_DESC = "DESC";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflar layout
        View view = inflater.inflate(R.layout.fragment_movement_list, container, false);

        // Instanciar clases propias
        currency = new Currency(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        theme = new Theme(context, view);
        preferences = functions.getSharedPreferences();

        signFilter = ACCOUNTS_FILTER; // All
        category = context.getString(R.string.all); // All
        month = preferences.getInt("list_month_number", functions.getMonthInteger(functions.getDate()));
        year = preferences.getInt("list_year_number", functions.getYearInteger(functions.getDate()));
        order = preferences.getString("list_order", ORDER_ASC);
        filters = preferences.getBoolean("filters_enabled", true);
        updateNameMonth();

        // Nombre de la cuenta de movimientos seleccionada de la base de datos
        theme.setTextView(R.id.textAccountName).setText(functions.getSelectedAccounts(database));

        theme.setLayoutMain(R.id.layoutMain);

        // Instanciar componentes del layout
        layoutToolBar = view.findViewById(R.id.layoutToolBar);
        spinnerMonth = theme.setSpinner(R.id.spinnerMonth);
        spinnerYear = theme.setSpinner(R.id.spinnerYear);
        ImageButton imageSearch = view.findViewById(R.id.imageSearch);
        ImageButton imageShare = view.findViewById(R.id.imageShare);
        imageOrder = view.findViewById(R.id.imageOrder);
        imageIncome = view.findViewById(R.id.imageIncome);
        imageExpense = view.findViewById(R.id.imageExpense);
        spinnerCategories = theme.setSpinner(R.id.spinnerCategories);
        layoutSearch = view.findViewById(R.id.layoutSearch);
        editSearch = view.findViewById(R.id.editSearch);
        ImageView imageCancel = view.findViewById(R.id.imageCancel);

        // set background from theme
        layoutToolBar.setBackgroundResource(theme.getToolBarBackground());

        // Asignar iconos desde el tema
        imageSearch.setImageResource(theme.getSearch());
        imageShare.setImageResource(theme.getShare());

        // Establecer valores
        spinnerMonth.setText(nameMonth);
        spinnerYear.setText(year == ALL_YEARS ? context.getString(R.string.all) : String.valueOf(year));
        spinnerCategories.setText(category);

        // Crear cursor y adaptador con la lista según las opciones establecidas
        // La consulta solo para saber si hay datos y abrir el cursor
        cursor = database.getCursor("SELECT * FROM TABLE_MOVEMENTS");
        adapter = new AdapterList(context, cursor, database, functions, currency, TEXT_MEDIUM, true);
        ListView listMovements = view.findViewById(R.id.listMovements);
        listMovements.setAdapter(adapter);
        listMovements.setClickable(true);
        textBalance = theme.setTotalText(R.id.textBalance);
        textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);

        // Mensaje informativo si están desactivados los filtros
        if (!filters) customDialog.showDialog(R.string.text_empty, "The filters are disabled", R.layout.dialog_information);

        // Eventos de los componentes del interfaz
        spinnerMonth.setOnClickListener(this::onMonthsClicked);
        spinnerYear.setOnClickListener(this::onYearsClicked);
        imageSearch.setOnClickListener(this::enableSearch);
        imageCancel.setOnClickListener(this::disableSearch);
        imageShare.setOnClickListener(this::onShareClicked);
        imageOrder.setOnClickListener(this::onOrderClicked);
        imageIncome.setOnClickListener(this::onIncomeToggled);
        imageExpense.setOnClickListener(this::onExpenseToggled);
        spinnerCategories.setOnClickListener(this::onCategoriesClicked);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                searchText = sequence.toString(); // No hay que llamar al adapter
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateAdapter(false);
            }
        });
        listMovements.setOnItemClickListener((parent, listView, position, id) -> onRecordsMenuClicked(parent, listView, position, id));

        // Instanciar anuncios
        interstitialManager = new InterstitialManager(context);
        interstitialManager.requestNewInterstitial();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Actualizar controles
        updateControls(reset);
        reset = false;

        // Inicializar Analytics
        new SetAnalytics(context);
    }

    /**
     * Obtiene las fechas y ejecuta la consulta con todos los filtros
     */
    private Cursor getCursor() {
        // getCursor builds the WHERE text by concatenation, so each filter fragment carries its
        // own leading " AND " and is set to "" when its selector is "All"; the account clause from
        // getSqlAccounts always comes first.
        String where = ""; // text in the consult
        String whereSum = ""; // In the part SUM for income/expense
        String whereYear = " AND ";
        String whereMonth = " AND ";
        String whereCategory = " AND ";

        // Quotes doubled so that they stay inside the SQL literals
        String safeCategory = category.replace("'", "''");
        String safeSearch = searchText.replace("'", "''");

        whereYear = whereYear + "year='" + year + "'";
        whereMonth = whereMonth + "month='" + month + "'";
        whereCategory = whereCategory + "category='" + safeCategory + "'";

        // If All, remove filters
        if (category.equals(context.getString(R.string.all))) whereCategory = "";
        // Month "All" is detected by its display name, not by number, because updateNameMonth maps
        // month 13 (position 12) to the "All" string.
        if (nameMonth.equals(context.getString(R.string.all))) whereMonth = "";
        if (year == ALL_YEARS) whereYear = "";

        // Search mode takes priority over every other filter: sign and category are ignored and
        // only year, month and the LIKE on detail apply.
        if (searchMode) {
            if (searchText.isEmpty()) {
                where = "detail='&%$#'"; // To blank the list if it is empty without a filter
                whereSum = where;
            } else {
                where = database.getSqlAccounts() + whereYear + whereMonth
                        + " AND detail LIKE '%" + safeSearch + "%'";
                whereSum = getWhereSum("detail LIKE '%" + safeSearch + "%'");
            }

        } else if (!filters) {
            where = "";

        } else if (signFilter.equals(ACCOUNTS_FILTER)) { // No filters, all movements
            where = database.getSqlAccounts() + whereYear + whereMonth;
            whereSum = getWhereSum("");

        } else { // Filters, only income or expense
            if (signFilter.equals("+")) {
                where = database.getSqlAccounts() + whereYear + whereMonth + whereCategory + " AND sign='+'";
                // When the category is "All" the sum drops the category condition; otherwise it
                // matches the list's category. The sign itself is not put into whereSum because
                // computeBalance passes it to getSum separately.
                if (category.equals(context.getString(R.string.all))) { // All
                    whereSum = getWhereSum("");
                } else {
                    whereSum = getWhereSum("category='" + safeCategory + "'");
                }
            }

            if (signFilter.equals("-")) {
                where = database.getSqlAccounts() + whereYear + whereMonth + whereCategory + " AND sign='-'";
                if (category.equals(context.getString(R.string.all))) { // All
                    whereSum = getWhereSum("");
                } else {
                    whereSum = getWhereSum("category='" + safeCategory + "'");
                }
            }

            // Transfers ignore the category selector. No current code path sets signFilter to
            // "transfers"; updateControls only sets "*", "+" or "-".
            if (signFilter.equals("transfers")) {
                where = database.getSqlAccounts() + whereYear + whereMonth + " AND transfer='1'";
                whereSum = getWhereSum("transfer='1'");
            }
        }

        // Guardar el WHERE de las consultas
        preferences.edit().putString("sum_where", whereSum).apply();
        preferences.edit().putString("cursor_where", where).apply();

        // Ordenar por fecha
        preferences.edit().putString("cursor_order", "date_idx " + order).apply();

        // Retornar el cursor de la consulta ordenada
        return database.getCursorWhere("table_movements", "*", where, "date_idx " + order);
    }

    /**
     * @param type income, expense or result
     * @return drawable of the balance sign
     */
    private int getDrawable(String type) {
        // Tablets use the small sign drawables and phones the extra-small ones; an unknown type
        // falls back to an empty drawable.
        boolean isTablet = functions.isTablet();
        if (isTablet) {
            if (type.equals("income")) return R.drawable.sign_small_income;
            if (type.equals("expense")) return R.drawable.sign_small_expense;
            if (type.equals("result")) return R.drawable.sign_small_result;
        } else {
            if (type.equals("income")) return R.drawable.sign_xsmall_income;
            if (type.equals("expense")) return R.drawable.sign_xsmall_expense;
            if (type.equals("result")) return R.drawable.sign_xsmall_result;
        }
        return R.drawable.small_empty;
    }

    /**
     * Nombres de los meses desde string.xml
     */
    private ArrayList<String> getMonths() {
        String[] resources = getResources().getStringArray(R.array.months);
        ArrayList<String> months = new ArrayList<>();
        Collections.addAll(months, resources);
        return months;
    }

    private double getSum(String where, String sign) {
        double amount = 0;
        // An empty sign asks for the multi-currency sum of all movements; "+" or "-" limits it to
        // that sign.
        if (sign.isEmpty()) {
            amount = database.getSumMultiCurrency("", where, getClass().getSimpleName() + " (457)");
        } else {
            amount = database.getSumMultiCurrency(sign, where, getClass().getSimpleName() + " (459)");
        }
        return amount;
    }

    /**
     * Obtiene las fechas para la suma de ingresos y gastos
     *
     * @param filter WHERE: for the query
     * @return the filter with the year and month, each omitted when set to all (0 for year and All for months)
     */
    private String getWhereSum(String filter) {
        // Builds the year/month part of the balance query without a leading AND, so its result can
        // be passed directly as a WHERE. For example, year 2023, month 5 and filter "transfer='1'"
        // gives "year='2023' AND month='5' AND transfer='1'".
        String sqlMonth = "";
        String sqlYear = "";
        String nameAll = context.getString(R.string.all);
        sqlMonth = "month='" + month + "'";
        sqlYear = "year='" + year + "'";

        // If All, remove filters
        if (year == ALL_YEARS) sqlYear = "";
        if (nameMonth.equals(nameAll)) sqlMonth = "";

        // Each branch joins only the non-empty parts, so the result never starts or ends with a
        // dangling AND. With both year and month set to "All" the filter is returned as is, and
        // may be "".
        if (sqlYear.isEmpty() && sqlMonth.isEmpty()) {
            return filter; // Todo
        } else if (sqlYear.isEmpty()) {
            return filter.isEmpty() ? sqlMonth : sqlMonth + " AND " + filter;
        } else if (sqlMonth.isEmpty()) {
            return filter.isEmpty() ? sqlYear : sqlYear + " AND " + filter;
        } else {
            // Both are not empty
            return sqlYear + " AND " + sqlMonth + (filter.isEmpty() ? "" : " AND " + filter);
        }
    }

    /**
     * The background balance posts back later. By then the fragment may be gone, so UI writes are
     * allowed only while it is added, attached and still has a view.
     */
    private boolean isFragmentSafe() {
        return !isRemoving() // not being removed
                && getActivity() != null // connected to the Activity
                && !isDetached() // not detached
                && isAdded() // added to current Activity
                && getView() != null;
    }

    void onMonthsClicked(View view) {
        showDialogMonths();
    }

    void onYearsClicked(View view) {
        showDialogYears();
    }

    void enableSearch(View view) {
        searchModeEnable(true);
    }

    void disableSearch(View view) {
        searchModeEnable(false);
    }

    void onShareClicked(View view) {
        showDialogShare();
    }

    void onOrderClicked(View view) {
        // Toggles between ASC and DESC. updateControls(false) then refreshes the icon and saves
        // the order without clearing the sign or category.
        if (order.equals(ORDER_ASC)) setOrder(ORDER_DESC);
        else setOrder(ORDER_ASC);
    }

    void onIncomeToggled(View view) {
        // Turning both toggles on, or both off, means "all movements"; see updateControls.
        showIncome = !showIncome;
        updateControls(true);
    }

    void onExpenseToggled(View view) {
        showExpense = !showExpense;
        updateControls(true);
    }

    void onCategoriesClicked(View view) {
        showDialogCategories();
    }

    void onRecordsMenuClicked(AdapterView<?> parent, View view, int position, long id) {
        MenuRecords menuRecords = new MenuRecords(context, adapter);
        // The menu receives the current sign filter and the balance TextView so it can work on the
        // row and refresh the total shown.
        menuRecords.setValues(id, signFilter);
        menuRecords.setTotal(textBalance);
        menuRecords.showDialog(view);
    }

    void handleCategorySelected(List<ModelCategories> listCategories, Dialog dialog,
                                        AdapterView<?> parent, View view, int position, long id) {
        category = listCategories.get(position).getCategory();
        spinnerCategories.setText(category);
        updateAdapter(true);
        dialog.dismiss();
    }

    void handleMonthSelected(List<String> list, Dialog dialog,
                                     AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 11 are the months and 12 is the appended "All" entry, so month 13 stands
        // for all months.
        month = position + 1;
        nameMonth = list.get(position);
        spinnerMonth.setText(nameMonth);
        saveChanges(); // Guardar cambios (año, mes, signo, orden)
        updateAdapter(true);
        dialog.dismiss();
    }

    void handleYearSelected(List<String> list, Dialog dialog,
                                    AdapterView<?> parent, View view, int position, long id) {
        String yearSelected = list.get(position);
        spinnerYear.setText(yearSelected);
        // The "All" entry is expected to yield ALL_YEARS (0), which removes the year filter in
        // getCursor and getWhereSum.
        year = functions.strToInt(yearSelected);
        saveChanges(); // Guardar cambios (año, mes, signo, orden)
        updateAdapter(true);
        dialog.dismiss();
    }

    /**
     * Runs the balance calculation (mode 0) or shows its result (mode 1)
     */
    private class MovementListRunnable implements Runnable {
        /**
         * Mode 0 runs computeBalance on the executor thread; mode 1 runs postBalanceUpdate on the
         * main thread.
         */
        private final int mode;

        MovementListRunnable(FragmentMovementList fragment, int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            if (mode == 1) {
                postBalanceUpdate();
            } else {
                computeBalance();
            }
        }
    }

    /**
     * Handles item clicks for month/year/category dialogs
     */
    private class MovementListItemClickListener implements AdapterView.OnItemClickListener {
        private final List<?> items;
        private final Dialog dialog;
        private final int mode;

        MovementListItemClickListener(FragmentMovementList fragment, List<?> dataList, Dialog dialog, int mode) {
            this.items = dataList;
            this.dialog = dialog;
            this.mode = mode;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Modes: 0 months, 1 categories, 2 years. The unchecked casts depend on the caller
            // passing the matching list type for each mode.
            switch (mode) {
                case 0:
                    handleMonthSelected((List<String>) items, dialog, parent, view, position, id);
                    break;
                case 1:
                    handleCategorySelected((List<ModelCategories>) items, dialog, parent, view, position, id);
                    break;
                case 2:
                    handleYearSelected((List<String>) items, dialog, parent, view, position, id);
                    break;
            }
        }
    }

    /**
     * Save the filters date, order, sign and category
     */
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("list_name_month", nameMonth);
        editor.putInt("list_month_number", month);
        editor.putInt("list_year_number", year);
        editor.putString("list_sign", signFilter);
        editor.putString("list_order", order);
        editor.putString("list_category", category);

        editor.apply();
    }

    /**
     * EditView for find text
     *
     * @param enabled False for cancel
     */
    private void searchModeEnable(boolean enabled) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening or closing search always clears the text and refreshes the list without showing
        // an ad.
        searchMode = enabled;
        searchText = "";
        editSearch.setText(searchText);

        // When the input service is unavailable, the search mode still changes but the toolbar and
        // keyboard are left as they are.
        if (inputManager != null) {
            if (searchMode) {
                // Search covers both signs, so the sign filter is reset to all.
                signFilter = ACCOUNTS_FILTER; // Todos
                layoutToolBar.setVisibility(View.GONE);
                layoutSearch.setVisibility(View.VISIBLE);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                editSearch.requestFocus();
            } else {
                layoutToolBar.setVisibility(View.VISIBLE);
                layoutSearch.setVisibility(View.GONE);
                inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            }
        }

        updateAdapter(false);
    }

    /**
     * @param order ASC or DESC
     */
    private void setOrder(String order) {
        this.order = order;
        updateControls(false); // Save order and update
    }

    /**
     * Get categories from the account
     */
    private void showDialogCategories() {
        String accounts = functions.getSelectedAccounts(database);
        // Categories are listed for the current sign filter and selected accounts. An empty list
        // offers to create categories instead of opening an empty dialog.
        ArrayList<ModelCategories> listCategories = database.getListRowCategories(category, signFilter, accounts, true);

        if (!listCategories.isEmpty()) {
            // Si contiene categorías mostrar diálogo
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            AdapterListCategories adapter = new AdapterListCategories(context, functions.isTablet(), listCategories);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new MovementListItemClickListener(this, listCategories, dialog, 1));

        } else {
            customDialog.showDialogCreateCategories(accounts);
        }
    }

    /**
     * Diálogo para el selector de meses
     */
    private void showDialogMonths() {
        String monthSelected = spinnerMonth.getText().toString();

        // Crear diálogo con las opciones por defecto
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        // Leer lista de meses más opción de todos
        ArrayList<String> months = getMonths();
        months.add(context.getString(R.string.all));

        // Crear lista con ArrayList para elegir un mes
        ListView listView = functions.createListToChoose(dialog, monthSelected, months);
        listView.setOnItemClickListener(new MovementListItemClickListener(this, months, dialog, 0));
    }

    /**
     * Inicia el diálogo para compartir la lista de movimientos
     */
    private void showDialogShare() {
        // Sharing is refused when the list shows no rows.
        if (adapter.getCursor().getCount() <= 0) { // Is empty the container
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
            return;
        }

        // The dialog
        DialogShare dialogShare = DialogShare.init(context);
        dialogShare.setFileExcelFromMovementList(adapter.getCursor(), year, month);
        dialogShare.show(getParentFragmentManager(), "");
    }

    /**
     * Diálogo para el selector de años
     */
    private void showDialogYears() {
        String yearSelected = spinnerYear.getText().toString();

        // Crear diálogo con las opciones por defecto
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        // Leer lista de años y añadir la opción todos
        ArrayList<String> list = database.getYears(ORDER_DESC);
        list.add(context.getString(R.string.all));

        // Crear lista para elegir un año
        ListView listView = functions.createListToChoose(dialog, yearSelected, list);
        listView.setOnItemClickListener(new MovementListItemClickListener(this, list, dialog, 2));
    }

    /**
     * Actualiza el adaptador. Recalcular el SQL de la consulta con lo datos de los selectores
     */
    private void updateAdapter(boolean adsEnabled) {
        // Mostrar publicidad de pantalla completa
        if (adsEnabled) interstitialManager.showInterstitial();

        switch (signFilter) { // Set background according to income or expense
            case "+":
                updateDrawable(getDrawable("income"));
                break;
            case "-":
                updateDrawable(getDrawable("expense"));
                break;
            default:
                updateDrawable(getDrawable("result"));
        }

        // Obtener el cursor con los ajustes de consulta
        cursor = getCursor();
        adapter.changeCursor(cursor); // Refresh list

        // Recalcular en segundo plano el balance para evitar el Skipped frames
        updateBalanceOnBackground();
    }

    /**
     * Actualizar textView y la lista de movimientos
     * Actualizar los iconos signIncome/signExpense
     */
    private void updateControls(boolean clearValues) {
        // Reestablecer valores por defecto
        if (clearValues) {
            // When clearValues is true, the sign and category go back to all before the toggles
            // are applied again.
            signFilter = ACCOUNTS_FILTER; // Todos
            category = context.getString(R.string.all);
        }

        spinnerCategories.setText(category);
        spinnerCategories.setEnabled(false);

        // Use themes icons
        imageIncome.setImageResource(theme.getIncomeDisabled());
        imageExpense.setImageResource(theme.getExpenseDisabled());

        // All on
        if ((showIncome && showExpense) || (!showIncome && !showExpense)) {
            imageIncome.setImageResource(theme.getIncomeEnabled());
            imageExpense.setImageResource(theme.getExpenseEnabled());

        } else {

            if (showIncome) {
                signFilter = "+";
                imageIncome.setImageResource(theme.getIncomeEnabled());
                spinnerCategories.setEnabled(true); // Activado
            }

            // Only one of the two branches can run here, because exactly one of showIncome or
            // showExpense is true.
            if (showExpense) {
                signFilter = "-";
                imageExpense.setImageResource(theme.getExpenseEnabled());
                spinnerCategories.setEnabled(true); // Activado
            }
        }

        // Order
        if (order.equals(ORDER_ASC)) {
            imageOrder.setImageResource(theme.getOrder1());
        } else {
            imageOrder.setImageResource(theme.getOrder2());
        }

        // The list is refreshed before saving, so saveChanges stores the sign that this method
        // just set.
        updateAdapter(false);
        saveChanges();
    }

    private void updateDrawable(int drawable) {
        textBalance.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * Nombre del mes según el número guardado en las preferencias
     */
    private void updateNameMonth() {
        List<String> months = functions.getListFromResource(R.array.months);

        try {
            // Months outside 1 to 13 leave nameMonth unchanged; null would then break the equals
            // checks in getCursor.
            int pos = month - 1;

            if (pos >= 0 && pos <= 11) nameMonth = months.get(pos);
            if (pos == 12) nameMonth = context.getString(R.string.all);

        } catch (NumberFormatException e) {
            // Actualizar mes por defecto: Enero
            Log.i(TAG, "Error: " + e.getMessage());
            nameMonth = months.get(0);
            month = 1;
        }
    }

    /**
     * Posts the computed balance back to the UI controls.
     * Runs on the main thread.
     */
    void postBalanceUpdate() {
        if (isFragmentSafe()) {
            // Show the total
            textBalance.setText(currency.format(totalBalance));

            if (currency.isCurrencyHidden()) {
                StringBuilder text = new StringBuilder();
                text.append(context.getString(R.string.currency_used)).append(" ").append(currency.getIsoCode());
                textCurrencyUsed.setText(text.toString());
                textCurrencyUsed.setVisibility(View.VISIBLE);

            } else {
                textCurrencyUsed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recalculate the balance in background (asynchronous) to avoid skipped frames
     */
    void computeBalance() {

        // Every request is calculated; only the result of the latest one is shown
        final int request = balanceRequest;

        // Calculate
        String where = preferences.getString("sum_where", "");
        String sign = signFilter;
        final double balance;
        // With all movements, the balance is income minus expense; for example, 500 in and 120
        // out shows 380.
        if (sign.equals(ACCOUNTS_FILTER)) {
            // Rest income and expense
            double income = getSum(where, "+");
            double expense = getSum(where, "-");
            balance = income - expense;

        } else {
            // Only income or expense, not both
            balance = getSum(where, sign);
        }

        // Post back to the UI thread
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request != balanceRequest) return; // A newer calculation posts its own total
            totalBalance = balance;
            postBalanceUpdate();
        });
    }

    public void updateBalanceOnBackground() {
        // invalidate previous value
        textBalance.setText("");
        // A new single-thread executor is created for each refresh, so consecutive refreshes can
        // overlap; the request number keeps only the latest sum on screen.
        balanceRequest++;
        Executors.newSingleThreadExecutor().execute(new MovementListRunnable(this, 0));
    }
}
