package mic.app.gastosdiarios_clasico.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import listeners.CalculatorClickListener;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Calculator opened from the amount fields. It starts from the amount already typed, works out
 * the expression typed on its keys (multiplication and division before addition and subtraction)
 * and hands the result to its listener on OK. Cancel, or OK on an empty expression, hands an empty
 * string, which the callers take as "keep the amount".
 */
public class DialogCalculator extends DialogFragment {

    private static final char PLUS = '+';
    private static final char MINUS = '-';
    /**
     * These are the characters shown and the ones evaluate splits on; an expression holding "*" or
     * "/" would not parse.
     */
    private static final char TIMES = '×';
    private static final char DIVIDE = '÷';

    /**
     * Key ids in the order of the listener modes: the digits 0 to 9, then "00", point, the four
     * operators, equals, clear, back, OK and cancel (mode 20).
     */
    private static final int[] KEYS = {
            R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9,
            R.id.buttonDoubleZero, R.id.buttonPoint, R.id.buttonPlus, R.id.buttonMinus,
            R.id.buttonTimes, R.id.buttonDivide, R.id.buttonEquals, R.id.buttonClear,
            R.id.buttonBack, R.id.buttonOk, R.id.buttonCancel};

    private OnUpdateResultListener listener;
    private Functions functions;
    private String amount = "";

    private TextView textExpression;
    private TextView textResult;

    /**
     * The expression as typed, with the operator characters above.
     */
    private final StringBuilder expression = new StringBuilder();

    /**
     * Set after equals: the next digit starts a new expression, an operator goes on from the result.
     */
    private boolean isResult;

    public interface OnUpdateResultListener {
        void onUpdateResult(String quantity);
    }

    public DialogCalculator() {
        // Required empty public constructor
    }

    public static DialogCalculator newInstance(Context context, String amount, OnUpdateResultListener listener) {
        DialogCalculator dialog = new DialogCalculator();
        dialog.functions = new Functions(context);
        // A null amount becomes "", and spaces around a typed amount are dropped.
        dialog.amount = amount == null ? "" : amount.trim();
        dialog.listener = listener;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_calculator, container, false);
        // Functions is null when the dialog was not built through newInstance.
        if (functions == null) {
            functions = new Functions(requireContext());
        }

        Theme theme = new Theme(requireContext(), view);
        theme.setDialogLinearLayout(R.id.layoutMain);
        theme.setTitleDialog(R.id.titleDialog);
        textExpression = theme.setTextDialog(R.id.textExpression);
        textResult = theme.setTextDialog(R.id.textResult);

        // The index i is the listener mode, so the order of KEYS must match handleButtonClick0 to
        // 20; moving an id gives that key another handler.
        for (int i = 0; i < KEYS.length; i++) {
            View key;
            // Indices 0 to 11 are the digits, "00" and the point, all styled as number keys.
            if (i <= 11) {
                key = theme.setCalculatorButtonNumber(KEYS[i]);
            } else if (KEYS[i] == R.id.buttonBack) {
                key = theme.setImageButtonOperator(KEYS[i]);
            } else if (KEYS[i] == R.id.buttonOk || KEYS[i] == R.id.buttonCancel) {
                key = theme.setButtonDialog(KEYS[i]);
            } else {
                key = theme.setCalculatorButtonOperator(KEYS[i]);
            }
            key.setOnClickListener(new CalculatorClickListener(this, i));
        }

        // The typed amount is the starting number; one that is not a number starts empty.
        if (!amount.isEmpty() && !functions.isNotValidDouble(amount)) {
            // isResult makes the starting amount behave like a result: a digit replaces it, an
            // operator goes on from it.
            expression.append(functions.roundString(amount));
            isResult = true;
        }
        showExpression();
        return view;
    }

    private static boolean isOperator(char c) {
        return c == PLUS || c == MINUS || c == TIMES || c == DIVIDE;
    }

    private char lastChar() {
        // Char 0 stands for an empty expression, and isOperator rejects it.
        return expression.length() == 0 ? 0 : expression.charAt(expression.length() - 1);
    }

    /**
     * The number being typed: the characters after the last operator.
     */
    private String currentNumber() {
        // Example: "12+3.5" gives "3.5"; "12+" gives "".
        int i = expression.length();
        while (i > 0 && !isOperator(expression.charAt(i - 1))) {
            i--;
        }
        return expression.substring(i);
    }

    private void showExpression() {
        textExpression.setText(expression.toString());
        textResult.setText("");
    }

    private void typeDigits(String digits) {
        // After equals, a digit starts a new expression instead of appending to the result.
        if (isResult) {
            expression.setLength(0);
            isResult = false;
        }
        // Leading zeros are kept as typed; Double.parseDouble reads "007" as 7.
        expression.append(digits);
        showExpression();
    }

    private void typePoint() {
        if (isResult) {
            expression.setLength(0);
            isResult = false;
        }
        String number = currentNumber();
        // One point per number; a point with no digit before it becomes "0.", so "5+" then a point
        // gives "5+0.".
        if (!number.contains(".")) {
            expression.append(number.isEmpty() ? "0." : ".");
        }
        showExpression();
    }

    /**
     * An operator needs a number before it; typed after another operator it replaces that one.
     */
    private void typeOperator(char operator) {
        // Cleared even when nothing is typed, so after a result the next digit appends after the
        // operator.
        isResult = false;
        // No operator may start an expression, so a minus can't be typed as a sign; only a
        // negative result begins with "-".
        if (expression.length() == 0) {
            return;
        }
        if (isOperator(lastChar())) {
            // Example: "5+" then × gives "5×".
            expression.setLength(expression.length() - 1);
            // A lone leading minus of a negative result is not an operator to replace.
            if (expression.length() == 0) {
                return;
            }
        }
        expression.append(operator);
        showExpression();
    }

    /**
     * Works out the expression; null when it is broken (ends in an operator or a lone point, or
     * divides by zero).
     */
    private Double evaluate() {
        List<Double> numbers = new ArrayList<>();
        List<Character> operators = new ArrayList<>();
        String text = expression.toString();
        int start = 0;
        // Runs to text.length() inclusive, so the end of the text closes the last number.
        for (int i = 0; i <= text.length(); i++) {
            // A minus at the start is the sign of a negative first number.
            if (i == text.length() || (i > 0 && isOperator(text.charAt(i)))) {
                String number = text.substring(start, i);
                // Empty comes from two operators in a row or a trailing operator; "." and "-"
                // alone are not numbers.
                if (number.isEmpty() || number.equals(".") || number.equals("-")) {
                    return null;
                }
                try {
                    numbers.add(Double.parseDouble(number));
                } catch (NumberFormatException e) {
                    return null;
                }
                if (i < text.length()) {
                    // Operator i sits between numbers i and i + 1, so there is always one fewer
                    // operator than numbers.
                    operators.add(text.charAt(i));
                }
                start = i + 1;
            }
        }

        // Multiplication and division first, left to right.
        for (int i = 0; i < operators.size(); ) {
            char operator = operators.get(i);
            if (operator == TIMES || operator == DIVIDE) {
                double b = numbers.get(i + 1);
                // Only an exact zero divisor is refused, which gives null instead of Infinity.
                if (operator == DIVIDE && b == 0) {
                    return null;
                }
                double a = numbers.get(i);
                numbers.set(i, operator == TIMES ? a * b : a / b);
                numbers.remove(i + 1);
                operators.remove(i);
            } else {
                i++;
            }
        }
        // Never empty here: a text with no number returns null in the loop above.
        double result = numbers.get(0);
        for (int i = 0; i < operators.size(); i++) {
            // Only plus and minus are left, and anything that is not plus subtracts. Example:
            // "-3×2+1" folds to -6 and 1, then gives -5.
            result = operators.get(i) == PLUS ? result + numbers.get(i + 1) : result - numbers.get(i + 1);
        }
        return result;
    }

    /**
     * Equals: a broken expression stays as typed under an error line; an empty one does nothing.
     */
    private void calculate() {
        if (expression.length() == 0) {
            return;
        }
        Double result = evaluate();
        if (result == null) {
            // The expression is kept as typed so it can be corrected.
            textResult.setText(R.string.calculator_error);
        } else {
            expression.setLength(0);
            // The rounded result becomes the new expression, so further keys work on it.
            expression.append(functions.roundDouble(result));
            isResult = true;
            showExpression();
        }
    }

    private void clear() {
        expression.setLength(0);
        isResult = false;
        showExpression();
    }

    private void back() {
        if (expression.length() > 0) {
            // After a result this edits the result digit by digit rather than clearing it.
            expression.setLength(expression.length() - 1);
        }
        isResult = false;
        showExpression();
    }

    /**
     * OK hands the result rounded to two decimals; an empty expression hands "", and a broken one
     * keeps the dialog open with the error line.
     */
    private void accept() {
        String quantity = "";
        if (expression.length() > 0) {
            Double result = evaluate();
            if (result == null) {
                textResult.setText(R.string.calculator_error);
                return;
            }
            quantity = functions.roundDouble(result);
        }
        finish(quantity);
    }

    private void finish(String quantity) {
        if (listener != null) {
            listener.onUpdateResult(quantity);
        }
        // The listener hears the result before the dialog closes.
        dismiss();
    }

    // ---------------------------------------------------------------------------------------------
    // Key handlers, one per listener mode (CalculatorClickListener).
    // ---------------------------------------------------------------------------------------------

    public static void handleButtonClick0(DialogCalculator calculator, View v) {
        calculator.typeDigits("0");
    }

    public static void handleButtonClick1(DialogCalculator calculator, View v) {
        calculator.typeDigits("1");
    }

    public static void handleButtonClick2(DialogCalculator calculator, View v) {
        calculator.typeDigits("2");
    }

    public static void handleButtonClick3(DialogCalculator calculator, View v) {
        calculator.typeDigits("3");
    }

    public static void handleButtonClick4(DialogCalculator calculator, View v) {
        calculator.typeDigits("4");
    }

    public static void handleButtonClick5(DialogCalculator calculator, View v) {
        calculator.typeDigits("5");
    }

    public static void handleButtonClick6(DialogCalculator calculator, View v) {
        calculator.typeDigits("6");
    }

    public static void handleButtonClick7(DialogCalculator calculator, View v) {
        calculator.typeDigits("7");
    }

    public static void handleButtonClick8(DialogCalculator calculator, View v) {
        calculator.typeDigits("8");
    }

    public static void handleButtonClick9(DialogCalculator calculator, View v) {
        calculator.typeDigits("9");
    }

    public static void handleButtonClick10(DialogCalculator calculator, View v) {
        calculator.typeDigits("00");
    }

    public static void handleButtonClick11(DialogCalculator calculator, View v) {
        calculator.typePoint();
    }

    public static void handleButtonClick12(DialogCalculator calculator, View v) {
        calculator.typeOperator(PLUS);
    }

    public static void handleButtonClick13(DialogCalculator calculator, View v) {
        calculator.typeOperator(MINUS);
    }

    public static void handleButtonClick14(DialogCalculator calculator, View v) {
        calculator.typeOperator(TIMES);
    }

    public static void handleButtonClick15(DialogCalculator calculator, View v) {
        calculator.typeOperator(DIVIDE);
    }

    public static void handleButtonClick16(DialogCalculator calculator, View v) {
        calculator.calculate();
    }

    public static void handleButtonClick17(DialogCalculator calculator, View v) {
        calculator.clear();
    }

    public static void handleButtonClick18(DialogCalculator calculator, View v) {
        calculator.back();
    }

    public static void handleButtonClick19(DialogCalculator calculator, View v) {
        calculator.accept();
    }

    public static void handleButtonClick20(DialogCalculator calculator, View v) {
        // Cancel hands "" just like OK on an empty expression, so the caller keeps its amount.
        calculator.finish("");
    }
}
