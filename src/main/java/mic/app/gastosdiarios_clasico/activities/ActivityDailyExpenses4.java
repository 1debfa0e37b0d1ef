/*
 * Shows the screen that presents the newer app. It has a migration line that appears only once a
 * move date is stored, and five buttons that each get a DailyExpenses4ClickListener with their own
 * constant, routed to the static handlers below. The chart and location buttons show a one-line
 * CustomDialog. The info button builds a two-line dialog whose OK button gets a
 * DialogClickListener. Back finishes, and the move button opens ActivityDailyExpenses4Login.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * Settings row 13: presents the newer app (charts, places of the expenses, the move of the data) and leads to
 * ActivityDailyExpenses4Login, which sends the database to it. The date of a finished move is kept in
 * the preference date_migration_de4.
 */
public class ActivityDailyExpenses4 extends Activity {

    /**
     * Built once in onCreate; the static handlers reach it through the activity they are given.
     */
    private CustomDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_expenses_4);
        customDialog = new CustomDialog(this);

        // An empty default means no move was recorded, so the line is hidden; any stored date
        // makes it visible.
        String dateMigration = new Functions(this).getSharedPreferences().getString("date_migration_de4", "");
        TextView textMigration = findViewById(R.id.textMigration);
        textMigration.setVisibility(dateMigration.isEmpty() ? View.GONE : View.VISIBLE);
        // The text is set even when the line is hidden; with an empty date the formatted message
        // simply holds an empty value.
        textMigration.setText(getString(R.string.de4_migrated_on, dateMigration));

        ImageButton buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new DailyExpenses4ClickListener(this, DailyExpenses4ClickListener.BACK));
        findViewById(R.id.buttonChart).setOnClickListener(new DailyExpenses4ClickListener(this, DailyExpenses4ClickListener.SHOW_CHART));
        findViewById(R.id.buttonLocation).setOnClickListener(new DailyExpenses4ClickListener(this, DailyExpenses4ClickListener.GPS_LOCATION));
        findViewById(R.id.buttonInfo).setOnClickListener(new DailyExpenses4ClickListener(this, DailyExpenses4ClickListener.SHOW_INFO));
        findViewById(R.id.buttonMove).setOnClickListener(new DailyExpenses4ClickListener(this, DailyExpenses4ClickListener.SHOW_DIALOG));
    }

    /**
     * Each handler is static and gets its activity from the listener; the view argument is not
     * used.
     */
    static void onBackClick(ActivityDailyExpenses4 activity, View view) {
        activity.finish();
    }

    static void onShowChartClick(ActivityDailyExpenses4 activity, View view) {
        activity.customDialog.showDialog(R.string.de4_feature_chart, "", R.layout.dialog_information);
    }

    static void onGpsLocationClick(ActivityDailyExpenses4 activity, View view) {
        activity.customDialog.showDialog(R.string.de4_feature_location, "", R.layout.dialog_information);
    }

    static void onShowInfoClick(ActivityDailyExpenses4 activity, View view) {
        // textLine1, textLine2 and buttonOk are ids of the dialog_information layout passed here,
        // so the setters below follow this call.
        Dialog dialog = activity.customDialog.buildDialog(R.layout.dialog_information, false);
        activity.customDialog.setTextDialog(R.id.textLine1).setText(R.string.de4_message_02);
        activity.customDialog.setTextDialog(R.id.textLine2).setText(R.string.de4_message_attention_02);
        // The listener gets this dialog and the value 0.
        activity.customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new DialogClickListener(dialog, 0));
    }

    /**
     * Only dismisses the given dialog; the view is ignored.
     */
    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    static void onShowDialogClick(ActivityDailyExpenses4 activity, View view) {
        // The transition is set right after startActivity, so the login screen slides in from the
        // bottom while this one fades.
        activity.startActivity(new Intent(activity, ActivityDailyExpenses4Login.class));
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }
}
