/*
 * Wraps one of two ActivityMain steps as a Runnable. RUN_BACKGROUND_SETUP calls
 * initializeOnBackground, and any other mode calls setupMainScreen. Which thread runs it depends
 * on where the caller posts it.
 */
package mic.app.gastosdiarios_clasico.activities;

/**
 * Referencia: ActivityMain.
 */
public final class MainTaskRunnable implements Runnable {
    public static final int RUN_BACKGROUND_SETUP = 0;
    public static final int SETUP_MAIN_SCREEN = 1;

    public final int mode;
    public final ActivityMain main;

    public MainTaskRunnable(ActivityMain main, int mode) {
        this.mode = mode;
        this.main = main;
    }

    @Override
    public final void run() {
        switch (mode) {
            case RUN_BACKGROUND_SETUP:
                main.initializeOnBackground();
                break;
            default:
                main.setupMainScreen();
                break;
        }
    }
}
