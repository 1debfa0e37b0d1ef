/*
 * Runs one deferred action, picked by mode, on a target held as Object. Mode 0 resets the
 * double-back flag of an ActivityMain.BackPressedCallback; modes 1 to 3 call into
 * ActivityDailyExpenses4Login, ActivityEditCategories and ActivitySplash. Any other value runs the
 * ActivityUpdateWeeks update, and the target must match the cast of its mode.
 */
package mic.app.gastosdiarios_clasico.activities;

/**
 * Referencia: Varias activities; mode elige el destino.
 */
public final class DispatchRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public DispatchRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((ActivityMain.BackPressedCallback) target).resetDoubleBackFlag();
                break;
            case 1:
                ActivityDailyExpenses4Login.launchDailyExpenses4((ActivityDailyExpenses4Login) target);
                break;
            case 2:
                ((ActivityEditCategories) target).updateAdapter();
                break;
            case 3:
                ((ActivitySplash) target).runNextScreen();
                break;
            default:
                ActivityUpdateWeeks.runUpdateWeeks((ActivityUpdateWeeks) target);
                break;
        }
    }
}
