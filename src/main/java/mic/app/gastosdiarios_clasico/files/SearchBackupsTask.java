/*
 * Lets SearchBackupsOnDevice queue its search on a worker executor and post the display of the
 * result back to the main looper as Runnables. It uses type 1 for the worker step and type 0 for
 * the main-thread step.
 */
package mic.app.gastosdiarios_clasico.files;

public final class SearchBackupsTask implements Runnable {
    // 0 shows the search result, any other value runs the search
    public final int type;
    public final SearchBackupsOnDevice searchBackups;

    public SearchBackupsTask(SearchBackupsOnDevice searchBackups, int type) {
        this.type = type;
        this.searchBackups = searchBackups;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                SearchBackupsOnDevice.showResult(this.searchBackups);
                break;
            default:
                SearchBackupsOnDevice.searchInBackground(this.searchBackups);
                break;
        }
    }
}
