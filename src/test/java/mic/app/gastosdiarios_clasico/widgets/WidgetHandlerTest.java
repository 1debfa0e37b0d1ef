/*
 * Checks that the main screen hands the current month's totals to placed home-screen widgets. One
 * big and one small widget are placed, ActivityMain is started, and three movements are written. A
 * pause and resume of the screen then refreshes the widgets, whose text views are read back.
 */
package mic.app.gastosdiarios_clasico.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.server.BackendRule;
import mic.app.gastosdiarios_clasico.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class WidgetHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenHandsTheMonthTotalsToThePlacedWidgets() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int big = widgets.createWidget(WidgetProviderBigWhite.class, R.layout.widget_big);
        // Places one widget of each kind; the returned ids are used to read each widget's view
        // later.
        int small = widgets.createWidget(WidgetProviderSmallBlack.class, R.layout.widget_small);

        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // Waits until the main screen has put a fragment in its container.
        BackendRule.await(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.frameContainer) != null);

        Database database = new Database(context);
        String account = database.getFirstSelectedAccount();
        String today = new Functions(context).getDate();
        database.writeMovement(0, account, "Salary", "100", "+", "", today, "09:00 am", "", "", "", true, false);
        database.writeMovement(0, account, "Food", "30", "-", "", today, "10:00 am", "", "", "", true, false);
        // Dated in 2000, this income falls outside the current month, so it counts only toward the
        // previous balance.
        database.writeMovement(0, account, "Gift", "50", "+", "", "01/01/2000", "10:00 am", "", "", "", true, false);

        // The movements were written after start-up, so the widgets show them only after this
        // pause and resume.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        View bigView = widgets.getViewFor(big);
        assertEquals("100.00", text(bigView, R.id.widgetIncome));
        assertEquals("30.00", text(bigView, R.id.widgetExpense));
        assertEquals("50.00", text(bigView, R.id.widgetBalancePrevious));
        // The balance is the previous 50 plus the month's 100 income minus 30 expense, giving 120.
        assertEquals("120.00", text(bigView, R.id.widgetBalance));
        // The small widget shows the same balance.
        assertEquals("120.00", text(widgets.getViewFor(small), R.id.widgetBalance));
    }
}
