/*
 * Resets the app's database off the main thread while a non-cancellable progress dialog, shown as
 * soon as the object is built, blocks the screen. executeOnBackground queues a ResetDatabaseTask
 * on a new single-thread executor, and that task calls resetInBackground. resetInBackground then
 * posts a second task through a main-looper Handler, which dismisses the dialog and shows a toast.
 * The success flag is written by the worker and read only after that post.
 */
package mic.app.gastosdiarios_clasico.files;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Functions;

public class ResetDatabase {

    private static final String TAG = "RESET_DATABASE";

    private final Context context;
    private final Functions functions;

    /**
     * Stays false unless Database.reset returns normally, so any runtime failure shows the
     * try-again toast.
     */
    private boolean success = false;
    private final ProgressDialog progressDialog;

    public ResetDatabase(Context context) {
        this.context = context;
        functions = new Functions(context);
        progressDialog = ProgressDialog.show(context, context.getString(R.string.dialog_progress),
                context.getString(R.string.message_progress_05));
        progressDialog.setCancelable(false);
    }

    public static void runResetTask(ResetDatabase database) {
        database.resetInBackground();
    }

    public static void notifyResetFinished(ResetDatabase database) {
        database.onResetFinished();
    }

    public void executeOnBackground() {
        Executors.newSingleThreadExecutor().execute(new ResetDatabaseTask(this, 1));
    }

    private void resetInBackground() {
        try {
            new Database(context).reset(true);
            success = true;
        } catch (RuntimeException e) {
            Log.i(TAG, "error: " + e.getMessage());
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ResetDatabaseTask(this, 0));
    }

    private void onResetFinished() {
        functions.toast(success ? R.string.message_toast_04 : R.string.message_error_try_again);
        progressDialog.dismiss();
    }
}
