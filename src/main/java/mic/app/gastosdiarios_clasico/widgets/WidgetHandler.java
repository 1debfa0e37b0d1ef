/*
 * Keeps the app's home-screen widgets in step with the balance figures. The constructor fixes six
 * widget provider classes. isActiveAny asks AppWidgetManager how many widgets of each class are
 * placed. update writes fresh totals to shared preferences, then broadcasts an update to every
 * provider.
 */
package mic.app.gastosdiarios_clasico.widgets;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.utils.BalanceCalculator;
import mic.app.gastosdiarios_clasico.utils.Functions;

public class WidgetHandler {

    private static final String TAG = "WIDGET_HANDLER";
    /**
     * Provider classes to query and refresh; both methods walk this same list in insertion order.
     */
    private final List<Class> list = new ArrayList<>();
    private final Application application;
    private final BalanceCalculator balanceCalculator;
    private final Context context;
    private final SharedPreferences preferences;

    public WidgetHandler(Context context, Activity activity){
        this.application = activity.getApplication();
        this.context = context;
        this.preferences = new Functions(context).getSharedPreferences();
        this.balanceCalculator = new BalanceCalculator(context, 1);

        // Agrega la clase del widget
        list.add(WidgetProviderSmallBlack.class);
        list.add(WidgetProviderMediumBlack.class);
        list.add(WidgetProviderBigBlack.class);
        list.add(WidgetProviderSmallWhite.class);
        list.add(WidgetProviderMediumWhite.class);
        list.add(WidgetProviderBigWhite.class);
    }

    public boolean isActiveAny(){
        int count = 0;
        ComponentName componentName;

        // Sums the ids over all six providers: two small black widgets and no others give a count
        // of 2 and true, while no placed widgets give false.
        for(Class inst : list){
            componentName = new ComponentName(application, inst);
            int[] ids = AppWidgetManager.getInstance(application).getAppWidgetIds(componentName);
            Log.i(TAG, inst.getSimpleName() + ": " + ids.length);
            count = count + ids.length;
        }
        return count > 0;
    }

    public void update(){
        Intent widget;
        ComponentName componentName;
        double ingresos = balanceCalculator.getTotal("+");
        double gastos = balanceCalculator.getTotal("-");
        double balancePrevious = balanceCalculator.getBalancePrevious();

        // Values are stored as text through String.valueOf, so a total of 1500 becomes "1500.0".
        // apply updates the in-memory preferences at once, so providers handling the broadcasts
        // below can already read the new values.
        preferences.edit().putString("widget_income", String.valueOf(ingresos)).apply();
        preferences.edit().putString("widget_balance_previous", String.valueOf(balancePrevious)).apply();
        preferences.edit().putString("widget_expense", String.valueOf(gastos)).apply();

        for(Class inst : list){
            widget = new Intent(context, inst);
            widget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            componentName = new ComponentName(application, inst);
            // A provider with no placed widgets still gets a broadcast, carrying an empty id
            // array.
            widget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(application).getAppWidgetIds(componentName));
            context.sendBroadcast(widget);
        }
    }
}
