package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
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

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterReportsDouble;
import mic.app.gastosdiarios_clasico.adapters.AdapterReportsSimple;
import mic.app.gastosdiarios_clasico.ads.BannerManager;
import mic.app.gastosdiarios_clasico.ads.InterstitialManager;
import mic.app.gastosdiarios_clasico.dialogs.DialogCalendar;
import mic.app.gastosdiarios_clasico.dialogs.DialogShare;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelExport;
import mic.app.gastosdiarios_clasico.models.ModelReportDouble;
import mic.app.gastosdiarios_clasico.models.ModelReportSimple;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.MenuRecords;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Muestra los reportes por fechas.
 */
public class FragmentReportByDate extends Fragment {

    private static final String TAG = "REPORT_BY_DATE";

    // Tipos de reportes.
    private static final int DOUBLE_REPORT = 0; // Ingresos y gastos en forma separada.
    private static final int INCOME_SIMPLE = 1; // Ingresos.
    private static final int EXPENSE_SIMPLE = 2; // Gastos.

    // Periodos.
    private static final int REPORT_BY_DAY = 0; // Por un dia.
    private static final int REPORT_BY_PERIOD = 1; // Por un periodo de tiempo.
    private static final int REPORT_DAILY = 2; // Diario.
    private static final int REPORT_WEEKLY = 3; // Semanal.
    private static final int REPORT_BIWEEKLY = 4; // Quincenal.
    private static final int REPORT_MONTHLY = 5; // Mensual.
    private static final int REPORT_ANNUALLY = 6; // Anual.

    // Orden.
    private static final int ORDER_ASCENDING = 0; // Orden ascendente.
    private static final int ORDER_DESCENDING = 1; // Orden descendente.

    // Tamaño del texto pequeño.
    private static final int TEXT_SMALL = 0;

    private static final int NOT_FOUND = -1;

    // Seleccion de una cuenta.
    private static final int SELECTION_ONE_ACCOUNT = 1;

    // Cantidad de items entre cada publicidad de la lista.
    private static final int AD_INTERVAL = 10;

    // Variables de datos para el reporte.
    private final List<ModelReportSimple> listSimple = new ArrayList<>();
    private final List<ModelReportDouble> listDouble = new ArrayList<>();
    private final List<String[]> listCSV = new ArrayList<>();
    private final List<ModelExport> listExport = new ArrayList<>();
    /**
     * These three lists are static so ActivityGraph can read them through the static getters after
     * this fragment starts it; every instance of the fragment shares them, and clearVariables
     * empties them for all.
     */
    private static final List<String> listLabels = new ArrayList<>();
    private static final List<Double> listIncomes = new ArrayList<>();
    private static final List<Double> listExpenses = new ArrayList<>();
    private List<String> list1 = new ArrayList<>();
    private List<String> list2 = new ArrayList<>();
    private final List<AdView> listAds = new ArrayList<>();

    // Variables globales para calcular la suma de importes.
    private double totalIncome = 0;
    private double totalExpense = 0;

    // Fechas y nombre del mes seleccionados para el reporte.
    private String dateReport;
    private String datePeriod1;
    private String datePeriod2;
    private String nameMonth;

    // Preferencias.
    private SharedPreferences preferences;

    // Tipo y periodo de reporte, mes, numero de mes, numero de año, orden.
    private int type = 0;
    private int period = 0;
    private int month;
    private int year;
    private int order = 0;

    // Variables globales para el grafico y el reporte.
    private String titleGraph;
    private String sheetName;
    private String appIsoCode;
    private int counterAd; // Conteo de items para publicidad.
    private int numberAd; // Ubicacion del item publicidad en la lista.
    private boolean isUpdating = false;

    // Clase Context.
    private Context context;

    // Clase Activity.
    private Activity activity;

    // Clase para la configuracion del diálogo personalizado.
    private CustomDialog customDialog;

    // Clase para el manejo de la base de datos.
    private Database database;

    // Clase para obtener el valor y el símbolo de la moneda.
    private Currency currency;

    //  Clase Functions con funciones de uso general.
    private Functions functions;

    // Cursor con datos de la base de datos.
    private Cursor cursor;

    // Clase PurchaseManager para obtener el estado de las compras.
    private PurchaseManager purchaseManager;

    // Clase InterstitialManager para colocar anuncios intersticiales en el reporte.
    private InterstitialManager interstitialManager;

    // Layout de Progreso.
    private LinearLayout layoutProgress;

    // Control ListView para mostrar el reporte.
    private ListView listReport;

    // Controles TextView para mostrar los importes totales del reporte.
    private TextView textIncome;
    private TextView textExpense;
    private TextView textBalance;
    private TextView textCurrencyUsed;

    // Botones.
    private ImageButton buttonGraph;
    private ImageButton buttonOrder;
    private ImageButton buttonExport;

    // Controles Spinner para el tipo y periodo.
    private Button spinnerType;
    private Button spinnerPeriod;
    private Button spinnerLeft;
    private Button spinnerRight;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Obtener el contexto de forma adecuada.
        this.context = context;
        // The host must be an Activity; the cast fails otherwise.
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Obtener instancia del fragmento de los reportes.
        View view = inflater.inflate(R.layout.fragment_reports, container, false);

        // Valor y simbolo de la moneda.
        currency = new Currency(context);

        // Obtener las funciones generales.
        functions = new Functions(context);

        // Mensajes para el usuario.
        customDialog = new CustomDialog(context);

        // Obtener la base de datos para hacer las consultas.
        database = new Database(context);

        purchaseManager = new PurchaseManager(context);

        // Obtener las preferencias.
        preferences = functions.getSharedPreferences();

        // Moneda utilizada en los datos almacenados en la base de datos.
        appIsoCode = database.getISOCode();

        // Crear banners de publicidad.
        BannerManager bannerManager = new BannerManager(context);
        listAds.add(bannerManager.getItemBanner());
        listAds.add(bannerManager.getItemBanner());
        listAds.add(bannerManager.getItemBanner());

        // Obtener los valores guardados en las preferencias.
        type = preferences.getInt("report_date_type", DOUBLE_REPORT);
        period = preferences.getInt("report_date_period", REPORT_MONTHLY);
        order = preferences.getInt("report_date_order", ORDER_ASCENDING);
        dateReport = preferences.getString("report_date_date", functions.getDate());
        month = preferences.getInt("report_date_month_number", functions.getMonthInteger(dateReport));
        year = preferences.getInt("report_date_year_number", functions.getYearInteger(dateReport));
        datePeriod1 = preferences.getString("report_date_period_1", functions.getDate());
        datePeriod2 = preferences.getString("report_date_period_2", functions.getDate());

        // Preparar el nombre del mes.
        updateNameMonth();

        // Objeto Theme para aplicar el color y/o imagen de fondo.
        Theme theme = new Theme(context, view);

        // Cuenta seleccionada.
        TextView textAccountName = theme.setTextView(R.id.textAccountName);
        String accountNameSelected = functions.getSelectedAccounts(database);
        textAccountName.setText(accountNameSelected);

        // Layout con indicador de proceso.
        layoutProgress = view.findViewById(R.id.layoutProgress);

        // TextView del indicador.
        theme.setTextView(R.id.textProgress);

        // Layout principal.
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);

        // Valores para los controles Spinner.
        list1 = functions.getListFromResource(R.array.reports_01);
        list2 = functions.getListFromResource(R.array.reports_02);

        // Leer el color de fondo a utilizar para la barra de herramientas.
        int toolBarBackground = theme.getToolBarBackground();

        // Color de fondo para la barra de herramientas.
        LinearLayout layoutToolBar = view.findViewById(R.id.layoutToolBar);
        layoutToolBar.setBackgroundResource(toolBarBackground);

        // Controles.
        spinnerType = theme.setSpinner(R.id.spinnerType);
        spinnerPeriod = theme.setSpinner(R.id.spinnerPeriod);
        spinnerLeft = theme.setSpinner(R.id.spinnerLeft);
        spinnerRight = theme.setSpinner(R.id.spinnerRight);
        listReport = theme.setListView(R.id.listReport);

        // Controles para mostrar los importes totales.
        textIncome = theme.setTotalText(R.id.textIncome);
        textExpense = theme.setTotalText(R.id.textExpense);
        textBalance = theme.setTotalText(R.id.textBalance);
        textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);

        // Botones.
        buttonGraph = theme.setImageButton2(R.id.buttonGraph);
        buttonExport = theme.setImageButton2(R.id.buttonExport);
        buttonOrder = theme.setImageButton2(R.id.buttonOrder);

        // Colocar el simbolo adecuado a cada TextView según sea tableta o teléfono.
        if (functions.isTablet()) {
            updateDrawable(textIncome, R.drawable.sign_small_income);
            updateDrawable(textExpense, R.drawable.sign_small_expense);
            updateDrawable(textBalance, R.drawable.sign_small_result);
        } else {
            updateDrawable(textIncome, R.drawable.sign_xsmall_income);
            updateDrawable(textExpense, R.drawable.sign_xsmall_expense);
            updateDrawable(textBalance, R.drawable.sign_xsmall_result);
        }

        // Indicar los periodos en los controles Spinner.
        spinnerType.setText(list1.get(type));
        spinnerPeriod.setText(list2.get(period));

        // Ocultar el boton de exportar si no es la version PRO.
        if (!functions.isScreenPRO()) {
            buttonExport.setVisibility(View.INVISIBLE);
        }

        // Dar funcion a los controles.
        listReport.setOnItemClickListener(this::onListItemClick);
        spinnerType.setOnClickListener(this::onTypeClick);
        spinnerPeriod.setOnClickListener(this::onPeriodClick);
        buttonGraph.setOnClickListener(this::onGraphClick);
        buttonExport.setOnClickListener(this::onShareClick);
        buttonOrder.setOnClickListener(this::onOrderClick);

        // Solicitar un anuncio intersticial.
        interstitialManager = new InterstitialManager(context);
        interstitialManager.requestNewInterstitial();

        // Preparar el vector de datos para el reporte e indicarlo en el grafico.
        updateOnBackground();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Analitica de la pantalla.
        new SetAnalytics(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cerrar el cursor si fue abierto.
        if (cursor != null) cursor.close();
    }

    /**
     * Obtener la lista de gastos para el grafico.
     */
    public static List<Double> getListExpenses() {
        return listExpenses;
    }

    /**
     * Obtener la lista de ingresos para el grafico.
     */
    public static List<Double> getListIncomes() {
        return listIncomes;
    }

    /**
     * Obtener la lista de etiquetas para el grafico.
     */
    public static List<String> getListLabels() {
        return listLabels;
    }

    /**
     * Agregar la administracion de la publicidad al reporte.
     */
    private void addBannerReportDouble() {
        // Ad slots are counted after sorting, so they depend on the chosen order. Appended ads are
        // then sorted into place by their date, since they share it with their item.
        if (!purchaseManager.isLicensed()) {
            orderListDoubleByDate();
            int size = listDouble.size();
            for (int i = 0; i < size; i++) {
                ModelReportDouble modelReportDouble = listDouble.get(i);
                setAdReportList(modelReportDouble.getDate());
            }
        }
        // The sort runs again after the ads are appended; equal dates keep their relative order
        // because Collections.sort is stable, so an ad stays after the item whose date it copies.
        orderListDoubleByDate();
        // Leading zeros are stripped only after sorting: the dates are compared as strings, and
        // "2" sorts after "10" while "02" sorts before it.
        deleteZeroFromDateDouble();
    }

    /**
     * Agregar la administracion de la publicidad al reporte.
     */
    private void addBannerReportSimple() {
        if (!purchaseManager.isLicensed()) {
            orderListSimpleByDate();
            int size = listSimple.size();
            for (int i = 0; i < size; i++) {
                ModelReportSimple modelReportSimple = listSimple.get(i);
                setAdReportList(modelReportSimple.getDate());
            }
        }
        orderListSimpleByDate();
        deleteZeroFromDateSimple();
    }

    /**
     * Limpiar las listas y los importes totales del reporte.
     */
    private void clearVariables() {
        listSimple.clear();
        listDouble.clear();
        listExport.clear();
        listCSV.clear();
        listLabels.clear();
        listIncomes.clear();
        listExpenses.clear();
        totalIncome = 0;
        totalExpense = 0;

        String valueFormatted = currency.format(0);

        textIncome.setText(valueFormatted);
        textExpense.setText(valueFormatted);
        textBalance.setText(valueFormatted);
    }

    /**
     * Convertir varios parametros a un String[] para exportar a CSV.
     */
    private String[] convertToArray(String number, String reportTitle,
                                    String amountIncome, String amountExpense, String detail) {
        return new String[]{number, reportTitle, amountIncome, amountExpense, detail};
    }

    /**
     * Crear el reporte segùn el tipo de periodo seleccionado.
     */
    private void createReport() {
        // Valores para volver a iniciar el recorrido.
        counterAd = 1;
        numberAd = 0;

        switch (period) {
            case REPORT_BY_DAY: // Por un dia.
                setReportByDay();
                break;

            case REPORT_BY_PERIOD: // Por un periodo de tiempo.
                setReportByPeriod();
                break;

            case REPORT_DAILY: // Diario.
                setDailyReport();
                break;

            case REPORT_WEEKLY: // Semanal.
                setWeeklyReport();
                break;

            case REPORT_BIWEEKLY: // Quincenal.
                setBiweeklyReport();
                break;

            case REPORT_MONTHLY: // Mensual.
                setMonthlyReport();
                break;

            case REPORT_ANNUALLY: // Anual.
                setAnnuallyReport();
                break;
        }

        // Saved from the worker thread at the end of every build, including a rebuild with
        // settings the user just picked.
        saveChanges();
    }

    /**
     * Cortar el nombre del mes a 3 letras.
     */
    private String cutMonth(String nameOfMonth) {
        String language = context.getString(R.string.language);

        // Month names in these languages are kept whole instead of being cut to three characters.
        if (language.equals("chinese") || language.equals("hindi")) {
            return nameOfMonth;
        }

        if (nameOfMonth.length() >= 3) {
            return nameOfMonth.substring(0, 3);
        }

        return nameOfMonth;
    }

    /**
     * Elimina los 0 a la izquierda.
     * Día "01" a "1".
     * Mes "01" a "1".
     */
    private void deleteZeroFromDateDouble() {
        for (ModelReportDouble modelReportDouble : listDouble) {
            String date = modelReportDouble.getDate();
            // Dates that are not plain numbers become whatever strToInt returns for them.
            modelReportDouble.setDate(String.valueOf(functions.strToInt(date)));
        }
    }

    /**
     * Elimina los 0 a la izquierda.
     * Día "01" a "1".
     * Mes "01" a "1".
     */
    private void deleteZeroFromDateSimple() {
        for (ModelReportSimple modelReportSimple : listSimple) {
            String date = modelReportSimple.getDate();
            modelReportSimple.setDate(String.valueOf(functions.strToInt(date)));
        }
    }

    /**
     * Obtener del cursor un valor decimal.
     */
    private double getAmount() {
        return database.getDouble(cursor, "amount");
    }

    /**
     * Obtener el saldo segun el tipo de reporte y posicion.
     */
    private double getBalance(int position) {
        if (type == DOUBLE_REPORT) {
            ModelReportDouble modelReportDouble = listDouble.get(position);
            return modelReportDouble.getIncome() - modelReportDouble.getExpense();
        }

        ModelReportSimple modelReportSimple = listSimple.get(position);
        return modelReportSimple.getAmount();
    }

    /**
     * Obtener el Cursor con datos de la tabla de movimientos.
     */
    private Cursor getCursor(String where, String order) {

        // Incluir las transferencias para el reporte.
        String transfersReports = functions.getSqlTransfer("transfers_reports_by_date");

        // Expresion para los accounts.
        String sqlAccounts = database.getSqlAccounts();

        // Propiedades de la consulta.
        String cursorWhere = sqlAccounts + " " + where + " " + transfersReports;

        // The last WHERE and ORDER used are stored in preferences; each new query overwrites them.
        preferences.edit().putString("cursor_where", cursorWhere).apply();
        preferences.edit().putString("cursor_order", order).apply();

        return database.getCursorWhere("table_movements", "*", cursorWhere, order);
    }

    /**
     * Obtener el Cursor con las semanas y fechas distintas de la tabla de movimientos.
     */
    private Cursor getCursorDistinct(String where) {

        // Incluir las transferencias para el reporte.
        String transfersReports = functions.getSqlTransfer("transfers_reports_by_date");

        // Expresion para los accounts.
        String sqlAccounts = database.getSqlAccounts();

        // Propiedades de la consulta.
        String cursorWhere = sqlAccounts + " " + where + " " + transfersReports;

        // Excluir la semana 1 que cae en el año siguiente.
        cursorWhere += " AND NOT (week = '1' AND date >= '" + (year + 1) + "-01-01')";

        String cursorOrder = "date_idx, sign";

        preferences.edit().putString("cursor_where", cursorWhere).apply();
        preferences.edit().putString("cursor_order", cursorOrder).apply();

        // DISTINCT over week and date still yields one row per distinct day, so the caller has to
        // collapse days of the same week by their title.
        return database.getCursor("SELECT DISTINCT week, date FROM table_movements" +
                " WHERE " + cursorWhere + " ORDER BY " + cursorOrder);
    }

    /**
     * Obtener el nombre del mes.
     */
    private String getMonthName(int month) {
        String[] months = context.getResources().getStringArray(R.array.months);
        // month must be 1 to 12; any other value throws ArrayIndexOutOfBoundsException.
        return months[month - 1];
    }

    private String getSign() {
        if (type == INCOME_SIMPLE) {
            return "+";
        }
        return "-";
    }

    /**
     * Obtener una expresion SQL para el detalle del reporte.
     */
    private String getSqlForDetail(int position) {
        String date;
        String label;

        if (type == DOUBLE_REPORT) {
            ModelReportDouble modelReportDouble = listDouble.get(position);
            date = modelReportDouble.getDate();
            label = modelReportDouble.getLabel();
        } else {
            ModelReportSimple modelReportSimple = listSimple.get(position);
            date = modelReportSimple.getDate();
            label = modelReportSimple.getLabel();
        }

        switch (period) {

            // The date field of each row holds what the detail query matches: a day for period and
            // daily reports, the fortnight, month or year number in the others. Weekly uses the
            // label, which holds the week number.
            case REPORT_BY_PERIOD: // Por un periodo de tiempo.
            case REPORT_DAILY: // Diario.
                // A daily row keeps the stored date format, not the display text, so it can be
                // matched to the date column.
                return "date='" + date + "'";

            case REPORT_WEEKLY: // Semanal.
                return "week='" + label + "' AND year='" + year + "'";

            case REPORT_BIWEEKLY: // Quincenal.
                return "fortnight='" + date + "' AND year='" + year + "'";

            case REPORT_MONTHLY: // Mensual.
                return "month='" + date + "' AND year='" + year + "'";

            case REPORT_ANNUALLY: // Anual.
                return "year='" + date + "'";
        }

        // Reached by the single-day period, which showDialogDetail stops before calling this.
        return "";
    }

    /**
     * Leer datos del cursor.
     */
    private String getString(String column) {
        return database.getString(cursor, column);
    }

    /**
     * Obtener el subtítulo del documento.
     */
    private String getSubtitle() {
        String subTitle;

        switch (period) {

            case REPORT_BY_PERIOD: // Por un periodo de tiempo.
            case REPORT_ANNUALLY: // Anual.
                subTitle = spinnerRight.getText().toString();
                break;

            case REPORT_DAILY: // Diario.
            case REPORT_WEEKLY: // Semanal.
            case REPORT_BIWEEKLY: // Quincenal.
            case REPORT_MONTHLY: // Mensual.
                String month = spinnerLeft.getText().toString();
                String year = spinnerRight.getText().toString();
                subTitle = month + ", " + year;
                break;

            default:
                subTitle = functions.getDateToDisplay(dateReport);
                break;

        }

        return subTitle;
    }

    /**
     * Leer un importe almacenado, respetando las transferencias seleccionadas.
     */
    private double getSum(String sign, String where) {
        String transfersReports = functions.getSqlTransfer("transfers_reports_by_date");
        where = where + " " + transfersReports;
        preferences.edit().putString("sum_where", where).apply();
        return database.getSumMultiCurrency(sign, where, getClass().getSimpleName() + " (1134)");
    }

    /**
     * Obtener la expresion para incluir el campo sign en el WHERE de SQL.
     */
    private String getWhereSign(int position) {
        if (type != DOUBLE_REPORT) {
            ModelReportSimple modelReportSimple = listSimple.get(position);
            return "AND sign='" + modelReportSimple.getSign() + "'";
        }
        return "";
    }

    /**
     * Verificar si el fragmento está adjuntado a la actividad y visible.
     * @return true si el fragmento está seguro para actualizar la interfaz.
     */
    private boolean isFragmentSafe() {
        return !isRemoving() &&
                getActivity() != null &&
                !isDetached() &&
                isAdded() &&
                getView() != null;
    }

    /**
     * Responder al hacer clic sobre un item del reporte.
     */
    void onListItemClick(AdapterView<?> parent, View view, int position, long idItem) {
        showDialogDetail(position);
    }

    /**
     * Responder a clic en el boton del tipo.
     */
    void onTypeClick(View view) {
        showDialogTypes();
    }

    /**
     * Responder a clic en el boton del periodo.
     */
    void onPeriodClick(View view) {
        showDialogPeriods();
    }

    /**
     * Responder a clic en el boton del grafico.
     */
    void onGraphClick(View view) {
        // Titulo del grafico.
        preferences.edit().
                putString("report_title_graph", titleGraph).
                apply();

        // Tipo de reporte por fechas.
        preferences.edit().
                putString("report_type_graph", "reports_by_date").
                apply();

        // Abrir Activity con el grafico.
        Intent intent = new Intent(context, ActivityGraph.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Responder a clic en el boton para compartir.
     */
    void onShareClick(View view) {
        showDialogShareReport();
    }

    /**
     * Responder a clic en el boton del orden.
     */
    void onOrderClick(View view) {
        // Switching the order saves it at once and rebuilds, since the daily and period cursors
        // sort in SQL by this value.
        order = (order == ORDER_DESCENDING) ? ORDER_ASCENDING : ORDER_DESCENDING;
        preferences.edit().putInt("report_date_order", order).apply();
        updateOnBackground();
    }

    /**
     * Ordenar por fecha segun el orden seleccionado.
     */
    private void orderListDoubleByDate() {
        if (order == ORDER_ASCENDING) {
            Collections.sort(listDouble, FragmentReportByDate::compareDoubleDateAsc);
        } else {
            Collections.sort(listDouble, FragmentReportByDate::compareDoubleDateDesc);
        }
    }

    /**
     * Ordenar por fecha ascendente.
     */
    public static int compareDoubleDateAsc(ModelReportDouble lhs, ModelReportDouble rhs) {
        return lhs.getDate().compareToIgnoreCase(rhs.getDate());
    }

    /**
     * Ordenar por fecha descendente.
     */
    public static int compareDoubleDateDesc(ModelReportDouble lhs, ModelReportDouble rhs) {
        return rhs.getDate().compareToIgnoreCase(lhs.getDate());
    }

    /**
     * Ordenar por fecha segun el orden seleccionado.
     */
    private void orderListSimpleByDate() {
        if (order == ORDER_ASCENDING) {
            Collections.sort(listSimple, FragmentReportByDate::compareSimpleDateAsc);
        } else {
            Collections.sort(listSimple, FragmentReportByDate::compareSimpleDateDesc);
        }
    }

    /**
     * Ordenar por fecha ascendente.
     */
    public static int compareSimpleDateAsc(ModelReportSimple lhs, ModelReportSimple rhs) {
        return lhs.getDate().compareToIgnoreCase(rhs.getDate());
    }

    /**
     * Ordenar por fecha descendente.
     */
    public static int compareSimpleDateDesc(ModelReportSimple lhs, ModelReportSimple rhs) {
        return rhs.getDate().compareToIgnoreCase(lhs.getDate());
    }

    /**
     * Responder a clic en el boton del mes.
     */
    void onMonthClick(View view) {
        showDialogMonths(spinnerLeft);
    }

    /**
     * Responder a clic en el boton del año.
     */
    void onYearClick(View view) {
        showDialogYears(spinnerRight);
    }

    /**
     * Responder a clic en el boton del año.
     */
    void onYearClickAlt(View view) {
        showDialogYears(spinnerRight);
    }

    /**
     * Responder clic para elegir una fecha.
     */
    void onDateClick(View view) {
        showDialogCalendar(spinnerRight, 0);
    }

    /**
     * Responder a clic en el boton del periodo para elegir las fechas.
     */
    void onPeriodSelectorClick(View view) {
        showDialogSelectPeriod();
    }

    /**
     * Fecha seleccionada desde el calendario.
     */
    private void updateDateFromCalendar(TextView textView, int type, String date) {
        if (date.isEmpty()) return;

        String dateDisplay = functions.getDateToDisplay(date);
        textView.setText(dateDisplay);

        // Type 0 is the single-day date and updates at once; types 1 and 2 are the ends of a
        // period and only apply when the period dialog's OK button is pressed.
        if (type == 0) {
            dateReport = date;
            updateOnBackground();
        } else if (type == 1) {
            datePeriod1 = date;
        } else if (type == 2) {
            datePeriod2 = date;
        }
    }

    /**
     * Mostrar el detalle del item del reporte.
     */
    public void onDetailItemClick(AdapterList adapterList, TextView totalText,
                                   AdapterView<?> adapterView, View view, int position, long idItem) {
        // Marks the report as changed, so closing the detail rebuilds the report.
        isEdited = true;

        MenuRecords menuRecords = new MenuRecords(context, adapterList);
        menuRecords.setValues(idItem, "*");
        menuRecords.setTotal(totalText);
        menuRecords.showDialog(view);
    }

    /**
     * Compartir el detalle del reporte.
     */
    private void onDetailShareClick(Cursor cursor, View v) {
        showDialogShareDetail(cursor);
    }

    /**
     * Cerrar el detalle del reporte.
     */
    public void onDetailCloseClick(Cursor cursor, Dialog dialog, View v) {
        // The report is rebuilt only when an item was edited, since the sums may have changed.
        if (isEdited) {
            updateOnBackground();
        }

        cursor.close();
        dialog.dismiss();
    }

    private boolean isEdited;

    /**
     * Cerrar el cuadro dialogo con los meses.
     */
    public void onMonthSelected(List<String> list, Button button, Dialog dialog,
                                 AdapterView<?> adapterView, View view, int position, long idItem) {
        month = (position + 1);
        nameMonth = list.get(position);
        button.setText(nameMonth);
        dialog.dismiss();
        updateOnBackground();
    }

    /**
     * Cerrar el cuadro dialogo con los periodos.
     */
    void onPeriodSelected(Dialog dialog, AdapterView<?> adapterView, View view,
                                  int position, long idItem) {
        spinnerPeriod.setText(list2.get(position));
        period = position;
        dialog.dismiss();
        updateOnBackground();
    }

    /**
     * Elegir el primer día del periodo.
     */
    void onStartDateClick(TextView textView, View view) {
        showDialogCalendar(textView, 1);
    }

    /**
     * Elegir el último día del periodo.
     */
    void onEndDateClick(TextView textView, View view) {
        showDialogCalendar(textView, 2);
    }

    /**
     * Aceptar en el cuadro dialogo del periodo.
     */
    private void onPeriodOkClick(Dialog dialog, View view) {
        // The period dates were already stored by the calendar callbacks; OK only rebuilds the
        // report, and Cancel leaves them changed without rebuilding.
        updateOnBackground();
        dialog.dismiss();
    }

    /**
     * Cerrar el cuadro dialogo del periodo.
     */
    static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Cerrar el cuadro dialogo con los tipos.
     */
    void onTypeSelected(Dialog dialog, AdapterView<?> adapterView, View view,
                                int position, long idItem) {
        spinnerType.setText(list1.get(position));
        type = position;
        dialog.dismiss();
        updateOnBackground();
    }

    /**
     * Cerrar el cuadro dialogo con los años.
     */
    public void onYearSelected(List<String> list, Button button, Dialog dialog,
                                AdapterView<?> adapterView, View view, int position, long idItem) {
        String textYear = list.get(position);
        button.setText(textYear);
        // Only the year is stored here; the month picked before is kept.
        year = functions.strToInt(textYear);
        updateOnBackground();
        dialog.dismiss();
    }

    /**
     * Mostrar un calendario para elegir una fecha.
     */
    private void showDialogCalendar(TextView textView, int type) {
        String date;

        switch (type) {

            case 1:
                date = datePeriod1;
                break;

            case 2:
                date = datePeriod2;
                break;

            default:
                date = dateReport;
                break;

        }

        // The calendar starts on the current date for that slot: the report day, or the start or
        // end of the period.
        DialogCalendar.newInstance(context, date,
                selectedDate -> updateDateFromCalendar(textView, type, selectedDate))
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    /**
     * Mostrar la lista y los importes totales del reporte.
     */
    private void updateControls(boolean isEmpty) {
        layoutProgress.setVisibility(View.GONE);
        listReport.setVisibility(View.VISIBLE);

        if (!isEmpty) {
            // Period 0 is the single-day report; graph and export stay disabled for it even when
            // there is data.
            if (period == REPORT_BY_DAY) {
                buttonGraph.setEnabled(false);
                buttonExport.setEnabled(false);

            } else {
                buttonGraph.setEnabled(true);
                buttonExport.setEnabled(true);
            }

            textIncome.setText(currency.format(totalIncome));
            textExpense.setText(currency.format(totalExpense));
            textBalance.setText(currency.format(totalIncome - totalExpense));

            if (currency.isCurrencyHidden()) {
                StringBuilder sb = new StringBuilder();
                sb.append(context.getString(R.string.currency_used));
                sb.append(" ");
                sb.append(currency.getIsoCode());
                textCurrencyUsed.setText(sb.toString());
                textCurrencyUsed.setVisibility(View.VISIBLE);
            } else {
                textCurrencyUsed.setVisibility(View.GONE);
            }

        } else {
            buttonGraph.setEnabled(false);
            buttonExport.setEnabled(false);

            textIncome.setText(currency.format(0));
            textExpense.setText(currency.format(0));
            textBalance.setText(currency.format(0));
            textCurrencyUsed.setVisibility(View.GONE);
        }
    }

    /**
     * Actualizar en segundo plano.
     */
    public void updateOnBackground() {
        // prepareViews runs on the calling thread before the work is queued, so it must be called
        // from the main thread; it also clears the lists and totals that the worker then fills.
        prepareViews();

        // Ejecutor para segundo plano usando 1 hilo.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(this::runUpdate);
    }

    /**
     * Ejecutar luego de creado el reporte.
     */
    void finishUpdate() {
        // The interstitial is shown on the main thread even when the fragment is no longer
        // attached; only the view update is guarded by isFragmentSafe.
        interstitialManager.showInterstitial();
        if (isFragmentSafe()) {
            // Views are only touched while the fragment is added, attached and has a view, because
            // the report may finish after the user has left the screen.
            updateViews();
        }
        isUpdating = false;
    }

    /**
     * Crear el reporte en segundo plano y luego actualizar la pantalla
     * en el proceso principal (UI).
     */
    void runUpdate() {
        // The isUpdating flag is read and written from the worker thread but cleared on the main
        // thread in finishUpdate, so a second run that starts while one is building skips
        // createReport and only posts another finishUpdate; the lists it then shows are the ones
        // the first run is still filling.
        if (!isUpdating) {
            isUpdating = true;
            createReport();
        }

        // The report is built off the main thread, but the adapters and text views may only be
        // changed on the main looper, so the finish step is posted there.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(this::finishUpdate);
    }

    /**
     * Preparar los controles segun el periodo antes de crear el reporte.
     */
    private void prepareViews() {
        layoutProgress.setVisibility(View.VISIBLE);
        listReport.setVisibility(View.GONE);
        clearVariables();

        switch (period) {

            case REPORT_BY_DAY: // Por un dia.
                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(functions.getDateToDisplay(dateReport));
                spinnerRight.setOnClickListener(this::onDateClick);
                break;

            case REPORT_BY_PERIOD: // Por un periodo de tiempo.
                String textPeriod = functions.getDateToDisplay(datePeriod1) + " " +
                        context.getString(R.string.to) + " " +
                        functions.getDateToDisplay(datePeriod2);
                spinnerLeft.setVisibility(View.GONE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(textPeriod);
                spinnerRight.setOnClickListener(this::onPeriodSelectorClick);
                break;

            case REPORT_DAILY: // Diario.
                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(nameMonth);
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(this::onMonthClick);
                spinnerRight.setOnClickListener(this::onYearClick);
                break;

            case REPORT_WEEKLY: // Semanal.
            case REPORT_BIWEEKLY: // Quincenal.
            case REPORT_MONTHLY: // Mensual.
                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(String.valueOf(year));
                spinnerRight.setOnClickListener(this::onYearClickAlt);
                break;

            case REPORT_ANNUALLY: // Anual.
                spinnerLeft.setVisibility(View.GONE);
                spinnerRight.setVisibility(View.GONE);
                break;
        }

        setEnableControls(false);
    }

    /**
     * Guardar los cambios en las Preferencias.
     */
    private void saveChanges() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("report_date_type", type);
        editor.putInt("report_date_period", period);
        editor.putString("report_date_date", dateReport);
        editor.putString("report_date_month_name", nameMonth);
        editor.putInt("report_date_month_number", month);
        editor.putInt("report_date_year_number", year);
        editor.putString("report_date_period_1", datePeriod1);
        editor.putString("report_date_period_2", datePeriod2);
        editor.apply();
    }

    /**
     * Buscar un item en el vector listDouble usando el indice.
     */
    private int searchDouble(String index) {
        for (int i = 0; i < listDouble.size(); i++) {
            ModelReportDouble modelReportDouble = listDouble.get(i);
            if (!modelReportDouble.isAd()) {
                if (modelReportDouble.getIndex().equals(index)) {
                    return i;
                }
            }
        }
        return NOT_FOUND;
    }

    /**
     * Buscar un item en el vector listSimple usando el indice.
     */
    private int searchSimple(String index) {
        for (int i = 0; i < listSimple.size(); i++) {
            ModelReportSimple modelReportSimple = listSimple.get(i);
            if (!modelReportSimple.isAd()) {
                if (modelReportSimple.getIndex().equals(index)) {
                    return i;
                }
            }
        }
        return NOT_FOUND;
    }

    /**
     * Intercalar espacios publicitarios en la lista del reporte.
     */
    private void setAdReportList(String date) {
        // Ads go into the list only without a license. counterAd starts at 1, so with AD_INTERVAL
        // 10 an ad is added on every tenth call and the counter resets. numberAd cycles 0, 1, 2, 0
        // through the three banners built in onCreateView.
        if (!purchaseManager.isLicensed()) {
            if (counterAd == AD_INTERVAL) {
                AdView adView = listAds.get(numberAd);
                if (type == DOUBLE_REPORT) {
                    // The ad row takes the date of the item it follows, so sorting by date places
                    // it next to that item.
                    listDouble.add(new ModelReportDouble(adView, date));
                } else {
                    listSimple.add(new ModelReportSimple(adView, date));
                }
                // The bound 2 matches the three AdViews added to listAds; adding or removing a
                // banner means changing this bound too.
                if (numberAd >= 2) {
                    numberAd = 0;
                } else {
                    numberAd++;
                }
                counterAd = 1;
            } else {
                counterAd++;
            }
        }
    }

    /**
     * Crear el reporte anual.
     */
    private void setAnnuallyReport() {
        // Titulo del documento para exportar.
        sheetName = context.getString(R.string.report_title_yearly);

        // Titulo del documento para el grafico.
        titleGraph = context.getString(R.string.report_title_yearly);

        if (type == DOUBLE_REPORT) {
            setAnnuallyReportDouble();
        } else {
            setAnnuallyReportSimple();
        }
    }

    /**
     * Crear el reporte doble anual.
     */
    private void setAnnuallyReportDouble() {
        ArrayList<String> years = database.getYears("ASC");

        for (int i = 0; i < years.size(); i++) {
            String where = "year='" + years.get(i) + "'";
            double income = getSum("+", where);
            double expense = getSum("-", where);

            sum("+", income);
            sum("-", expense);

            // A year is listed only when it has an income or an expense above zero, but its sums
            // still go into the totals.
            if (income > 0 || expense > 0) {
                listDouble.add(new ModelReportDouble(
                        years.get(i), years.get(i), years.get(i), income, expense));
            }
        }
    }

    /**
     * Crear el reporte simple anual segùn el tipo de reporte.
     */
    private void setAnnuallyReportSimple() {
        ArrayList<String> years = database.getYears("ASC");

        for (int i = 0; i < years.size(); i++) {
            String where = "year='" + years.get(i) + "'";
            double amount = getSum(getSign(), where);

            sum(getSign(), amount);

            // Years with a zero amount are left out of the list, but are still added to the
            // totals.
            if (amount > 0) {
                listSimple.add(new ModelReportSimple(
                        years.get(i), years.get(i), years.get(i), getSign(), amount));
            }
        }
    }

    /**
     * Crear el reporte quincenal segùn el tipo de reporte.
     */
    private void setBiweeklyReport() {
        // Titulo del documento para exportar.
        sheetName = context.getString(R.string.report_title_biweekly);

        // Titulo del documento para el grafico.
        String reportTitle = context.getString(R.string.report_title_biweekly);
        reportTitle += " - " + year;
        titleGraph = reportTitle;

        if (type == DOUBLE_REPORT) {
            setBiweeklyReportDouble();
        } else {
            setBiweeklyReportSimple();
        }
    }

    /**
     * Crear el reporte quincenal doble.
     */
    private void setBiweeklyReportDouble() {
        // Obtener los meses donde hay datos.
        ArrayList<Integer> months = database.getMonths(year);

        for (int i = 0; i < months.size(); i++) {
            int month = months.get(i);

            // Fortnights are numbered 1 to 24 across the year: month 3 gives fortnights 5 and 6.
            int fortnight1 = (month * 2) - 1; // Primera quincena.
            int fortnight2 = (month * 2); // Segunda quincena.
            String nameOfMonth = getMonthName(month); // Nombre del mes.
            String date1 = "01" + "/" + functions.doubleDigit(month) + "/" + year; // Inicio de mes.
            String date2 = "16" + "/" + functions.doubleDigit(month) + "/" + year; // Inicio de la segunda quincena.
            // The second half runs from day 16 to the last day of the month, for example "16-31"
            // for January or "16-28" for a February that is not a leap year.
            String date3 = "16" + "-" + functions.getLastDayOfMonth(date2); // Rango de la segunda quincena.

            String where1 = "year='" + year + "' AND fortnight='" + fortnight1 + "'";

            String where2 = "year='" + year + "' AND fortnight='" + fortnight2 + "'";

            double sumPositive1 = getSum("+", where1);
            double sumPositive2 = getSum("+", where2);
            double sumNegative1 = getSum("-", where1);
            double sumNegative2 = getSum("-", where2);

            // Numero de la quincena.
            String week1 = functions.doubleDigit(functions.getBiweekInteger(date1));
            String week2 = functions.doubleDigit(functions.getBiweekInteger(date2));

            // Both halves of every month with data are added, even when a half is empty; the zero
            // rows are removed after the loop.
            listDouble.add(new ModelReportDouble(nameOfMonth + " (1-15)",
                    cutMonth(nameOfMonth) + " (1-15)", week1, sumPositive1, sumNegative1));
            listDouble.add(new ModelReportDouble(nameOfMonth + " (" + date3 + ")",
                    cutMonth(nameOfMonth) + " (" + date3 + ")", week2, sumPositive2, sumNegative2));

            sum("+", sumPositive1);
            sum("+", sumPositive2);
            sum("-", sumNegative1);
            sum("-", sumNegative2);
        }

        // Quitar los items con valores en 0.
        for (int i = listDouble.size(); i > 0; i--) {
            ModelReportDouble modelReportDouble = listDouble.get(i - 1);
            if (modelReportDouble.getIncome() == 0 && modelReportDouble.getExpense() == 0) {
                listDouble.remove(i - 1);
            }
        }

        addBannerReportDouble();
    }

    /**
     * Crear el reporte quincenal simple.
     */
    private void setBiweeklyReportSimple() {
        String sign = getSign();

        // Obtener los meses donde hay datos.
        ArrayList<Integer> months = database.getMonths(year);

        for (int i = 0; i < months.size(); i++) {
            int month = months.get(i);

            int fortnight1 = (month * 2) - 1; // Primera quincena.
            int fortnight2 = (month * 2); // Segunda quincena.
            String nameOfMonth = getMonthName(month); // Nombre del mes.
            String date1 = "01" + "/" + functions.doubleDigit(month) + "/" + year; // Inicio de mes.
            String date2 = "16" + "/" + functions.doubleDigit(month) + "/" + year; // Inicio de la segunda quincena.
            String date3 = "16" + "-" + functions.getLastDayOfMonth(date2); // Rango de la segunda quincena.

            String where1 = "year='" + year + "' AND fortnight='" + (fortnight1) + "'";

            String where2 = "year='" + year + "' AND fortnight='" + (fortnight2) + "'";

            double amount1 = getSum(sign, where1);
            double amount2 = getSum(sign, where2);

            // Numero de la quincena.
            String week1 = functions.doubleDigit(functions.getBiweekInteger(date1));
            String week2 = functions.doubleDigit(functions.getBiweekInteger(date2));

            listSimple.add(new ModelReportSimple(nameOfMonth + " (1-15)",
                    cutMonth(nameOfMonth) + " (1-15)", week1, sign, amount1));
            listSimple.add(new ModelReportSimple(nameOfMonth + " (" + date3 + ")",
                    cutMonth(nameOfMonth) + " (" + date3 + ")", week2, sign, amount2));

            sum(sign, amount1);
            sum(sign, amount2);
        }

        // Quitar los items con valores en 0.
        for (int i = listSimple.size(); i > 0; i--) {
            ModelReportSimple modelReportSimple = listSimple.get(i - 1);
            if (modelReportSimple.getAmount() == 0) {
                listSimple.remove(i - 1);
            }
        }

        addBannerReportSimple();
    }

    /**
     * Indicar los datos para el reporte diario.
     */
    private void setDailyReport() {
        // Titulo del documento para exportar.
        sheetName = context.getString(R.string.report_title_daily);

        // Titulo del documento para el grafico.
        String reportTitle = context.getString(R.string.report_title_daily);
        reportTitle += " - " + nameMonth + " " + year;
        titleGraph = reportTitle;

        String cursorOrder;
        if (type == DOUBLE_REPORT) {
            cursorOrder = "date_idx";
            cursorOrder += (order == ORDER_DESCENDING) ? " DESC" : " ASC";
            cursorOrder += ", sign";
            cursor = getCursor("AND year='" + year + "' AND month='" + month + "'", cursorOrder);

            // Ingresos y gastos en forma separada.
            setDailyReportDouble();

        } else {
            cursorOrder = "date_idx";
            cursorOrder += (order == ORDER_DESCENDING) ? " DESC" : " ASC";
            cursor = getCursor("AND year='" + year + "' " +
                    "AND month='" + month + "' " +
                    "AND sign='" + getSign() + "'", cursorOrder);

            // Ingresos o gastos.
            setDailyReportSimple();
        }
    }

    /**
     * Crear el reporte diario doble.
     */
    private void setDailyReportDouble() {
        // Agregar la lista de fechas con sus valores en cero.
        if (cursor.moveToFirst()) {
            do {
                String date = getString("date");
                String title = functions.getCompleteDate(date);

                // The cursor has a row per movement, so the same day shows up many times; the
                // search by title keeps one entry per day.
                int position = searchDouble(title);
                if (position == NOT_FOUND) {
                    String dayOfWeek = functions.getDayString(date);
                    listDouble.add(new ModelReportDouble(title, dayOfWeek, date, 0, 0));
                    // An ad slot is counted once per new day, so one ad follows each AD_INTERVAL
                    // days, not each AD_INTERVAL movements.
                    setAdReportList(date);
                }

            } while (cursor.moveToNext());
        }

        if (!listDouble.isEmpty()) {
            // Totals are summed per date after the list is built, so every date is summed once
            // however many movements it has. Ad rows carry no amounts and are skipped.
            for (int i = 0; i < listDouble.size(); i++) {
                ModelReportDouble modelReportDouble = listDouble.get(i);
                if (!modelReportDouble.isAd()) {

                    // Calcular los ingresos y gastos.
                    double income = getSum("+", "date='" + modelReportDouble.getDate() + "'");
                    double expense = getSum("-", "date='" + modelReportDouble.getDate() + "'");

                    modelReportDouble.setIncome(income);
                    modelReportDouble.setExpense(expense);
                    // The model is changed in place, so this set only writes back the same object.
                    listDouble.set(i, modelReportDouble);

                    // Calcular los importes totales del reporte para labels.
                    sum("+", income);
                    sum("-", expense);
                }
            }
        }
    }

    /**
     * Crear el reporte diario simple segùn el tipo de reporte.
     */
    private void setDailyReportSimple() {
        // Agregar la lista de fechas con sus importes en cero.
        if (cursor.moveToFirst()) {
            do {
                String date = getString("date");
                String title = functions.getDateToDisplay(date);
                String sign = getString("sign");

                int position = searchSimple(title);
                if (position == NOT_FOUND) {
                    String title1 = functions.getDateToDisplay(date);
                    String title2 = functions.getDayString(date);
                    listSimple.add(new ModelReportSimple(title1, title2, date, sign, 0));
                    setAdReportList(date);
                }

            } while (cursor.moveToNext());
        }

        if (!listSimple.isEmpty()) {
            for (int i = 0; i < listSimple.size(); i++) {
                ModelReportSimple modelReportSimple = listSimple.get(i);
                if (!modelReportSimple.isAd()) {

                    // Calcular el importe a la fecha.
                    String where = "date='" + modelReportSimple.getDate() + "'";
                    double amount = getSum(modelReportSimple.getSign(), where);
                    modelReportSimple.setAmount(amount);
                    listSimple.set(i, modelReportSimple);

                    // Calcular los importes totales del reporte.
                    sum(modelReportSimple.getSign(), amount);
                }
            }
        }
    }

    private void setEnableControls(boolean enabled) {
        if (spinnerType != null) spinnerType.setEnabled(enabled);
        if (spinnerPeriod != null) spinnerPeriod.setEnabled(enabled);
        if (spinnerLeft != null) spinnerLeft.setEnabled(enabled);
        if (spinnerRight != null) spinnerRight.setEnabled(enabled);
        // The export button is enabled again here even though it stays hidden when the screen is
        // not PRO.
        buttonExport.setEnabled(enabled);
        buttonGraph.setEnabled(enabled);
        buttonOrder.setEnabled(enabled);
    }

    /**
     * Crear el reporte mensual segùn el tipo de reporte.
     */
    private void setMonthlyReport() {
        // Titulo del documento para exportar.
        sheetName = context.getString(R.string.report_title_monthly);

        // Titulo del documento para el grafico.
        String reportTitle = context.getString(R.string.report_title_monthly);
        reportTitle += " - " + year;
        titleGraph = reportTitle;
        if (type == DOUBLE_REPORT) {
            setMonthlyReportDouble();
        } else {
            setMonthlyReportSimple();
        }
    }

    /**
     * Crear el reporte mensual doble.
     */
    private void setMonthlyReportDouble() {
        // This cursor is not read here; the list comes from getMonths and getSum. It still
        // replaces the field that onDestroy closes, without closing the previous one.
        cursor = getCursor("AND year='" + year + "'", "month, sign");

        ArrayList<Integer> months = database.getMonths(year);

        for (int i = 0; i < months.size(); i++) {
            int month = months.get(i);
            String nameOfMonth = getMonthName(month);

            // Calcular los ingresos y gastos.
            String where1 = "year='" + year + "' AND month='" + month + "'";

            String where2 = "year='" + year + "' AND month='" + month + "'";

            double sumPositive = getSum("+", where1);
            double sumNegative = getSum("-", where2);

            // The date field holds the month as two digits, so months sort as text in calendar
            // order: "02" before "10".
            listDouble.add(new ModelReportDouble(nameOfMonth, nameOfMonth,
                    functions.doubleDigit(month), sumPositive, sumNegative));

            // Calcular los importes totales del reporte.
            sum("+", sumPositive);
            sum("-", sumNegative);
        }

        // Quitar los items con valores en 0.
        for (int i = listDouble.size(); i > 0; i--) {
            ModelReportDouble modelReportDouble = listDouble.get(i - 1);
            if (modelReportDouble.getIncome() == 0 && modelReportDouble.getExpense() == 0) {
                listDouble.remove(i - 1);
            }
        }

        addBannerReportDouble();
    }

    /**
     * Crear el reporte mensual simple.
     */
    private void setMonthlyReportSimple() {
        String sign = getSign();
        // This cursor is not read by the monthly build; the amounts come from getSum for each
        // month.
        cursor = getCursor("AND year='" + year + "' " +
                "AND sign='" + sign + "'", "month");

        ArrayList<Integer> months = database.getMonths(year);

        for (int i = 0; i < months.size(); i++) {
            int month = months.get(i);
            String nameOfMonth = getMonthName(month);

            // Calcular el importe.
            String where1 = "year='" + year + "' AND month='" + month + "'";

            double amount = getSum(sign, where1);

            listSimple.add(new ModelReportSimple(nameOfMonth, nameOfMonth,
                    functions.doubleDigit(month), sign, amount));

            // Calcular los importes totales del reporte.
            sum(sign, amount);
        }

        // Quitar los items con valores en 0.
        for (int i = listSimple.size(); i > 0; i--) {
            ModelReportSimple modelReportSimple = listSimple.get(i - 1);
            if (modelReportSimple.getAmount() == 0) {
                listSimple.remove(i - 1);
            }
        }

        addBannerReportSimple();
    }

    /**
     * Indicar los datos para el reporte del día indicado.
     */
    private void setReportByDay() {
        // Titulo del documento para exportar.
        sheetName = context.getString(R.string.report_title_per_day);

        // Titulo del documento para el grafico.
        String reportTitle = context.getString(R.string.report_title_per_day);
        reportTitle += " - " + functions.getDateToDisplay(dateReport);
        titleGraph = reportTitle;
        // Each movement of the day becomes its own row, with no grouping; detail, account and ISO
        // code are kept for the export and for the balance by currency.
        switch (type) {

            case DOUBLE_REPORT: // Ingresos y gastos en forma separada.
                String where = "AND date='" + dateReport + "'";
                cursor = getCursor(where, "date_idx");
                break;

            case INCOME_SIMPLE: // Ingresos.
                String whereIncome = "AND date='" + dateReport + "' " +
                        "AND sign='+'";
                cursor = getCursor(whereIncome, "date_idx");
                break;

            case EXPENSE_SIMPLE: // Gastos.
                String whereExpense = "AND date='" + dateReport + "' " +
                        "AND sign='-'";
                cursor = getCursor(whereExpense, "date_idx");
                break;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    double amount = getAmount();
                    String concept = getString("category");
                    String sign = getString("sign");
                    String detail = getString("detail");
                    String account = getString("account");
                    String isoCode = database.getISOCodeFromAccount(account);

                    String log = concept + ", " + amount + " " + sign;
                    Log.i(TAG, log);

                    // Agregar el item al reporte.
                    listSimple.add(new ModelReportSimple(concept, "", dateReport,
                            sign, amount, detail, account, isoCode));

                    setAdReportList(dateReport);

                } while (cursor.moveToNext());
            }

        } catch (NullPointerException error) {
            Log.i(TAG, "error: " + error.getMessage());
        }
    }

    /**
     * Indicar los datos para el reporte por periodo indicado.
     */
    private void setReportByPeriod() {
        // The day range is widened to whole days, 00:00:00 on the first date through 23:59:59 on
        // the last, so movements at any time on either end date are included.
        String date1 = functions.getDateIdx(datePeriod1, "00:00:00");
        String date2 = functions.getDateIdx(datePeriod2, "23:59:59");

        // Titulo del documento para exportar.
        sheetName = context.getString(R.string.report_title_by_period);

        // Titulo del documento para el grafico.
        String reportTitle = context.getString(R.string.report_title_by_period);
        reportTitle += " - " + functions.getDateToDisplay(datePeriod1) + " ";
        reportTitle += context.getString(R.string.to) + " ";
        reportTitle += functions.getDateToDisplay(datePeriod2);
        titleGraph = reportTitle;

        String cursorOrder = "date_idx";
        cursorOrder += (order == ORDER_DESCENDING) ? " DESC" : " ASC";

        switch (type) {

            case DOUBLE_REPORT: // Ingresos y gastos en forma separada.
                String where0 = "AND date_idx BETWEEN '" + date1 + "' AND '" + date2 + "'";
                cursor = getCursor(where0, cursorOrder);
                // A period report is built as a daily report over the chosen range, one row per
                // day.
                setDailyReportDouble();
                break;

            case INCOME_SIMPLE: // Ingresos.
                String where1 = "AND date_idx BETWEEN '" + date1 + "' AND '" + date2 + "' " +
                        "AND sign='+'";
                cursor = getCursor(where1, cursorOrder);
                setDailyReportSimple();
                break;

            case EXPENSE_SIMPLE: // Gastos.
                String where2 = "AND date_idx BETWEEN '" + date1 + "' AND '" + date2 + "' " +
                        "AND sign='-'";
                cursor = getCursor(where2, cursorOrder);
                setDailyReportSimple();
                break;
        }
    }

    /**
     * Crear el reporte semanal segùn el tipo de reporte.
     */
    private void setWeeklyReport() {
        // Titulo del documento para exportar.
        sheetName = context.getString(R.string.report_title_weekly);

        // Titulo del documento para el grafico.
        String reportTitle = context.getString(R.string.report_title_weekly);
        reportTitle += " - " + year;
        titleGraph = reportTitle;

        if (type == DOUBLE_REPORT) {
            setWeeklyReportDouble();
        } else {
            setWeeklyReportSimple();
        }
    }

    /**
     * Crear el reporte semanal doble.
     */
    private void setWeeklyReportDouble() {
        String where = "AND year='" + year + "'";
        cursor = getCursorDistinct(where);
        if (cursor.moveToFirst()) {
            do {
                int numberOfWeek = database.getInteger(cursor, "week");
                String dateSaved = getString("date");
                String title = functions.getWeekPeriod(dateSaved);

                // Evitar conceptos repetidos.
                int position = searchDouble(title);
                if (position == NOT_FOUND) {

                    String fortnight = functions.doubleDigit(numberOfWeek);

                    // Calcular los importes.
                    String where1 = "week='" + numberOfWeek + "' AND year='" + year + "'";

                    String where2 = "week='" + numberOfWeek + "' AND year='" + year + "'";

                    double sumPositive = getSum("+", where1);
                    double sumNegative = getSum("-", where2);

                    // The date field holds the week number as two digits so weeks sort correctly
                    // as text; without the padding, week 10 would sort before week 9.
                    listDouble.add(new ModelReportDouble(title, String.valueOf(numberOfWeek),
                            fortnight, sumPositive, sumNegative));

                    // Calcular los importes totales del reporte.
                    sum("+", sumPositive);
                    sum("-", sumNegative);

                    setAdReportList(fortnight);
                }

            } while (cursor.moveToNext());
        }
    }

    /**
     * Crear el reporte semanal simple.
     */
    private void setWeeklyReportSimple() {
        String sign = getSign();
        String where = "AND year='" + year + "' " +
                "AND sign='" + sign + "' " +

                // Excluir la semana 1 que cae en el año siguiente.
                "AND NOT (week='1' AND date >= '" + (year + 1) + "-01-01')";
        cursor = getCursor(where, "date_idx");
        if (cursor.moveToFirst()) {
            do {
                int numberOfWeek = database.getInteger(cursor, "week");
                String dateSaved = getString("date");
                String title = functions.getWeekPeriod(dateSaved);

                // Evitar conceptos repetidos.
                int position = searchSimple(title);
                if (position == NOT_FOUND) {

                    String fortnight = functions.doubleDigit(numberOfWeek);
                    String signLocal = getString("sign");

                    // Calcular los importes.
                    String where1 = "week='" + numberOfWeek + "' AND year='" + year + "'";

                    // Calcular los importes.
                    double amount = getSum(signLocal, where1);
                    listSimple.add(new ModelReportSimple(title, String.valueOf(numberOfWeek),
                            fortnight, signLocal, amount));

                    // Calcular los importes totales del reporte.
                    sum(signLocal, amount);

                    setAdReportList(fortnight);
                }

            } while (cursor.moveToNext());
        }
    }

    /**
     * Mostrar el cuadro dialogo con el detalle.
     */
    private void showDialogDetail(int position) {
        // Rows of the single-day report are movements, not groups, so they open no detail.
        if (period == REPORT_BY_DAY) return;

        String sqlForDetail = getSqlForDetail(position);
        // The total shown in the detail is the row's balance: income minus expense in the double
        // report, the plain amount in the simple one.
        double index = getBalance(position);

        // Ningun item fue editado del detalle.
        isEdited = false;

        // Dialogo personalizado.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_detail, true);

        // Control ListView del detalle.
        ListView listDetail = customDialog.setListViewDialog(R.id.listDetail);

        // Control TextView del total del detalle.
        TextView textTotal = customDialog.setTotalText(R.id.textTotal);

        // Boton Exportar.
        View buttonExport = customDialog.setButtonDialog(R.id.buttonExport);

        // Boton Cerrar.
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        // Valor del total formateado.
        String valueFormatted = currency.format(index);

        // Indicar el total.
        textTotal.setText(valueFormatted);

        // TextView con la moneda utilizada.
        TextView textView = customDialog.setTextDialog(R.id.textCurrencyUsed);

        // Indicar simbolo si la moneda ha sido seleccionada.
        if (currency.isCurrencyHidden()) {
            StringBuilder sb = new StringBuilder();
            sb.append(context.getString(R.string.currency_used));
            sb.append(" ");
            sb.append(currency.getIsoCode());
            textView.setText(sb.toString());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        // Guardar preferencia de la aplicacion.
        preferences.edit().putString("sum_where", sqlForDetail).apply();

        // Obtener un cursor con los datos del Database.
        String txtOrder = "date_idx, sign";
        // In simple reports the detail is also filtered by the row's sign, so it lists only
        // incomes or only expenses.
        String where = "AND " + sqlForDetail + " " + getWhereSign(position);
        // This local cursor stays open while the dialog is shown and is closed only by the close
        // button; dismissing the dialog any other way leaves it open.
        Cursor cursor = getCursor(where, txtOrder);

        // Adaptador Cursor con el detalle.
        final AdapterList adapterList = new AdapterList(
                context, cursor, database, functions, currency, TEXT_SMALL, true);

        // Indicar el adaptador al ListView.
        listDetail.setAdapter(adapterList);

        // Responder a clic en un item del detalle.
        listDetail.setOnItemClickListener((adapterView, view, itemPosition, idItem) ->
                onDetailItemClick(adapterList, textTotal, adapterView, view, itemPosition, idItem));

        // Obtener el numero de items agregados.
        int numberOfItems = cursor.getCount();
        if (numberOfItems == 0) buttonExport.setVisibility(View.INVISIBLE);

        // Compartir el detalle.
        buttonExport.setOnClickListener(v -> onDetailShareClick(cursor, v));

        // Cerrar el detalle.
        buttonClose.setOnClickListener(v -> onDetailCloseClick(cursor, dialog, v));
    }

    /**
     * Mostrar el cuadro dialogo con los meses.
     */
    private void showDialogMonths(Button button) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        // Lista de items.
        List<String> list = functions.getListFromResource(R.array.months);

        // Indice actual.
        String currentMonth = button.getText().toString();

        // Crear la lista dialogo.
        ListView listView = functions.createListToChoose(dialog, currentMonth, list);

        // Responder a la seleccion de un item.
        listView.setOnItemClickListener((adapterView, view, position, idItem) ->
                onMonthSelected(list, button, dialog, adapterView, view, position, idItem));
    }

    /**
     * Mostrar el cuadro dialogo con los periodos.
     */
    private void showDialogPeriods() {
        // Dialogo personalizado.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        // Indice actual.
        String currentPeriod = list2.get(period);

        // Crear la lista dialogo.
        ListView listView = functions.createListToChoose(dialog, currentPeriod, list2);

        // Responder a la seleccion de un item.
        listView.setOnItemClickListener((adapterView, view, position, idItem) ->
                onPeriodSelected(dialog, adapterView, view, position, idItem));
    }

    /**
     * Mostrar un cuadro dialogo para elegir las fechas del periodo.
     */
    private void showDialogSelectPeriod() {
        // Dialogo personalizado.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_period, true);

        // Textos con titulos.
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);

        // Permite seleccionar la fecha del periodo.
        Button buttonDate1 = customDialog.setSpinnerDialog(R.id.spinnerDate1);
        Button buttonDate2 = customDialog.setSpinnerDialog(R.id.spinnerDate2);

        // Indicar la fecha actual.
        buttonDate1.setText(functions.getDateToDisplay(datePeriod1));
        buttonDate2.setText(functions.getDateToDisplay(datePeriod2));

        // Boton Ok.
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);

        // Boton Cancelar.
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // Elegir la primera fecha.
        buttonDate1.setOnClickListener(v -> onStartDateClick(buttonDate1, v));

        // Elegir la segunda fecha.
        buttonDate2.setOnClickListener(v -> onEndDateClick(buttonDate2, v));

        // Cerrar y actualizar al aceptar.
        buttonOk.setOnClickListener(v -> onPeriodOkClick(dialog, v));

        // Salir sin aplicar cambios.
        buttonCancel.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    /**
     * Mostrar el cuadro dialogo.
     */
    private void showDialogShareDetail(Cursor cursor) {
        int numberOfItems = cursor.getCount();
        if (numberOfItems > 0) {

            // Vincular el cuadro dialogo personalizado para compartir.
            DialogShare dialogShare = DialogShare.init(context);

            // Compartir un archivo en formato Excel.
            dialogShare.setFileExcelFromMovementList(cursor, year, month);

            dialogShare.show(getParentFragmentManager(), "");

        } else {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
    }

    /**
     * Mostrar el cuadro dialogo.
     */
    private void showDialogShareReport() {
        if (!listExport.isEmpty()) {

            // Vincular el cuadro dialogo personalizado para compartir.
            DialogShare dialogShare = DialogShare.init(context);

            // Titulo del reporte.
            String title = sheetName;

            // Subtitulo del reporte.
            String subTitle = getSubtitle();

            // Compartir un archivo en formato Excel.
            dialogShare.setFileExcelFromReportByDate(title, subTitle, period, listCSV, listExport);

            dialogShare.show(getParentFragmentManager(), "");

        } else {
            customDialog.showDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
    }

    /**
     * Mostrar el cuadro dialogo con los tipos.
     */
    private void showDialogTypes() {
        // Dialogo personalizado.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        // Indice actual.
        String currentType = list1.get(type);

        // Crear la lista dialogo.
        ListView listView = functions.createListToChoose(dialog, currentType, list1);

        // Responder a la seleccion de un item.
        listView.setOnItemClickListener((adapterView, view, position, idItem) ->
                onTypeSelected(dialog, adapterView, view, position, idItem));
    }

    /**
     * Mostrar el cuadro dialogo con los años.
     */
    private void showDialogYears(Button button) {
        // Dialogo personalizado.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        // Lista de items.
        ArrayList<String> list = database.getYears("DESC");

        // Indice actual.
        String currentYear = button.getText().toString();

        // Crear la lista dialogo.
        ListView listView = functions.createListToChoose(dialog, currentYear, list);

        // Responder a la seleccion de un item.
        listView.setOnItemClickListener((adapterView, view, position, idItem) ->
                onYearSelected(list, button, dialog, adapterView, view, position, idItem));
    }

    /**
     * Sumar los valores totales.
     */
    private void sum(String sign, double amount) {
        if (sign.equals("+")) totalIncome += amount;
        else totalExpense += amount;
    }

    /**
     * Modificar los valores de ingresos y gastos seleccionados.
     */
    private void updateBalance() {
        // With a single account the amounts are added as they are. Otherwise amounts in a currency
        // other than the app's are multiplied by their account's rate before they are added.
        int accountSelection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);

        for (int i = 0; i < listSimple.size(); i++) {
            ModelReportSimple modelReportSimple = listSimple.get(i);
            if (!modelReportSimple.isAd()) {
                String sign = modelReportSimple.getSign();
                String accountName = modelReportSimple.getAccount();
                double amount = modelReportSimple.getAmount();

                switch (accountSelection) {
                    case SELECTION_ONE_ACCOUNT:
                        sum(sign, amount);
                        break;

                    default:
                        double rate = database.getRateFromAccount(accountName);
                        if (!appIsoCode.equals(modelReportSimple.getIsoCode())) {
                            if (sign.equals("+")) {
                                totalIncome += (amount * rate);
                            } else {
                                totalExpense += (amount * rate);
                            }
                        } else {
                            sum(sign, amount);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Modificar el icono del boton para ordenar.
     */
    private void updateButtonOrder() {
        int drawable = (order == ORDER_DESCENDING) ? R.drawable.order_descending : R.drawable.order_ascending;
        buttonOrder.setImageResource(drawable);
    }

    /**
     * Colocar el simbolo a la derecha del TextView del footer.
     */
    private void updateDrawable(TextView textView, int drawable) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    /**
     * Actualizar el reporte.
     */
    private void updateListReportDouble() {
        // Fuente del tamaño del texto.
        boolean textSize = functions.isTablet();

        // Tipo de reporte doble.
        AdapterReportsDouble adapterReportsDouble = new AdapterReportsDouble(
                context, currency, textSize, listDouble);

        // Crear el adaptador del reporte indicándolo al ListView.
        listReport.setAdapter(adapterReportsDouble);

        if (!listDouble.isEmpty()) {

            for (int i = 0; i < listDouble.size(); i++) {

                // Agregar el elemento al ListView.
                ModelReportDouble modelReportDouble = listDouble.get(i);
                if (!modelReportDouble.isAd()) {

                    // Agregar items al vector.
                    listLabels.add(modelReportDouble.getLabel());
                    listIncomes.add(modelReportDouble.getIncome());
                    listExpenses.add(modelReportDouble.getExpense());

                    // Agregar el elemento con importes formateados al exportador a CSV.
                    listCSV.add(convertToArray(String.valueOf(i + 1),
                            modelReportDouble.getTitle(),
                            currency.format(modelReportDouble.getIncome()),
                            currency.format(modelReportDouble.getExpense()),
                            ""));

                    // Agregar el elemento sin formatear el importe al exportador.
                    listExport.add(new ModelExport(i + 1, modelReportDouble.getTitle(),
                            modelReportDouble.getIncome(), modelReportDouble.getExpense(), ""));
                }
            }

            updateControls(false);

        } else {
            updateControls(true);
        }
    }

    /**
     * Actualizar el reporte.
     */
    private void updateListReportSimple() {
        int gravity;

        if (period == REPORT_BY_DAY) {
            gravity = Gravity.START;
        } else {
            gravity = Gravity.END;
        }

        // Fuente del tamaño del texto.
        boolean textSize = functions.isTablet();

        // Tipo de reporte simple.
        AdapterReportsSimple adapterReportsSimple = new AdapterReportsSimple(
                context, currency, textSize, listSimple, gravity);

        // Crear el adaptador del reporte indicándolo al ListView.
        listReport.setAdapter(adapterReportsSimple);

        if (!listSimple.isEmpty()) {

            for (int i = 0; i < listSimple.size(); i++) {

                // Agregar el elemento al ListView.
                ModelReportSimple modelReportSimple = listSimple.get(i);
                if (!modelReportSimple.isAd()) {

                    // Ingreso o gasto segun el signo.
                    double income;
                    double expense;

                    if (modelReportSimple.getSign().equals("+")) {
                        income = modelReportSimple.getAmount();
                        expense = 0;
                    } else {
                        income = 0;
                        expense = modelReportSimple.getAmount();
                    }

                    // Agregar items al vector.
                    listLabels.add(modelReportSimple.getLabel());
                    // The same amount goes into both chart lists, whatever its sign.
                    listIncomes.add(modelReportSimple.getAmount());
                    listExpenses.add(modelReportSimple.getAmount());

                    // Agregar el elemento con importes formateados al exportador a CSV.
                    listCSV.add(convertToArray(String.valueOf(i + 1),
                            modelReportSimple.getConcept(),
                            currency.format(income),
                            currency.format(expense),
                            modelReportSimple.getDetail()));

                    // Agregar el elemento sin formatear el importe al exportador.
                    listExport.add(new ModelExport(i + 1, modelReportSimple.getConcept(),
                            income, expense, modelReportSimple.getDetail()));
                }
            }

            updateControls(false);

        } else {
            updateControls(true);
        }
    }

    /**
     * Obtener el nombre del mes.
     */
    private void updateNameMonth() {
        List<String> list = functions.getListFromResource(R.array.months);

        try {
            int i = (month - 1);

            // Months outside 1 to 12 leave nameMonth as it was, possibly null.
            if (i >= 0 && i <= 11) {
                nameMonth = list.get(i);
            }

        } catch (NumberFormatException error) {
            Log.i(TAG, "error: " + error.getMessage());

            nameMonth = list.get(0);
            month = 1;
        }
    }

    /**
     * Actualizar según el tipo de reporte.
     */
    private void updateViews() {
        setEnableControls(true);

        // Actualizar el boton con el orden del reporte.
        updateButtonOrder();

        if (period == REPORT_BY_DAY) {
            // In the single-day report the totals are computed here, from rows built without
            // calling sum, so they are not added twice.
            updateBalance();
            updateListReportSimple();

        } else {
            if (type == DOUBLE_REPORT) {
                updateListReportDouble();
            } else {
                updateListReportSimple();
            }
        }
    }

}
