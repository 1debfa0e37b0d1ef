package mic.app.gastosdiarios_clasico.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * Draws a home-screen widget from the totals WidgetHandler stores as strings: "widget_income",
 * "widget_expense" and "widget_balance_previous"; the balance is previous + income - expense.
 * Each provider class names its layout (small, medium, big) and its colours (black or white).
 */
public abstract class WidgetProvider extends AppWidgetProvider {

    /**
     * Only widget_small and widget_big are tested for in onUpdate. Any other layout gets the
     * medium views set.
     */
    protected abstract int getLayout();

    protected abstract boolean isBlack();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences preferences = new Functions(context).getSharedPreferences();
        // A missing key reads as "0". A stored string that is not a number throws
        // NumberFormatException.
        double income = Double.parseDouble(preferences.getString("widget_income", "0"));
        double expense = Double.parseDouble(preferences.getString("widget_expense", "0"));
        double balancePrevious = Double.parseDouble(preferences.getString("widget_balance_previous", "0"));
        // For example, previous 500, income 200 and expense 150 give a balance of 550.
        double balance = balancePrevious + income - expense;

        Currency currency = new Currency(context);
        // The text colour is always the opposite of the background, so it stays readable.
        int textColor = isBlack() ? Color.WHITE : Color.BLACK;

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayout());
        views.setInt(R.id.layoutWidget, "setBackgroundColor", isBlack() ? Color.BLACK : Color.WHITE);
        views.setTextColor(R.id.widgetTitle, textColor);
        views.setTextViewText(R.id.widgetBalance, currency.format(balance));
        // Green for zero or more, red below zero, tested on the value after fixNegativeZero.
        views.setTextColor(R.id.widgetBalance, context.getColor(currency.fixNegativeZero(balance) >= 0 ? R.color.green_500 : R.color.red));

        // The medium and big layouts also show the month's income and expense, the big one the
        // previous balance too; a RemoteViews action on a view the layout lacks fails when applied.
        if (getLayout() != R.layout.widget_small) {
            views.setTextColor(R.id.widgetIncomeLabel, textColor);
            views.setTextColor(R.id.widgetExpenseLabel, textColor);
            views.setTextViewText(R.id.widgetIncome, currency.format(income));
            views.setTextViewText(R.id.widgetExpense, currency.format(expense));
        }
        if (getLayout() == R.layout.widget_big) {
            views.setTextColor(R.id.widgetBalancePreviousLabel, textColor);
            views.setTextColor(R.id.widgetBalancePrevious, textColor);
            views.setTextViewText(R.id.widgetBalancePrevious, currency.format(balancePrevious));
        }

        // The same views go to every instance of this provider class.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
