/*
 * Builds and shows themed pop-up dialogs for an Android screen: plain messages, an about box, a
 * license prompt, a category-creation confirmation, permission explanations and a time picker.
 * Every show method first calls buildDialog, which inflates the layout, shows it and re-creates
 * the shared theme object; the set*Dialog helpers then style and return views from that most
 * recently built dialog. Button clicks go to listener objects that call back into the public
 * static wrappers at the bottom, which forward to private implementations. Permission prompts
 * count their showings and store a do-not-show flag in shared preferences.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios_clasico.activities.MultiArgClickListener;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.fragments.DialogActionClickListener;
import mic.app.gastosdiarios_clasico.fragments.SettingsConfirmClickListener;

/**
 * Holds one Activity and its preferences; the theme field is replaced on each buildDialog call, so
 * helpers always act on the newest dialog.
 */
public class CustomDialog {

    private final static String TAG = "CUSTOM_DIALOG";

    /**
     * Same object as context, cast once so dialogs can start activities and check isFinishing.
     */
    private final Activity activity;
    private final Context context;
    private final Functions functions;
    private final SharedPreferences preferences;

    /**
     * Stays null until buildDialog runs with a non-null window; any set*Dialog helper called
     * before that fails with a NullPointerException.
     */
    private Theme theme;
    /**
     * Counts taps on the about image for this instance only; it starts at 0 and is not saved.
     */
    private int counterCompilation;

    /**
     * Type codes passed to showDialogPermission to pick the title, message and preference keys.
     */
    public final static int PERMISSION_STORAGE = 1000;
    public final static int PERMISSION_CAMERA = 1001;
    public final static int PERMISSION_GALLERY = 1002;
    public final static int PERMISSION_BACKUPS = 1003;
    public final static int PERMISSION_ACCOUNT = 1004;

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public CustomDialog(Context context){
        this.activity = (Activity) context;
        this.context = context;
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
    }

    /**
     * Returns the dialog whether or not it could be shown; isWidth stretches it to full screen
     * width only on devices that functions.isTablet() reports as not a tablet.
     */
    public Dialog buildDialog(int resource, boolean isWidth){

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(resource);

        Window window = dialog.getWindow();
        if(window != null){
            if(!functions.isTablet() && isWidth){
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Binds the theme to this dialog's content view and styles the optional title and root
            // layouts by their fixed ids, so layouts are expected to reuse those ids.
            theme = new Theme(context, dialog.getWindow().getDecorView().findViewById(android.R.id.content));
            theme.setTitleDialog(R.id.titleDialog);
            theme.setDialogLinearLayout(R.id.layoutMain);
            theme.setDialogRelativeLayout(R.id.relativeLayoutMain);
            theme.setDialogConstraintLayout(R.id.constraintLayoutMain);

            // Showing is skipped while the activity is finishing; if show throws a
            // RuntimeException, the message is logged and the unshown dialog is still returned.
            if(activity != null && !activity.isFinishing()) {
                try {
                    dialog.show();
                } catch (RuntimeException exception) {
                    Log.i(TAG, "Error: " + exception.getMessage());
                }
            }
        }

        return dialog;
    }

    /**
     * message1 is a string resource id while message2 is literal text.
     */
    public void showDialog(int message1, String message2, int resource) {

        final Dialog dialog = buildDialog(resource, false);
        TextView textLine1 = setTextDialog(R.id.textLine1);
        TextView textLine2 = setTextDialog(R.id.textLine2);
        View buttonOk = setButtonDialog(R.id.buttonOk);

        textLine1.setText(message1);
        textLine2.setText(message2);

        // Only an empty second line is hidden; a null message2 leaves the line visible and blank.
        if(message2 != null && message2.isEmpty()){
            textLine2.setVisibility(View.GONE);
        }

        buttonOk.setOnClickListener(new DialogActionClickListener(dialog, 21));
    }

    /**
     * Shows the about box with the version, the license state and two animated images; the plus
     * image starts hidden.
     */
    public void showDialogAbout() {

        final Dialog dialog = buildDialog(R.layout.dialog_about, true);
        final ImageView imageAbout = dialog.findViewById(R.id.imageAbout);
        final ImageView imagePlus = dialog.findViewById(R.id.imagePro);
        final ImageView imageLogo = dialog.findViewById(R.id.imageLogo);
        final TextView nameApp = setTextDialog(R.id.textAppName);
        final TextView version = setTextDialog(R.id.textVersion);
        final TextView web = setTextDialog(R.id.textWebSite);
        final View buttonOk = setButtonDialog(R.id.buttonOk);

        nameApp.setText(R.string.app_folder_old);

        setTextDialog(R.id.text1);
        setTextDialog(R.id.text2);
        setTextDialog(R.id.text3);
        setTextDialog(R.id.text4);
        setTextDialog(R.id.text5);

        // On the two white theme colors the logo is swapped for a blue variant.
        String color = theme.getColor();
        if(color.equals("gradient_white") || color.equals("solid_white")){
            imageLogo.setImageResource(R.drawable.encodemx_blue);
        }

        imageAbout.setOnClickListener(new CustomDialogActionListener(this, 0));
        imagePlus.setVisibility(View.GONE);

        final PurchaseManager premium = new PurchaseManager(context);
        final boolean isLicensed = premium.isLicensed();

        // The plus image bounces in 1000 ms later, right when the 1000 ms bounce of the about
        // image ends, and only when the app is licensed.
        YoYo.with(Techniques.BounceIn).duration(1000).playOn(imageAbout);
        new Handler(Looper.getMainLooper()).postDelayed(() -> showBounceIn(isLicensed, imagePlus), 1000);

        // Produces text such as the app version, then " - ", then the professional or free label,
        // depending on isLicensed.
        String versionString = functions.getAppVersion()
                + " - "
                + context.getString(isLicensed ? R.string.professional : R.string.free);

        version.setText(versionString);

        web.setOnClickListener(new CustomDialogActionListener(this, 1));
        imageLogo.setOnClickListener(new CustomDialogActionListener(this, 2));
        buttonOk.setOnClickListener(new DialogActionClickListener(dialog, 25));
    }

    /**
     * The first three taps raise the counter from 0 to 3; the fourth and every later tap opens an
     * information dialog with a compilation line.
     */
    private void onAboutCounterClickImpl(View v) {
        if(counterCompilation >= 3) {
            showDialog(R.string.dialog_about, "\nCompilation: google", R.layout.dialog_information);
        } else {
            counterCompilation++;
        }
    }

    /**
     * Does nothing for unlicensed users, so the plus image stays hidden.
     */
    private static void showBounceInImpl(boolean isLicensed, ImageView plusLogo) {
        if (isLicensed) {
            plusLogo.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.BounceIn).duration(500).playOn(plusLogo);
        }
    }

    /**
     * The about-image and website handlers both open the same manual.
     */
    private void openManualFromAboutImpl(View v) {
        functions.openManual();
    }

    private void openManualFromWebsiteImpl(View v) {
        functions.openManual();
    }

    /**
     * Prompts for a license: the web message and video link are hidden, and the benefits text
     * leads to the purchase screen.
     */
    public void showDialogLicenseRequired() {

        final Dialog dialog = buildDialog(R.layout.dialog_license_require, true);
        final TextView message = setTextDialog(R.id.textMessage1);
        final TextView messageWeb = setTextDialog(R.id.textMessage2);
        final TextView benefits = dialog.findViewById(R.id.textBenefits);
        final TextView watchVideo = dialog.findViewById(R.id.textWatchVideo);
        final View buttonClose = setButtonDialog(R.id.buttonClose);

        messageWeb.setVisibility(View.GONE);
        watchVideo.setVisibility(View.GONE);

        benefits.setOnClickListener(new CustomDialogButtonListener(this, dialog, 1));
        buttonClose.setOnClickListener(new DialogActionClickListener(dialog, 24));
    }

    /**
     * The dialog is dismissed before the purchase activity starts, and the bottom-in/fade-out
     * transition applies to that new activity.
     */
    private void openLicensePurchaseImpl(Dialog dialog, View v) {
        dialog.dismiss();
        activity.startActivity(new Intent(context, ActivityLicensePurchase.class));
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /**
     * Asks for confirmation first; the language is carried by the OK listener into
     * createCategoriesAndDismiss.
     */
    public void showDialogCreateCategories(String language) {

        final Dialog dialog = buildDialog(R.layout.dialog_confirm, true);
        final TextView message = setTextDialog(R.id.textBody);
        final View buttonOk = setButtonDialog(R.id.buttonOk);
        final View buttonCancel = setButtonDialog(R.id.buttonCancel);

        message.setText(R.string.message_question_09);
        buttonOk.setOnClickListener(new MultiArgClickListener(this, language, dialog, 19));
        buttonCancel.setOnClickListener(new DialogActionClickListener(dialog, 26));
    }

    /**
     * Creates the default categories for the given language, shows a confirmation toast and then
     * closes the dialog.
     */
    private void createCategoriesAndDismissImpl(String language, Dialog dialog, View v) {
        final Database db = new Database(context);
        db.createCategories(language);
        functions.toast(R.string.message_toast_11);
        dialog.dismiss();
    }


    /**
     * Fills title and message by type and shows a dialog whose resolve button opens the app's
     * system settings.
     */
    public void showDialogPermission(int type) {

        // Defaults used for a type matching no case: shown with empty texts, counter 1 and nothing
        // saved.
        boolean show = true;
        int counter = 1;
        String title = "";
        String message = "";

        switch (type) {
            case PERMISSION_STORAGE:
                // Only the storage type reads its saved show flag and counter; every other type is
                // always shown starting from counter 1.
                show = preferences.getBoolean("permission_storage_show", true);
                counter = preferences.getInt("permission_storage_counter", 1);
                title = context.getString(R.string.message_information_07);
                message = context.getString(R.string.message_information_08);
                break;
            case PERMISSION_CAMERA:
                show = true;
                title = context.getString(R.string.message_information_12);
                message = context.getString(R.string.message_information_14);
                break;
            case PERMISSION_GALLERY:
                show = true;
                title = context.getString(R.string.message_information_13);
                message = context.getString(R.string.message_information_14);
                break;
            case PERMISSION_BACKUPS:
                show = true;
                title = context.getString(R.string.message_information_07);
                message = context.getString(R.string.message_information_08);
                break;
            case PERMISSION_ACCOUNT:
                show = true;
                title = context.getString(R.string.message_permission_account_01);
                message = context.getString(R.string.message_permission_account_02);
                break;
        }

        // Once the storage flag is false, the dialog is skipped and its counter is no longer
        // raised.
        if (show) {

            final Dialog dialog = buildDialog(R.layout.dialog_permissions, true);
            final TextView textLine1 = setTextDialog(R.id.textLine1);
            final TextView textLine2 = setTextDialog(R.id.textLine2);
            textLine1.setText(title);
            textLine2.setText(message);
            final CheckBox showDialog = setCheckBoxDialog(R.id.checkDontShow);

            // The box means do not show, so checking it stores false under that type's show key;
            // the backups type has no case and saves nothing.
            showDialog.setOnCheckedChangeListener((buttonView, isChecked) -> {
                switch (type) {
                    case PERMISSION_STORAGE:
                        save("permission_storage_show", !isChecked);
                        break;
                    case PERMISSION_CAMERA:
                        save("permission_camera_show", !isChecked);
                        break;
                    case PERMISSION_GALLERY:
                        save("permission_galley_show", !isChecked);
                        break;
                    case PERMISSION_ACCOUNT:
                        save("permission_account_show", !isChecked);
                        break;
                }
            });

            // Counter values go 1, 2, 3 on the first three storage showings, so the checkbox first
            // appears on the third; types that always start at 1 never reach it.
            if (counter > 2) {
                showDialog.setVisibility(View.VISIBLE);
            }

            final View buttonResolve = setButtonDialog(R.id.buttonResolve);
            final View buttonClose = setButtonDialog(R.id.buttonClose);

            buttonResolve.setOnClickListener(new CustomDialogButtonListener(this, dialog, 0));
            buttonClose.setOnClickListener(new DialogActionClickListener(dialog, 22));

            // Stores the pre-incremented counter; for example, storage counter 2 is saved as 3 for
            // the next showing.
            switch (type) {
                case PERMISSION_STORAGE:
                    save("permission_storage_counter", ++counter);
                    break;
                case PERMISSION_CAMERA:
                    save("permission_camera_counter", ++counter);
                    break;
                case PERMISSION_GALLERY:
                    save("permission_galley_counter", ++counter);
                    break;
                case PERMISSION_ACCOUNT:
                    save("permission_account_counter", ++counter);
                    break;
            }
        }
    }

    /**
     * Opens the system details page for this app's package, then closes the dialog.
     */
    private void openAppSettingsImpl(Dialog dialog, View v){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
        dialog.dismiss();
    }

    /**
     * Preloads the picker from text laid out as hh:mm, plus " am" or " pm" in 12-hour mode;
     * shorter text throws StringIndexOutOfBoundsException and non-digits throw
     * NumberFormatException.
     */
    public void showDialogTime(TextView textHour) {

        final Dialog dialog = buildDialog(R.layout.dialog_time, false);
        TimePicker timeDialog = dialog.findViewById(R.id.timePicker);
        View buttonOk = setButtonDialog(R.id.buttonOk);
        View closeDialog = setButtonDialog(R.id.buttonCancel);
        int hour, minutes;

        SharedPreferences prefs = functions.getSharedPreferences();
        // Any value other than "24:00 hrs" is treated as 12-hour mode.
        String timeFormat = prefs.getString("time_format", "12:00 pm");
        String time = textHour.getText().toString();

        // Fixed positions: "03:30 pm" gives hour 3 from characters 0-1 and minutes 30 from
        // characters 3-4.
        hour = Integer.parseInt(time.substring(0, 2));
        minutes = Integer.parseInt(time.substring(3, 5));

        if (timeFormat.equals("24:00 hrs")) {
            timeDialog.setIs24HourView(Boolean.TRUE);
        } else {
            timeDialog.setIs24HourView(Boolean.FALSE);
            // Characters 6-7 hold the suffix; "03:30 pm" becomes hour 15, while "12:15 pm" stays
            // 12 because the picker works in 24-hour values.
            String hr = time.substring(6, 8);
            if (hr.equals("pm") && hour != 12) {
                hour = hour + 12;
            }
        }

        timeDialog.setCurrentHour(hour);
        timeDialog.setCurrentMinute(minutes);
        buttonOk.setOnClickListener(new SettingsConfirmClickListener(this, timeDialog, timeFormat, textHour, dialog));
        closeDialog.setOnClickListener(new DialogActionClickListener(dialog, 23));
    }

    /**
     * Turns the picker's 24-hour value back into the text format that showDialogTime parses, then
     * closes the dialog.
     */
    private void setTimeFromPickerImpl(TimePicker timeDialog, String timeFormat, TextView textHour, Dialog dialog, View v) {
        String hrs = "am";
        int hour = timeDialog.getCurrentHour();
        int minute = timeDialog.getCurrentMinute();
        String time;

        // Only the exact value "12:00 pm" selects 12-hour output; for example, hour 15 becomes
        // "03:mm pm" and hour 12 becomes "12:mm pm".
        if (timeFormat.equals("12:00 pm")) {
            if (hour > 12) {
                hrs = "pm";
                hour = hour - 12;
            } else if (hour == 12) {
                hrs = "pm";
            }
            time = functions.doubleDigit(hour) + ":" + functions.doubleDigit(minute) + " " + hrs;
        } else {
            // In other formats the hour is kept as 0-23 and followed by whatever suffix
            // functions.getHrs() returns.
            time = functions.doubleDigit(hour) + ":" + functions.doubleDigit(minute) + " " + (functions.getHrs());
        }

        textHour.setText(time);
        dialog.dismiss();
    }

    /**
     * The five dismiss variants each just close the dialog they receive.
     */
    private static void dismissAboutDialogImpl(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissCategoriesDialogImpl(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissLicenseDialogImpl(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissPermissionDialogImpl(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissTimeDialogImpl(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background.
     */
    private void save(String name, boolean value) {
        preferences.edit().putBoolean(name, value).apply();
    }

    private void save(String name, int value) {
        preferences.edit().putInt(name, value).apply();
    }

    /**
     * Returns the activity that the constructor cast from the context.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Each set*Dialog helper styles and returns a view from the most recently built dialog through
     * the current theme.
     */
    public Button setButtonDialog(int resourceId) {
        return theme.setButtonDialog(resourceId);
    }

    public TextView setCellDialog(int resourceId) {
        return theme.setCellNormal(resourceId);
    }

    public CheckBox setCheckBoxDialog(int resourceId) {
        return theme.setCheckBoxDialog(resourceId);
    }

    public EditText setEditDialog(int resourceId) {
        return theme.setEditText(resourceId);
    }

    public void setHeaderDialog(int resourceId) {
        theme.setHeaderText(resourceId);
    }

    public ImageView setImageDialog(int resourceId) {
        return theme.setImageDialog(resourceId);
    }

    public ListView setListViewDialog(int resourceId) {
        return theme.setListView(resourceId);
    }

    public ProgressBar setProgress(int resourceId, int resourceIdStyle) {
        return theme.setProgressDrawable(resourceId, resourceIdStyle);
    }

    public void setRadioButtonDialog(int resourceId) {
        theme.setRadioButtonDialog(resourceId);
    }

    public RecyclerView setRecyclerViewDialog(int resourceId) {
        return theme.setRecyclerView(resourceId);
    }

    public Button setSpinnerDialog(int resourceId) {
        return theme.setSpinner(resourceId);
    }

    public TextView setTextDialog(int resourceId) {
        return theme.setTextDialog(resourceId);
    }

    public TextView setTitleDialog(int resourceId) {
        return theme.setTitleDialog(resourceId);
    }

    public TextView setTotalText(int resourceId) {
        return theme.setTotalText(resourceId);
    }

    /**
     * Static entry points that forward to the private implementations, so listener objects holding
     * a dialog or a CustomDialog instance can reach them.
     */
    public static void dismissAboutDialog(Dialog dialog, View v) {
        dismissAboutDialogImpl(dialog, v);
    }

    public static void dismissCategoriesDialog(Dialog dialog, View v) {
        dismissCategoriesDialogImpl(dialog, v);
    }

    public static void dismissDialog(Dialog dialog, View v) {
        dismissDialogImpl(dialog, v);
    }

    public static void dismissLicenseDialog(Dialog dialog, View v) {
        dismissLicenseDialogImpl(dialog, v);
    }

    public static void dismissPermissionDialog(Dialog dialog, View v) {
        dismissPermissionDialogImpl(dialog, v);
    }

    public static void dismissTimeDialog(Dialog dialog, View v) {
        dismissTimeDialogImpl(dialog, v);
    }

    public static void showBounceIn(boolean isLicensed, ImageView plusLogo) {
        showBounceInImpl(isLicensed, plusLogo);
    }

    private static void dismissDialogImpl(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Static wrappers from here on take the CustomDialog instance explicitly, because the work
     * they forward to needs its activity, preferences or counter.
     */
    public static void openAppSettings(CustomDialog adaptiveDialog, Dialog dialog, View v){
        adaptiveDialog.openAppSettingsImpl(dialog, v);
    }

    public static void openLicensePurchase(CustomDialog adaptiveDialog, Dialog dialog, View v) {
        adaptiveDialog.openLicensePurchaseImpl(dialog, v);
    }

    public static void openManualFromAbout(CustomDialog adaptiveDialog, View v) {
        adaptiveDialog.openManualFromAboutImpl(v);
    }

    public static void openManualFromWebsite(CustomDialog adaptiveDialog, View v) {
        adaptiveDialog.openManualFromWebsiteImpl(v);
    }

    /**
     * Tap counting is kept in the passed instance, so taps on about dialogs from different
     * CustomDialog objects are counted separately.
     */
    public static void onAboutCounterClick(CustomDialog adaptiveDialog, View v) {
        adaptiveDialog.onAboutCounterClickImpl(v);
    }

    /**
     * The format string passed here is the one read in showDialogTime, so output matches the
     * format the picker was loaded with.
     */
    public static void setTimeFromPicker(CustomDialog adaptiveDialog, TimePicker timeDialog, String timeFormat, TextView textHour, Dialog dialog, View v) {
        adaptiveDialog.setTimeFromPickerImpl(timeDialog, timeFormat, textHour, dialog, v);
    }

    /**
     * The language is the one given to showDialogCreateCategories when the confirmation was shown.
     */
    public static void createCategoriesAndDismiss(CustomDialog adaptiveDialog, String language, Dialog dialog, View v) {
        adaptiveDialog.createCategoriesAndDismissImpl(language, dialog, v);
    }
}
