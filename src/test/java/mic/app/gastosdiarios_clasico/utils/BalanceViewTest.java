package mic.app.gastosdiarios_clasico.utils;

import static org.junit.Assert.assertEquals;
import static mic.app.gastosdiarios_clasico.Screens.click;
import static mic.app.gastosdiarios_clasico.Screens.day;
import static mic.app.gastosdiarios_clasico.Screens.dialog;
import static mic.app.gastosdiarios_clasico.Screens.movement;
import static mic.app.gastosdiarios_clasico.Screens.string;
import static mic.app.gastosdiarios_clasico.Screens.text;

import android.view.View;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.Screens;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;

@RunWith(RobolectricTestRunner.class)
public class BalanceViewTest {

    @Test
    public void theChosenModeSetsWhichMonthsTheHomeBalanceSums() {
        Screens.fillData();
        String cash = string(R.string.cash);
        movement(cash, string(R.string.sales), 500, "+", day(2, 0), "");
        movement(cash, "Food", 120, "-", day(2, 0), "");
        movement(cash, "Food", 999, "-", day(1, -1), "");
        Currency currency = new Currency(Screens.context());
        View view = Screens.host().show(new FragmentHome(), "FRAGMENT_HOME").requireView();
        assertEquals(currency.format(120), text(view, R.id.textExpense));

        // All months: every expense, and no balance of the months before
        click(view, R.id.textTitle);
        ((RadioGroup) dialog().findViewById(R.id.radioBalanceMode)).check(R.id.radioBalance3);
        ShadowLooper.idleMainLooper();
        assertEquals(string(R.string.balance_text_3), text(view, R.id.textTitle));
        assertEquals(currency.format(120 + 999), text(view, R.id.textExpense));
        assertEquals(currency.format(500 - 120 - 999), text(view, R.id.textBalance));
    }
}
