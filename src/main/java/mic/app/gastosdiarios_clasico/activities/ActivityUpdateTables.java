package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;

/**
 * Screen of the table upgrade. Nothing in this version starts it; it holds the progress text that
 * DeferredCallRunnable (mode SET_MSG_ERROR_TEXT) writes on the UI thread.
 */
public class ActivityUpdateTables extends Activity {

    private TextView textProgress;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress_line);
        // setMsgErrorText reads this view, so it must not be called before onCreate.
        textProgress = findViewById(R.id.textProgress);
    }

    /**
     * Shows the tables done of the total.
     */
    public static void setMsgErrorText(ActivityUpdateTables activity, int current, int max) {
        // Shows raw counts, not a percentage: 3 of 10 tables reads "3 / 10".
        activity.textProgress.setText(current + " / " + max);
    }
}
