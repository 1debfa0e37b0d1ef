package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * Renumbers the week of every movement from its date, showing the progress while it works; then
 * opens the main screen (extra "start_activity_main") or just closes. Without the extra
 * "force_week_update" only the rows whose stored week differs are written.
 */
public class ActivityUpdateWeeks extends Activity {

    private Database database;
    private Functions functions;
    private Dialog dialogProgress;
    private ProgressBar progressBar;
    private TextView textProgress;
    private boolean startActivityMain;
    private boolean forceWeekUpdate;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        startActivityMain = getIntent().getBooleanExtra("start_activity_main", false);
        forceWeekUpdate = getIntent().getBooleanExtra("force_week_update", false);

        functions = new Functions(this);
        database = new Database(this);

        CustomDialog customDialog = new CustomDialog(this);
        dialogProgress = customDialog.buildDialog(R.layout.dialog_progress_line, true);
        // Not cancelable, so the dialog cannot be dismissed while rows are still being rewritten.
        dialogProgress.setCancelable(false);
        progressBar = customDialog.setProgress(R.id.progressBar, R.drawable.progressbar_blue);
        textProgress = customDialog.setTextDialog(R.id.textProgress);
        customDialog.setTextDialog(R.id.textMessage1).setText(R.string.update_weeks_message);
        customDialog.setTextDialog(R.id.textMessage2).setText(R.string.update_weeks_wait);
        textProgress.setText("0 %");

        // Runs off the UI thread; the database work would otherwise block the screen.
        Executors.newSingleThreadExecutor().execute(() -> runUpdateWeeks(this));
    }

    /**
     * Walks table_movements on the worker thread, then finishes on the UI thread.
     */
    public static void runUpdateWeeks(ActivityUpdateWeeks activity) {
        // Ordered by _id, so the cursor position counts rows done in a fixed order.
        Cursor cursor = activity.database.getCursorOrder("table_movements", "_id, date, week", "_id");
        // On an empty table the loop never runs and setMsgDelayed is never called, so no division
        // by zero happens. finishUpdate still runs.
        int max = cursor.getCount();
        while (cursor.moveToNext()) {
            updateFromCursor(activity, cursor, max);
        }
        cursor.close();
        // Views are touched only on the UI thread, after the cursor is closed.
        activity.runOnUiThread(activity::finishUpdate);
    }

    /**
     * Writes the week computed from the date of the row under the cursor, and hands the progress
     * (rows done of max) to the UI thread.
     */
    public static void updateFromCursor(ActivityUpdateWeeks activity, Cursor cursor, int max) {
        // The id is read as text because it goes into the selection arguments.
        String id = activity.database.getString(cursor, "_id");
        int week = activity.functions.getWeekInteger(activity.database.getString(cursor, "date"));

        // Unless forced, rows whose stored week already matches are left unwritten.
        if (activity.forceWeekUpdate || week != activity.database.getInteger(cursor, "week")) {
            ContentValues values = new ContentValues();
            values.put("week", week);
            activity.database.getWritableDatabase().update("table_movements", values, "_id=?", new String[]{id});
        }

        // Position is zero-based, so adding 1 gives rows done: the first row reports 1 of max.
        activity.runOnUiThread(new DeferredCallRunnable(cursor.getPosition() + 1, max, DeferredCallRunnable.SET_MSG_DELAYED, activity));
    }

    /**
     * Shows rows done of max as a percentage and on the progress bar.
     */
    public static void setMsgDelayed(ActivityUpdateWeeks activity, int current, int max) {
        activity.progressBar.setMax(max);
        activity.progressBar.setProgress(current);
        // 3 rows done of 8 gives (3 * 100.0) / 8 = 37.5 before roundDouble.
        activity.textProgress.setText(activity.functions.roundDouble((current * 100.0) / max) + " %");
    }

    private void finishUpdate() {
        // Dismissed only if still showing.
        if (dialogProgress.isShowing()) dialogProgress.dismiss();

        if (startActivityMain) {
            Intent intent = new Intent(this, ActivityMain.class);
            // If a main screen is already in the task, the screens above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        // Runs in both cases, so this screen never stays behind.
        finish();
    }
}
