/*
 * Exercises DialogCalculator as a fragment dialog on a bare FragmentActivity. open builds it
 * through newInstance with a starting amount and a callback that appends to results, shows it and
 * idles the looper. press clicks key views in order. The assertions read the expression and result
 * TextViews, and results records what each OK hands back.
 */
package mic.app.gastosdiarios_clasico.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;

@RunWith(RobolectricTestRunner.class)
public class DialogCalculatorTest {

    private FragmentActivity activity;
    /**
     * Gets one entry per callback call; an empty list means OK handed nothing back.
     */
    private final List<String> results = new ArrayList<>();
    private DialogCalculator calculator;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Opens the calculator on a typed amount, as the amount fields do. */
    private Dialog open(String amount) {
        // Kept in a field so the tests can check getDialog after OK dismisses or keeps the dialog.
        calculator = DialogCalculator.newInstance(activity, amount, results::add);
        calculator.show(activity.getSupportFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
        ShadowLooper.idleMainLooper();
        return calculator.getDialog();
    }

    private void press(Dialog dialog, int... keys) {
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
        // One idle after all keys, so updates the keys posted have run before the text is read.
        ShadowLooper.idleMainLooper();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void worksOutTheTypedOperationsAndHandsTheResultOnOk() {
        Dialog dialog = open("12");
        // 12 + 3 × 4 − 6 ÷ 4: multiplication and division first
        press(dialog, R.id.buttonPlus, R.id.button3, R.id.buttonTimes, R.id.button4, R.id.buttonMinus,
                R.id.button6, R.id.buttonDivide, R.id.button4, R.id.buttonEquals);
        // Precedence trace: 3×4 = 12 and 6÷4 = 1.5, then 12 + 12 − 1.5 = 22.5. Equals replaces the
        // expression with that result.
        assertEquals("22.5", text(dialog, R.id.textExpression));

        // the result goes on with the next operator; back takes off the last key typed
        press(dialog, R.id.buttonTimes, R.id.button2, R.id.button9, R.id.buttonBack, R.id.buttonPoint, R.id.button5);
        // Typing 2, 9 and back leaves 2, then .5 gives 2.5. The result stays at the front as the
        // left operand of ×.
        assertEquals("22.5×2.5", text(dialog, R.id.textExpression));
        press(dialog, R.id.buttonOk);

        // OK hands 22.5 × 2.5 = 56.25 to the callback and dismisses the dialog, so getDialog
        // returns null.
        assertEquals(List.of("56.25"), results);
        assertNull(calculator.getDialog());
    }

    @Test
    public void brokenExpressionKeepsTheDialogAndEmptyOneHandsNothing() {
        Dialog dialog = open("not a number");
        // An amount that is not a number opens with an empty expression.
        assertEquals("", text(dialog, R.id.textExpression));

        press(dialog, R.id.button8, R.id.buttonDivide, R.id.button0, R.id.buttonEquals);
        assertEquals("8÷0", text(dialog, R.id.textExpression));
        // Division by zero keeps the typed expression and shows calculator_error as the result.
        assertEquals(activity.getString(R.string.calculator_error), text(dialog, R.id.textResult));

        // An expression ending in an operator, 5+, cannot be worked out. OK shows the error, calls
        // nothing and leaves the dialog open.
        press(dialog, R.id.buttonClear, R.id.button5, R.id.buttonPlus, R.id.buttonOk);
        assertEquals(activity.getString(R.string.calculator_error), text(dialog, R.id.textResult));
        assertTrue(results.isEmpty());
        assertNotNull(calculator.getDialog());

        press(dialog, R.id.buttonClear, R.id.buttonOk);
        // An empty expression on OK hands back an empty string.
        assertEquals(List.of(""), results);
    }
}
