/*
 * Captures two int values and a target so a call can run later as a Runnable. run picks the static
 * method by mode and hands it the target plus both values unchanged. The target is typed Object
 * and cast in run, so it must be the class the mode expects.
 */
package mic.app.gastosdiarios_clasico.activities;

import mic.app.gastosdiarios_clasico.server.backups.SaveDatabaseFromJson;

/**
 * Referencia: ActivityUpdateTables, ActivityUpdateWeeks y SaveDatabaseFromJson.
 */
public final class DeferredCallRunnable implements Runnable {
    public static final int SET_MSG_ERROR_TEXT = 0;
    public static final int SET_MSG_DELAYED = 1;

    public final int mode;
    public final Object target;
    public final int firstArg;
    public final int secondArg;

    /**
     * @param firstArg valor interpretado por target segun mode
     * @param secondArg valor interpretado por target segun mode
     */
    public DeferredCallRunnable(int firstArg, int secondArg, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        switch (mode) {
            case SET_MSG_ERROR_TEXT:
                ActivityUpdateTables.setMsgErrorText((ActivityUpdateTables) target, this.firstArg, this.secondArg);
                break;
            case SET_MSG_DELAYED:
                ActivityUpdateWeeks.setMsgDelayed((ActivityUpdateWeeks) target, this.firstArg, this.secondArg);
                break;
            default:
                SaveDatabaseFromJson.showProgress((SaveDatabaseFromJson) target, this.firstArg, this.secondArg);
                break;
        }
    }
}
