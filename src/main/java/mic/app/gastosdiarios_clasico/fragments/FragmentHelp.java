/*
 * Shows help text for each screen, themed, and hides the PRO help section when
 * functions.isScreenPRO is false. It also hides two maintenance actions behind repeated taps.
 * Three or more taps on text2 offer to convert movements whose category is 'Transfer'. Three or
 * more taps on the report-by-date text offer to start ActivityUpdateWeeks with extras that ask for
 * a forced week update. The tap counters are fields that are never reset, so after the third tap
 * every further tap opens the dialog again.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityUpdateWeeks;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentHelp extends Fragment {

    private Activity activity;
    private Context context;
    private CustomDialog customDialog;
    /**
     * Counts live for this fragment instance only; a new instance starts again from zero.
     */
    private int wCount = 0;
    private int tCount = 0;

    //region onAttach
    @Override public void onAttach (@NonNull Context context) {
        super.onAttach (context);

        // The cast requires the host to be an Activity; any other context throws
        // ClassCastException here.
        activity = (Activity) context;
        this.context = context;
    }
    //endregion

    //region onCreateView
    @Override public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState) {

        View rootView = inflater.inflate (R.layout.fragment_help, container, false);

        // Kept local here; confirmTransfers creates its own Functions when it runs.
        Functions functions = new Functions (context);
        customDialog = new CustomDialog (context);

        Theme t = new Theme (context, rootView);

        t.setScrollMain (R.id.scrollMain);

        t.setTextView (R.id.text1);
        TextView text2 = t.setTextView (R.id.text2);

        t.setTextView (R.id.title_add_income);
        t.setTextView (R.id.title_add_expense);
        t.setTextView (R.id.title_movement_list);
        t.setTextView (R.id.title_report_by_date);
        t.setTextView (R.id.title_report_by_category);
        t.setTextView (R.id.title_agenda);
        t.setTextView (R.id.title_budgets);
        t.setTextView (R.id.title_accounts);
        t.setTextView (R.id.title_frequent_records);
        t.setTextView (R.id.title_settings);

        t.setTextView (R.id.text_add_income);
        t.setTextView (R.id.text_add_expense);
        t.setTextView (R.id.text_movement_list);
        TextView text_rbd = t.setTextView (R.id.text_report_by_date);
        t.setTextView (R.id.text_report_by_category);
        t.setTextView (R.id.text_agenda);
        t.setTextView (R.id.text_budgets);
        t.setTextView (R.id.text_accounts);
        t.setTextView (R.id.text_frequent_records);
        t.setTextView (R.id.text_settings);

        LinearLayout layoutProHelp = rootView.findViewById (R.id.layoutHelpPRO);

        if (!functions.isScreenPRO ()) {
            layoutProHelp.setVisibility (View.GONE);
        }

        text2.setOnClickListener (v -> countTransferTap (v));

        text_rbd.setOnClickListener (v -> countWeekTap (v));

        return rootView;
    }
    //endregion

    //region onResume
    @Override public void onResume () {
        super.onResume ();

        new SetAnalytics (context);
    }
    //endregion

    // Hidden maintenance option, offered from the third tap on
    void countTransferTap (View v) {

        tCount++;

        // The check uses >= rather than ==: the third tap (tCount 3) opens the dialog, and the
        // fourth (tCount 4) opens it again.
        if (tCount >= 3) {
            showDialogTransfers ();
        }
    }

    // Hidden maintenance option, offered from the third tap on
    void countWeekTap (View v) {

        wCount++;

        if (wCount >= 3) {
            showDialogWeekNumbers ();
        }
    }

    void confirmTransfers (Dialog dialog, View v) {

        Database db = new Database (context);
        Functions functions = new Functions (context);

        // Order matters: the flag is set while rows still match category='Transfer'. The next
        // update renames that category, and once it is renamed the rows no longer match this
        // condition whenever the translated name differs.
        db.update ("table_movements", "transfer", "1", "category='Transfer'");

        db.update ("table_movements", "category",
                context.getString (R.string.transfer), "category='Transfer'");

        // The toast appears after both updates, then the dialog closes.
        functions.toast (R.string.message_toast_01);

        dialog.dismiss ();
    }

    private static void hideTransferDialog (Dialog dialog, View v) {

        dialog.dismiss ();
    }

    void updateWeeks (Dialog dialog, View v) {

        startActivityUpdateWeeks ();

        dialog.dismiss ();
    }

    private static void hideWeekDialog (Dialog dialog, View v) {
        dialog.dismiss ();
    }

    //region showDialogTransfers
    @SuppressLint ("SetTextI18n")
    private void showDialogTransfers () {

        Dialog dialog = customDialog.buildDialog (R.layout.dialog_confirm, true);

        final TextView body = customDialog.setTextDialog (R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog (R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog (R.id.buttonCancel);

        // The labels and prompt are fixed English literals, which is why the lint warning is
        // suppressed on this method.
        buttonOk.setText ("Yes");
        buttonCancel.setText ("No");
        body.setText ("Do you want to translate transfers?");

        buttonOk.setOnClickListener (v -> confirmTransfers (dialog, v));

        buttonCancel.setOnClickListener (v -> hideTransferDialog (dialog, v));
    }
    //endregion

    //region showDialogWeekNumbers
    @SuppressLint ("SetTextI18n")
    private void showDialogWeekNumbers () {

        Dialog dialog = customDialog.buildDialog (R.layout.dialog_confirm, true);

        final TextView body = customDialog.setTextDialog (R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog (R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog (R.id.buttonCancel);

        buttonOk.setText ("Yes");
        buttonCancel.setText ("No");
        body.setText ("Do you want to update the number of weeks in the database?");

        buttonOk.setOnClickListener (v -> updateWeeks (dialog, v));

        buttonCancel.setOnClickListener (v -> hideWeekDialog (dialog, v));
    }
    //endregion

    //region startActivityUpdateWeeks
    private void startActivityUpdateWeeks () {

        Intent intent = new Intent (activity, ActivityUpdateWeeks.class);
        // ActivityUpdateWeeks reads these two flags under these exact keys.
        intent.putExtra ("start_activity_main", false);
        intent.putExtra ("force_week_update", true);
        // Launched through the host context saved in onAttach.
        context.startActivity (intent);
    }
    //endregion
}
