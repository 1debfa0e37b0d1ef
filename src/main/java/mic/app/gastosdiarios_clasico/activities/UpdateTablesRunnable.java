/*
 * Wraps one of three static ActivityUpdateTables steps as a Runnable chosen by mode.
 * QUERY_FIREBASE runs queryFirebase, 1 runs updateTables, and FINISH or any other value runs
 * finishUpdate.
 */
package mic.app.gastosdiarios_clasico.activities;

/**
 * Referencia: ActivityUpdateTables.
 */
public final class UpdateTablesRunnable implements Runnable {
    public static final int QUERY_FIREBASE = 0;
    public static final int FINISH = 2;

    public final int mode;
    public final ActivityUpdateTables tables;

    public UpdateTablesRunnable(ActivityUpdateTables tables, int mode) {
        this.mode = mode;
        this.tables = tables;
    }

    @Override
    public final void run() {
        switch (mode) {
            case QUERY_FIREBASE:
                ActivityUpdateTables.queryFirebase(tables);
                break;
            // Mode 1 has no named constant; it sits between QUERY_FIREBASE (0) and FINISH (2).
            case 1:
                ActivityUpdateTables.updateTables(tables);
                break;
            default:
                ActivityUpdateTables.finishUpdate(tables);
                break;
        }
    }
}
