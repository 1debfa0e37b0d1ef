/*
 * Turns a list a screen hands over into a file and sends it. A screen calls init and then one of
 * the setFileExcel* methods, which copy the rows, pick the layout type and build the column
 * titles; only then does it show the dialog. The user picks the format, the destination and an
 * address. Share goes through requestExport, which exports at once or offers a rewarded video
 * whose result returns in handleRewardedFinished. export writes the file to the temporary folder,
 * then opens a mail app or sends it through the server, with a DialogLoading that
 * onServiceFinished updates.
 */
package mic.app.gastosdiarios_clasico.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import events.ShareFinishAdapter;
import listeners.ShareClickListener;
import listeners.ShareItemClickListener;
import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.ads.RewardedManager;
import mic.app.gastosdiarios_clasico.files.AppChooser;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.files.FileXLS;
import mic.app.gastosdiarios_clasico.files.ShareDialogClickListener;
import mic.app.gastosdiarios_clasico.fragments.DialogActionClickListener;
import mic.app.gastosdiarios_clasico.models.ModelExport;
import mic.app.gastosdiarios_clasico.server.RequestMail;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.CustomDialogButtonListener;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Export of a list (movements, agenda, reports) as an Excel spreadsheet (written by FileXLS) or a
 * CSV text, sent through an e-mail app (AppChooser) or by the server to an address of the user
 * (RequestMail). The screen sets what to export with one of the setFileExcel* methods before
 * showing the dialog. Exporting needs the licence, or a rewarded video watched to its end.
 */
public class DialogShare extends DialogFragment {

    private static final String TAG = "DIALOG_SHARE";

    // FileXLS layouts
    private static final int MOVEMENT_LIST = 0;
    private static final int REPORT_BY_CATEGORY = 1;
    private static final int REPORT_BY_DATE = 2;
    private static final int REPORT_BY_DATE_DAY = 3;
    private static final int AGENDA = 4;

    private static final int FORMAT_EXCEL = 0;
    private static final int FORMAT_CSV = 1;
    /**
     * sendTo holds a position in getDestinations, so these values must match that list's order:
     * app first, server second.
     */
    private static final int SEND_WITH_APP = 0;
    private static final int SEND_FROM_SERVER = 1;

    /**
     * Set by init; onCreateView falls back to the activity when the fragment was built without it.
     */
    private Context context;
    private Functions functions;

    private String title = "";
    private String subtitle = "";
    /**
     * Chosen by the setFileExcel* methods and used both as the FileXLS layout and to pick the
     * column titles; it stays MOVEMENT_LIST when none of them was called.
     */
    private int type = MOVEMENT_LIST;
    private List<String> headersExcel = new ArrayList<>();
    private List<String> headersCSV = new ArrayList<>();
    /**
     * Rows for FileXLS and rows for the CSV are kept apart because their columns differ, such as
     * separate income and expense against one signed amount.
     */
    private List<ModelExport> listExport = new ArrayList<>();
    private List<String[]> listCSV = new ArrayList<>();

    private int format = FORMAT_EXCEL;
    private int sendTo = SEND_WITH_APP;
    /**
     * Address the file goes to: the first known address after onCreateView, or empty when none is
     * known.
     */
    private String email = "";

    private Theme theme;
    private TextView textExcel;
    private TextView textCSV;
    private TextView textFileName;
    private Button spinnerSendTo;
    private Button spinnerEmail;

    public DialogShare() {
        // Required empty public constructor
    }

    public static DialogShare init(Context context) {
        DialogShare dialog = new DialogShare();
        dialog.context = context;
        dialog.functions = new Functions(context);
        return dialog;
    }

    // ---------------------------------------------------------------------------------------------
    // What to export
    // ---------------------------------------------------------------------------------------------

    /**
     * The movements of the cursor (month 13 and year 0 stand for "all").
     */
    public void setFileExcelFromMovementList(Cursor cursor, int year, int month) {
        // Any month outside 1 to 12, such as 13, reads as the "all" text, and year 0 does too. For
        // example, month 3 of 2024 gives the third month name followed by 2024, which also becomes
        // the file name.
        String monthName = month >= 1 && month <= 12
                ? context.getResources().getStringArray(R.array.months)[month - 1]
                : context.getString(R.string.all);
        String yearName = year == 0 ? context.getString(R.string.all) : String.valueOf(year);
        setMovements(monthName + " " + yearName, "", cursor);
    }

    public void setFileExcelAgendaDetail1(String completeDate, Cursor cursor) {
        setMovements(completeDate, "", cursor);
    }

    /**
     * The movements of an agenda day, already in the movement list shape.
     */
    public void setFileExcelAgendaDetail2(String completeDate, List<String[]> listCSV, List<ModelExport> listExport) {
        set(completeDate, "", MOVEMENT_LIST, listCSV, listExport);
    }

    /**
     * The days of an agenda month (month 1 to 12) with their income, expense and balance.
     */
    public void setFileExcelFromAgenda(int year, int month, List<String[]> listCSV, List<ModelExport> listExport) {
        // Month 0 or 13 would index outside the months array, so only 1 to 12 may be passed.
        String monthName = context.getResources().getStringArray(R.array.months)[month - 1];
        set(monthName + " " + year, "", AGENDA, listCSV, listExport);
    }

    /**
     * The report by date; period 0 is the report of one day, whose rows carry the movement
     * detail.
     */
    public void setFileExcelFromReportByDate(String title, String subtitle, int period, List<String[]> listCSV,
                                             List<ModelExport> listExport) {
        set(title, subtitle, period == 0 ? REPORT_BY_DATE_DAY : REPORT_BY_DATE, listCSV, listExport);
    }

    public void setFileExcelFromReportByCategory(String title, String subtitle, List<String[]> listCSV,
                                                 List<ModelExport> listExport) {
        set(title, subtitle, REPORT_BY_CATEGORY, listCSV, listExport);
    }

    /**
     * The lists are copied so later changes by the caller don't reach the export; the headers are
     * rebuilt because they depend on the new type.
     */
    private void set(String title, String subtitle, int type, List<String[]> listCSV, List<ModelExport> listExport) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
        this.listCSV = new ArrayList<>(listCSV);
        this.listExport = new ArrayList<>(listExport);
        setHeaders();
    }

    /**
     * The rows are read at once: the screens may close the cursor while the dialog is open. Income
     * and expense go in their own columns; the CSV carries the amount signed.
     */
    private void setMovements(String title, String subtitle, Cursor cursor) {
        // Each row is formatted with the ISO code of its own account, so amounts from mixed
        // accounts keep their own currency.
        Database database = new Database(context);
        Currency currency = new Currency(context);
        List<String[]> rows = new ArrayList<>();
        List<ModelExport> exports = new ArrayList<>();
        // An empty cursor leaves both lists empty but still sets the title.
        if (cursor.moveToFirst()) {
            // Row numbers start at 1 and follow the cursor order.
            int position = 1;
            do {
                String date = database.getString(cursor, "date");
                String time = database.getString(cursor, "time");
                String account = database.getString(cursor, "account");
                String category = database.getString(cursor, "category");
                String sign = database.getString(cursor, "sign");
                String detail = database.getString(cursor, "detail");
                double amount = database.getDouble(cursor, "amount");
                // Only "+" counts as income; any other sign is an expense. An expense of 12.5
                // becomes -12.5 in the CSV, and 0 income with 12.5 expense for FileXLS.
                boolean isIncome = sign.equals("+");

                currency.setIsoCode(database.getISOCodeFromAccount(account));
                rows.add(new String[]{String.valueOf(position), date, time, account, category,
                        currency.format(isIncome ? amount : -amount), detail});
                exports.add(new ModelExport(position, date, time, account, category, detail,
                        isIncome ? amount : 0, isIncome ? 0 : amount));
                position++;
            } while (cursor.moveToNext());
        }
        set(title, subtitle, MOVEMENT_LIST, rows, exports);
    }

    private String header(int id) {
        return functions.getHeader(id);
    }

    /**
     * Column titles of the spreadsheet (the FileXLS layout of the type) and of the CSV (the
     * columns of the rows the screens give).
     */
    private void setHeaders() {
        String number = header(R.string.number);
        String income = header(R.string.income);
        String expense = header(R.string.expense);
        String detail = header(R.string.detail);
        switch (type) {
            case REPORT_BY_CATEGORY:
                // The same three-column list serves both formats.
                headersExcel = Arrays.asList(number, header(R.string.share_header_category), header(R.string.share_header_amount));
                headersCSV = headersExcel;
                break;
            case REPORT_BY_DATE:
                headersExcel = Arrays.asList(number, header(R.string.share_header_concept), income, expense);
                // The CSV of this report has a detail column the spreadsheet lacks.
                headersCSV = Arrays.asList(number, header(R.string.share_header_concept), income, expense, detail);
                break;
            case REPORT_BY_DATE_DAY:
                headersExcel = Arrays.asList(number, header(R.string.share_header_concept), income, expense, detail);
                headersCSV = headersExcel;
                break;
            case AGENDA:
                headersExcel = Arrays.asList(header(R.string.day), income, expense, header(R.string.share_header_balance));
                headersCSV = headersExcel;
                break;
            default:
                // MOVEMENT_LIST and any unknown type get eight spreadsheet columns, with income
                // and expense apart. They get seven CSV columns with one signed amount, matching
                // the rows setMovements builds.
                headersExcel = Arrays.asList(number, header(R.string.share_header_date), header(R.string.time),
                        header(R.string.share_header_account), header(R.string.share_header_category), income, expense, detail);
                headersCSV = Arrays.asList(number, header(R.string.share_header_date), header(R.string.time),
                        header(R.string.share_header_account), header(R.string.share_header_category),
                        header(R.string.share_header_amount), detail);
                break;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The dialog
    // ---------------------------------------------------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // A fragment not built through init has no context or helpers yet.
        if (context == null) {
            context = requireActivity();
            functions = new Functions(context);
        }
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        theme = new Theme(context, view);
        theme.setDialogLinearLayout(R.id.layoutMain);
        theme.setTitleDialog(R.id.titleDialog);
        theme.setTextDialog(R.id.text1);
        theme.setTextDialog(R.id.text2);
        theme.setTextDialog(R.id.text3);
        textFileName = theme.setTextDialog(R.id.textFileName);
        textExcel = theme.setSelector(R.id.textExcel);
        textCSV = theme.setSelector(R.id.textCSV);
        spinnerSendTo = theme.setSpinner(R.id.spinnerSendTo);
        spinnerEmail = theme.setSpinner(R.id.spinnerEmail);
        Button buttonShare = theme.setButtonDialog(R.id.buttonShare);
        Button buttonClose = theme.setButtonDialog(R.id.buttonClose);

        List<String> emails = getEmails();
        // The first known address becomes the default, with user_email ahead of password_email.
        email = emails.isEmpty() ? "" : emails.get(0);

        textExcel.setOnClickListener(new ShareClickListener(this, 0));
        textCSV.setOnClickListener(new ShareClickListener(this, 1));
        spinnerSendTo.setOnClickListener(new ShareClickListener(this, 2));
        spinnerEmail.setOnClickListener(new ShareClickListener(this, 3));
        buttonShare.setOnClickListener(new ShareClickListener(this, 4));
        buttonClose.setOnClickListener(new ShareClickListener(this, 5));

        // Shows the defaults: spreadsheet, send with an app, and the default address.
        updateControls();
        return view;
    }

    /**
     * The addresses the app knows: the account of the licence and the one for password recovery.
     */
    private List<String> getEmails() {
        SharedPreferences preferences = functions.getSharedPreferences();
        List<String> list = new ArrayList<>();
        // Empty values are skipped, and an address stored under both keys appears once.
        for (String key : new String[]{"user_email", "password_email"}) {
            String address = preferences.getString(key, "");
            if (!address.isEmpty() && !list.contains(address)) {
                list.add(address);
            }
        }
        return list;
    }

    private List<String> getDestinations() {
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.share_send_with_app));
        list.add(context.getString(R.string.share_send_from_server));
        return list;
    }

    private String getFileName() {
        // Characters that file systems or mail apps refuse in a name are replaced.
        String name = title.replaceAll("[^\\p{L}\\p{N} ._-]", "_").trim();
        // Only letters, digits, spaces, dots, underscores and hyphens survive, so "Food: 3/2024"
        // becomes "Food_ 3_2024". A title with nothing left after trimming falls back to the share
        // title string.
        if (name.isEmpty()) {
            name = context.getString(R.string.share_title);
        }
        // The extension follows the chosen format, so the name on screen changes when the format
        // does.
        return name + (format == FORMAT_EXCEL ? ".xls" : ".csv");
    }

    private void updateControls() {
        // The chosen format gets the focused cell background and the other gets none.
        int selected = theme.getCellFocusedResource();
        textExcel.setBackgroundResource(format == FORMAT_EXCEL ? selected : 0);
        textCSV.setBackgroundResource(format == FORMAT_CSV ? selected : 0);
        textFileName.setText(getFileName());
        spinnerSendTo.setText(getDestinations().get(sendTo));
        // With no address a placeholder text is shown, while email itself stays empty.
        spinnerEmail.setText(email.isEmpty() ? context.getString(R.string.share_no_email) : email);
    }

    /**
     * mode tells ShareItemClickListener which list this is: handleButtonClick3 passes 0 for
     * addresses and handleButtonClick2 passes 1 for destinations. selection is the entry to mark
     * as current.
     */
    private void showListDialog(List<String> items, String selection, int mode) {
        CustomDialog customDialog = new CustomDialog(context);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ArrayList<String> list = new ArrayList<>(items);
        ListView listView = functions.createListToChoose(dialog, selection, list);
        listView.setOnItemClickListener(new ShareItemClickListener(this, list, dialog, mode));
    }

    /**
     * Without the licence the user may watch a rewarded video instead; the export goes on when its
     * reward is earned (handleRewardedFinished).
     */
    private void requestExport() {
        // The licence is checked on every share; licensed users never see the video offer.
        if (new PurchaseManager(context).isLicensed()) {
            export();
        } else {
            showDialogLicenseRequired();
        }
    }

    private void showDialogLicenseRequired() {
        CustomDialog customDialog = new CustomDialog(context);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_require, false);
        customDialog.setTextDialog(R.id.textMessage1);
        customDialog.setTextDialog(R.id.textMessage2);
        TextView textBenefits = dialog.findViewById(R.id.textBenefits);
        TextView textVideo = dialog.findViewById(R.id.textWatchVideo);
        // The video option is enabled by RewardedManager once an ad has loaded.
        textVideo.setText(R.string.message_progress_07);
        textVideo.setEnabled(false);
        textBenefits.setOnClickListener(new CustomDialogButtonListener(customDialog, dialog, 1));
        // The ad result comes back through ShareFinishAdapter, which holds this dialog.
        RewardedManager rewardedManager = new RewardedManager(context, new ShareFinishAdapter(this));
        rewardedManager.requestRewardedAd(R.string.id_admob_rewarded_share, textVideo, textBenefits.getCurrentTextColor());
        textVideo.setOnClickListener(new ShareDialogClickListener(dialog, rewardedManager, 1));
        customDialog.setButtonDialog(R.id.buttonClose).setOnClickListener(new DialogActionClickListener(dialog, 29));
    }

    /**
     * Writes the file in the temporary folder and sends it; nothing is sent when the file could
     * not be written (FileXLS shows its own error).
     */
    private void export() {
        // The file is written to the temporary folder under the shown name, so a second export
        // with the same title and format uses the same path.
        File file = new File(new FileManager(context).getFolderTemporary(), getFileName());
        // FileXLS gets the spreadsheet rows and titles plus the type; the CSV writer uses listCSV
        // and headersCSV.
        boolean written = format == FORMAT_EXCEL
                ? new FileXLS(context, title, subtitle, listExport, headersExcel).create(file, type)
                : writeCSV(file);
        // A failed write stops here, and the share dialog stays open.
        if (!written) {
            return;
        }
        if (sendTo == SEND_WITH_APP) {
            new AppChooser(context).open(email, file);
            dismiss();
        } else if (email.isEmpty()) {
            new CustomDialog(context).showDialog(R.string.message_email_empty, "", R.layout.dialog_attention);
        } else {
            // The fragment manager is taken before dismiss so the progress dialog can be shown
            // while this one closes; the mail callback updates that progress dialog, not this one.
            FragmentManager fragmentManager = getParentFragmentManager();
            DialogLoading dialogLoading = DialogLoading.initEmail(context, email);
            dialogLoading.show(fragmentManager, "");
            new RequestMail(context).sendMailWithFile(email, file,
                    (success, message) -> onServiceFinished(this, dialogLoading, success, message));
            dismiss();
        }
    }

    /**
     * One line per row, the column titles first; a value holding a comma, a quote or a line break
     * goes between quotes, its quotes doubled.
     */
    private boolean writeCSV(File file) {
        // Try-with-resources closes the writer on success and on failure, and the text is written
        // as UTF-8.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(toCSV(headersCSV.toArray(new String[0])));
            for (String[] row : listCSV) {
                writer.write(toCSV(row));
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Error: " + e.getMessage());
            new CustomDialog(context).showDialog(R.string.message_attention_21,
                    file.getName() + "\n error: " + e.getMessage(), R.layout.dialog_attention);
            return false;
        }
    }

    /**
     * A value a,b becomes "a,b" in quotes, and say "hi" becomes "say ""hi"""; a null cell becomes
     * an empty field, and each line ends with CR LF.
     */
    private static String toCSV(String[] row) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < row.length; i++) {
            String value = row[i] == null ? "" : row[i];
            if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
                value = "\"" + value.replace("\"", "\"\"") + "\"";
            }
            if (i > 0) {
                line.append(',');
            }
            line.append(value);
        }
        return line.append("\r\n").toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Handlers of the listener classes
    // ---------------------------------------------------------------------------------------------

    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    public static void handleButtonClick0(DialogShare share, View v) {
        share.format = FORMAT_EXCEL;
        share.updateControls();
    }

    public static void handleButtonClick1(DialogShare share, View v) {
        share.format = FORMAT_CSV;
        share.updateControls();
    }

    public static void handleButtonClick2(DialogShare share, View v) {
        List<String> destinations = share.getDestinations();
        // The current destination is passed so the list marks it.
        share.showListDialog(destinations, destinations.get(share.sendTo), 1);
    }

    /**
     * With no address known there is nothing to choose, and the user is told so.
     */
    public static void handleButtonClick3(DialogShare share, View v) {
        List<String> emails = share.getEmails();
        if (emails.isEmpty()) {
            new CustomDialog(share.context).showDialog(R.string.message_not_found_email, "", R.layout.dialog_attention);
        } else {
            share.showListDialog(emails, share.email, 0);
        }
    }

    public static void handleButtonClick4(DialogShare share, View v) {
        share.requestExport();
    }

    public static void handleButtonClick5(DialogShare share, View v) {
        share.dismiss();
    }

    /**
     * An address picked from the list of known addresses.
     */
    public static void handleItemClick0(DialogShare share, ArrayList items, Dialog dialog, AdapterView<?> parent,
                                        View view, int position, long id) {
        // items is the raw list handed to ShareItemClickListener, so the entry is cast back to
        // String.
        share.email = (String) items.get(position);
        share.updateControls();
        dialog.dismiss();
    }

    /**
     * A destination picked from the list: an app on the device, or the server.
     */
    public static void handleItemClick1(DialogShare share, ArrayList items, Dialog dialog, AdapterView<?> parent,
                                        View view, int position, long id) {
        // The list position is stored directly, which relies on getDestinations keeping the app at
        // 0 and the server at 1.
        share.sendTo = position;
        share.updateControls();
        dialog.dismiss();
    }

    /**
     * The rewarded video ended: with the reward earned the export goes on, else the user is told
     * the video was not seen.
     */
    public static void handleRewardedFinished(DialogShare share, boolean finished) {
        // When finished is false the reward was not earned, and nothing is exported.
        if (finished) {
            share.export();
        } else {
            new CustomDialog(share.context).showDialog(R.string.rewarded_not_seen_2, "", R.layout.dialog_information);
        }
    }

    public static void onRewardedClick(Dialog dialog, RewardedManager rewardedManager, View v) {
        // The licence dialog closes before the ad is shown.
        dialog.dismiss();
        rewardedManager.showRewardedAd();
    }

    /**
     * Called from the RequestMail callback set up in export. The progress dialog shows the
     * outcome, and on failure the error text is followed by the message the callback passes.
     */
    public static void onServiceFinished(DialogShare share, DialogLoading dialogLoading, Boolean success, String message) {
        if (success) {
            dialogLoading.setMessageFinal(share.context.getString(R.string.message_email_sent));
        } else {
            dialogLoading.setMessageFinal(share.context.getString(R.string.message_error_try_again) + " " + message);
        }
    }
}
