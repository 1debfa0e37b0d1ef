/*
 * Wraps a call on a DropboxV7 instance as a Runnable so it can run later; action 0 runs g, and
 * every other value runs b.
 */
package mic.app.gastosdiarios_clasico.dropbox;

public final class DropboxRunnable implements Runnable {

    public final DropboxV7 dropbox;
    public final int action;

    public DropboxRunnable(DropboxV7 dropbox, int action){
        this.action = action;
        this.dropbox = dropbox;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                DropboxV7.g(dropbox);
                break;
            default:
                DropboxV7.b(dropbox);
                break;
        }
    }
}
