/*
 * Lets ResetDatabase hand its two steps to an executor and to a main-looper Handler as Runnables.
 * ResetDatabase queues type 1 on the worker thread and posts type 0 back to the main thread.
 */
package mic.app.gastosdiarios_clasico.files;

public final class ResetDatabaseTask implements Runnable {
    // 0 notifies the end of the reset, any other value runs the reset
    public final int type;
    public final ResetDatabase resetDatabase;

    public ResetDatabaseTask(ResetDatabase resetDatabase, int type) {
        this.type = type;
        this.resetDatabase = resetDatabase;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                ResetDatabase.notifyResetFinished(this.resetDatabase);
                break;
            default:
                ResetDatabase.runResetTask(this.resetDatabase);
                break;
        }
    }
}
