/*
 * Wraps the two steps of FillDatabase as Runnables, so the same class can be handed to an executor
 * or a handler. Type 0 runs the fill-if-empty step and any other value shows the result.
 */
package mic.app.gastosdiarios_clasico.files;

public final class FillDatabaseTask implements Runnable {
    // Selects which step of FillDatabase is run
    public final int type;
    public final FillDatabase fillDatabase;

    public FillDatabaseTask(FillDatabase fillDatabase, int type) {
        this.type = type;
        this.fillDatabase = fillDatabase;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                FillDatabase.runFillIfEmpty(this.fillDatabase);
                break;
            default:
                FillDatabase.runShowResult(this.fillDatabase);
                break;
        }
    }
}
