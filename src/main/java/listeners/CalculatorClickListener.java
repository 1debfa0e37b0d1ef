/*
 * Lets one click-listener class stand for twenty-one buttons of a DialogCalculator. Each instance
 * stores a mode number at construction, and onClick forwards the dialog and the clicked view to
 * the static handler matching that number.
 */
package listeners;

import android.view.View;

import mic.app.gastosdiarios_clasico.dialogs.DialogCalculator;

public final class CalculatorClickListener implements View.OnClickListener {
    /**
     * Selects the handler; it never changes after construction, so each button needs its own
     * instance.
     */
    public final int mode;

    /**
     * Dialog passed to the chosen handler as its first argument.
     */
    public final DialogCalculator calculator;

    /**
     * Both arguments are stored as given; a null dialog is not checked here and is simply passed
     * on when a click arrives.
     */
    public CalculatorClickListener(DialogCalculator dialogCalculator, int mode) {
        this.mode = mode;
        this.calculator = dialogCalculator;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 to 19 each map to the handler with the same number, so mode 7 calls
        // handleButtonClick7.
        switch (this.mode) {
            case 0:
                DialogCalculator.handleButtonClick0(this.calculator, view);
                return;
            case 1:
                DialogCalculator.handleButtonClick1(this.calculator, view);
                return;
            case 2:
                DialogCalculator.handleButtonClick2(this.calculator, view);
                return;
            case 3:
                DialogCalculator.handleButtonClick3(this.calculator, view);
                return;
            case 4:
                DialogCalculator.handleButtonClick4(this.calculator, view);
                return;
            case 5:
                DialogCalculator.handleButtonClick5(this.calculator, view);
                return;
            case 6:
                DialogCalculator.handleButtonClick6(this.calculator, view);
                return;
            case 7:
                DialogCalculator.handleButtonClick7(this.calculator, view);
                return;
            case 8:
                DialogCalculator.handleButtonClick8(this.calculator, view);
                return;
            case 9:
                DialogCalculator.handleButtonClick9(this.calculator, view);
                return;
            case 10:
                DialogCalculator.handleButtonClick10(this.calculator, view);
                return;
            case 11:
                DialogCalculator.handleButtonClick11(this.calculator, view);
                return;
            case 12:
                DialogCalculator.handleButtonClick12(this.calculator, view);
                return;
            case 13:
                DialogCalculator.handleButtonClick13(this.calculator, view);
                return;
            case 14:
                DialogCalculator.handleButtonClick14(this.calculator, view);
                return;
            case 15:
                DialogCalculator.handleButtonClick15(this.calculator, view);
                return;
            case 16:
                DialogCalculator.handleButtonClick16(this.calculator, view);
                return;
            case 17:
                DialogCalculator.handleButtonClick17(this.calculator, view);
                return;
            case 18:
                DialogCalculator.handleButtonClick18(this.calculator, view);
                return;
            case 19:
                DialogCalculator.handleButtonClick19(this.calculator, view);
                return;
            // Mode 20 and every value outside 0 to 19, such as -1 or 25, land here, so an
            // out-of-range mode is not rejected but runs handleButtonClick20.
            default:
                DialogCalculator.handleButtonClick20(this.calculator, view);
                return;
        }
    }
}
