/*
 * Drives the settings screen: each tapped row in the list is mapped by the adapter to an option
 * number, and that number either starts another activity, opens a link or builds a dialog. Most
 * dialogs read their starting values from SharedPreferences when they open and hold them in fields
 * of this fragment. Their click handlers then change those fields, and either write each change at
 * once (transfers, date formats) or only when Save is pressed (password, notifications). The host
 * activity must implement both listener interfaces declared at the end, because it is told about
 * icon and theme changes through them. The helpers built in onCreateView are used by every option,
 * and the analytics helper built in onResume is used when the theme changes.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios_clasico.activities.ActivityDailyExpenses4;
import mic.app.gastosdiarios_clasico.activities.ActivityDatabase;
import mic.app.gastosdiarios_clasico.activities.ActivityDevelopment;
import mic.app.gastosdiarios_clasico.activities.ActivityDropboxSettings;
import mic.app.gastosdiarios_clasico.activities.ActivityEditCategories;
import mic.app.gastosdiarios_clasico.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios_clasico.adapters.AdapterContribution;
import mic.app.gastosdiarios_clasico.adapters.AdapterLanguages;
import mic.app.gastosdiarios_clasico.adapters.AdapterSettings;
import mic.app.gastosdiarios_clasico.adapters.ItemClickSupport;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelContribution;
import mic.app.gastosdiarios_clasico.models.ModelLanguage;
import mic.app.gastosdiarios_clasico.utils.AlarmNotification;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Settings fragment whose host activity is cast in onAttach to OnChangeThemeListener and
 * OnChangeIconListener, so attaching it to any other activity fails at once with a
 * ClassCastException.
 */
public class FragmentSettings extends Fragment {

    /**
     * Passed to setBackgroundResource; a resource id of 0 removes the background, which is how the
     * unselected password selector label loses its highlight.
     */
    private static final int NONE = 0;
    private Activity activity;
    private AdapterSettings adapter;
    private Context context;
    private CustomDialog customDialog;
    /**
     * Package-private, unlike the other helpers, but like them created in onCreateView; every
     * dialog and option uses it for toasts, preferences and formatting.
     */
    Functions functions;
    private SetAnalytics analytics;
    private Theme theme;
    private RecyclerView recyclerView;
    private PurchaseManager purchaseManager;
    private SharedPreferences preferences;
    private OnChangeThemeListener listenerTheme;
    private OnChangeIconListener listenerIcon;
    /**
     * Text picked from the string list in selectString. sendSuggestionTranslation compares the
     * edited field against it to reject a suggestion that changes nothing.
     */
    private String originalString;
    /**
     * Working copy of the reminder settings: showDialogNotifications loads these three fields, the
     * switch and arrow handlers change them, and only saveNotification writes them to the alarm
     * and preferences.
     */
    private boolean isNotificationEnabled;
    /**
     * Filled from preferences each time the password dialog opens. updateSelector and
     * toggleBiometric change them, and savePassword writes them back.
     */
    private boolean isPasswordBiometric;
    private boolean isPasswordEnabled;
    private int notificationHours;
    private int notificationMinutes;
    /**
     * Switch states for the transfer dialog. The first four mirror their preference keys and are
     * written on every toggle; the fifth always starts true and is only kept in memory.
     */
    private boolean isTransfer01;
    private boolean isTransfer02;
    private boolean isTransfer03;
    private boolean isTransfer04;
    private boolean isTransfer05;
    /**
     * Colour swatches, looked up again each time the colour dialog is built. getTheme reads these
     * fields, so it must run only after the lookups in showDialogChangeColors.
     */
    private ImageButton buttonGradientBlack;
    private ImageButton buttonGradientBlue;
    private ImageButton buttonGradientGreen;
    private ImageButton buttonGradientPink;
    private ImageButton buttonGradientPurple;
    private ImageButton buttonGradientRed;
    private ImageButton buttonGradientWhite;
    private ImageButton buttonGradientYellow;
    private ImageButton buttonSolidBlack;
    private ImageButton buttonSolidBlue;
    private ImageButton buttonSolidGreen;
    private ImageButton buttonSolidPink;
    private ImageButton buttonSolidPurple;
    private ImageButton buttonSolidRed;
    private ImageButton buttonSolidWhite;
    private ImageButton buttonSolidYellow;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept as both Activity and Context: the Activity is needed for overridePendingTransition
        // and findViewById on the host, the Context for resources and helpers.
        activity = (Activity) context;
        this.context = context;

        // Both casts use the same host; if it implements only one interface, attaching fails here
        // rather than later at the first theme or password change.
        listenerTheme = ((OnChangeThemeListener) activity);
        listenerIcon = ((OnChangeIconListener) activity);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // The helpers are built here, not in onAttach, because Theme needs the inflated root view
        // to find and style the layout and the list.
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        theme = new Theme(context, rootView);
        purchaseManager = new PurchaseManager(context);
        // Every option and dialog reads and writes this shared preferences object, so none of them
        // can run before this line; row clicks can't arrive earlier, since the listener is
        // registered below.
        preferences = functions.getSharedPreferences();
        theme.setLayoutMain(R.id.layoutMain);
        adapter = new AdapterSettings(context);
        // theme.setRecyclerView both finds the list in the root view and styles it, returning the
        // view to which the manager and adapter are attached.
        recyclerView = theme.setRecyclerView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // ItemClickSupport reports the adapter position; select converts it to an option number
        // through the adapter, not the raw position.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((r, p, v) -> select(p));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume; setTheme calls analytics.setTracker, so a theme change relies
        // on the fragment having been resumed at least once.
        analytics = new SetAnalytics(context);
    }

    private void addLanguage(List<ModelLanguage> listItems, String code, int value) {
        // The display name is resolved now with the current locale, so names in the language list
        // follow the language the app is showing when the dialog opens.
        listItems.add(new ModelLanguage(code, value, context.getString(value)));
    }

    /**
     * Does not show a biometric prompt; it only checks whether turning the option on is allowed.
     * When the flag is on, both password fields must be non-empty and the device must report that
     * it can authenticate with a strong or weak biometric; any other answer turns the flag back
     * off, in most cases with a toast. The switch image then shows whatever value remains, so a
     * refused request flips the switch back to off.
     */
    private void authenticateWithBiometric(ImageView imageBiometric, EditText editPassword01, EditText editPassword02) {
        if (isPasswordBiometric) {
            String password01 = editPassword01.getText().toString();
            String password02 = editPassword02.getText().toString();
            boolean flagBiometric = true;
            // The biometric option is tied to a password, so with either field empty the flag is
            // cleared before the device is even asked.
            if (password01.isEmpty() || password02.isEmpty()) {
                functions.toast(R.string.biometric_message_01);
                flagBiometric = false;
            } else {
                BiometricManager manager = BiometricManager.from(context);
                // Both strong and weak authenticators are accepted, so a device with only weak
                // biometrics still passes this check.
                switch (manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG
                        | BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                    // These two results, and the security-update case below, clear the flag
                    // without any message.
                    case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                    case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                        flagBiometric = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                        functions.toast(R.string.biometric_error_01);
                        flagBiometric = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        functions.toast(R.string.biometric_error_03);
                        flagBiometric = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                        functions.toast(R.string.biometric_error_02);
                        flagBiometric = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                        flagBiometric = false;
                        break;
                    // The only result that keeps the flag on; it then falls into the empty
                    // default.
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        flagBiometric = true;
                    default:
                }
            }
            // Written back to the field so that savePassword stores the checked value, not the one
            // the user tapped to.
            isPasswordBiometric = flagBiometric;
        }
        setSwitch(imageBiometric, isPasswordBiometric);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void changeLanguage(ModelLanguage languageItem) {
        preferences.edit().putString("application_language", languageItem.getCode()).apply();
        if (languageItem.getKey() == R.string.language_default) {
            Lingver.getInstance().setFollowSystemLocale(context);
        } else {
            Lingver.getInstance().setLocale(context, languageItem.getCode());
        }
        adapter.notifyDataSetChanged();
        TextView title = activity.findViewById(R.id.textTitle);
        title.setText(R.string.title_settings);
    }

    /**
     * Swaps the swatch's picture and makes it unclickable, so the click listener set on it earlier
     * no longer fires.
     */
    private void disableButton(ImageButton button) {
        button.setImageResource(R.drawable.white_password);
        button.setClickable(false);
    }

    /**
     * Builds the language list with the default entry pinned first and the rest sorted by their
     * shown names, so the order changes with the current locale. The entry whose code equals the
     * stored "application_language" is then marked selected; when nothing is stored the default ""
     * matches the default entry. The codes are all different, so at most one entry is marked.
     */
    private List<ModelLanguage> getLanguages() {
        List<ModelLanguage> list = new ArrayList<>();
        List<ModelLanguage> listTemp = new ArrayList<>();
        addLanguage(list, "", R.string.language_default);
        addLanguage(listTemp, "ca", R.string.language_catalan);
        addLanguage(listTemp, "de", R.string.language_german);
        addLanguage(listTemp, "en", R.string.language_english);
        addLanguage(listTemp, "es", R.string.language_spanish);
        addLanguage(listTemp, "fr", R.string.language_french);
        addLanguage(listTemp, "in", R.string.language_indonesian);
        addLanguage(listTemp, "it", R.string.language_italian);
        addLanguage(listTemp, "ko", R.string.language_korean);
        addLanguage(listTemp, "pt", R.string.language_portuguese);
        addLanguage(listTemp, "ro", R.string.language_romanian);
        addLanguage(listTemp, "ru", R.string.language_russian);
        addLanguage(listTemp, "uk", R.string.language_ukrainian);
        addLanguage(listTemp, "zh", R.string.language_chinese);
        // Only the temporary list is sorted, which is why the default entry was added to a
        // separate list and stays at the top after addAll.
        Collections.sort(listTemp, (i1, i2) -> i1.getValue().compareToIgnoreCase(i2.getValue())); //NOSONAR
        list.addAll(listTemp);
        String code = preferences.getString("application_language", "");
        Log.i("LANGUAGE_CODE", "code: " + code);
        for (ModelLanguage languageItem : list) {
            if (code.equals(languageItem.getCode())) {
                languageItem.setSelected(true);
            }
        }
        return list;
    }

    /**
     * Nine fixed entries shown in the contributions list of the development dialog, in the order
     * added here: the collaborators line, then eight translation credits.
     */
    private List<ModelContribution> getListContributions() {
        List<ModelContribution> list = new ArrayList<>();

        list.add(new ModelContribution(context.getString(R.string.contact_collaborators)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_01)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_02)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_03)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_04)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_05)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_06)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_07)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_08)));

        return list;
    }

    /**
     * Marks the currently applied colour in the colour dialog. Every swatch first has its check
     * image cleared (resource 0), then the one whose key matches the stored "color_app" gets a
     * check, with "gradient_black" as the default. Pink, white and yellow swatches get
     * check_black, the others check_grey. A stored value matching no key leaves every swatch
     * unchecked.
     */
    private void getTheme() {
        String color = preferences.getString("color_app", "gradient_black");
        updateImageButton(buttonGradientBlack, 0);
        updateImageButton(buttonGradientBlue, 0);
        updateImageButton(buttonGradientGreen, 0);
        updateImageButton(buttonGradientPink, 0);
        updateImageButton(buttonGradientPurple, 0);
        updateImageButton(buttonGradientRed, 0);
        updateImageButton(buttonGradientWhite, 0);
        updateImageButton(buttonGradientYellow, 0);
        updateImageButton(buttonSolidBlack, 0);
        updateImageButton(buttonSolidBlue, 0);
        updateImageButton(buttonSolidGreen, 0);
        updateImageButton(buttonSolidPink, 0);
        updateImageButton(buttonSolidPurple, 0);
        updateImageButton(buttonSolidRed, 0);
        updateImageButton(buttonSolidWhite, 0);
        updateImageButton(buttonSolidYellow, 0);
        if (color.equals("gradient_black")) updateImageButton(buttonGradientBlack, R.drawable.check_grey);
        if (color.equals("gradient_blue")) updateImageButton(buttonGradientBlue, R.drawable.check_grey);
        if (color.equals("gradient_green")) updateImageButton(buttonGradientGreen, R.drawable.check_grey);
        if (color.equals("gradient_pink")) updateImageButton(buttonGradientPink, R.drawable.check_black);
        if (color.equals("gradient_purple")) updateImageButton(buttonGradientPurple, R.drawable.check_grey);
        if (color.equals("gradient_red")) updateImageButton(buttonGradientRed, R.drawable.check_grey);
        if (color.equals("gradient_white")) updateImageButton(buttonGradientWhite, R.drawable.check_black);
        if (color.equals("gradient_yellow")) updateImageButton(buttonGradientYellow, R.drawable.check_black);
        if (color.equals("solid_black")) updateImageButton(buttonSolidBlack, R.drawable.check_grey);
        if (color.equals("solid_blue")) updateImageButton(buttonSolidBlue, R.drawable.check_grey);
        if (color.equals("solid_green")) updateImageButton(buttonSolidGreen, R.drawable.check_grey);
        if (color.equals("solid_pink")) updateImageButton(buttonSolidPink, R.drawable.check_black);
        if (color.equals("solid_purple")) updateImageButton(buttonSolidPurple, R.drawable.check_grey);
        if (color.equals("solid_red")) updateImageButton(buttonSolidRed, R.drawable.check_grey);
        if (color.equals("solid_white")) updateImageButton(buttonSolidWhite, R.drawable.check_black);
        if (color.equals("solid_yellow")) updateImageButton(buttonSolidYellow, R.drawable.check_black);
    }

    /**
     * Opens the link in whatever app handles ACTION_VIEW; with no such app installed,
     * startActivity throws and a long toast is shown instead.
     */
    private void openLink(String link) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.message_attention_35, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses a bottom-in animation, while the other screens opened from this list slide in from the
     * left.
     */
    private void optionAboutPRO() {
        startActivity(new Intent(context, ActivityLicensePurchase.class));
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    private void optionCurrencyFormat() {
        startActivity(new Intent(activity, ActivityCurrencyFormat.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void optionDatabase() {
        startActivity(new Intent(context, ActivityDatabase.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void optionDropboxSettings() {
        startActivity(new Intent(activity, ActivityDropboxSettings.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Both preferences are written before the activity starts; apply updates the in-memory values
     * at once, so they can already be read when the new screen starts.
     */
    private void optionEditCategories() {
        preferences.edit().putBoolean("hide_tab_layout", false).apply();
        preferences.edit().putInt("fragment_categories_list", 1).apply();
        startActivity(new Intent(activity, ActivityEditCategories.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Turns the reminder on or off from the dialog's working fields. When enabled it schedules the
     * alarm for the chosen hour and minute; when disabled it writes false to
     * "notifications_enabled" and cancels the alarm. In both cases save then stores the hour,
     * minute and flag. The dialog stays open after saving.
     */
    void saveNotification() {
        AlarmNotification alarmNotification = new AlarmNotification(context, true);
        if (isNotificationEnabled) {
            alarmNotification.set(notificationHours, notificationMinutes);
        } else {
            preferences.edit().putBoolean("notifications_enabled", false).apply(); //NOSONAR
            alarmNotification.cancel();
        }
        alarmNotification.save(notificationHours, notificationMinutes, isNotificationEnabled);
    }

    /**
     * Validates and stores the password settings. When enabled, the first field must be non-empty
     * and contain no space, else the attention dialog is shown and nothing is saved; for example
     * "ab cd" gives indexOf(" ") = 2 and is refused. If both fields match, four keys are written
     * and the dialog closes; on a mismatch the dialog stays open. When disabled, all four keys are
     * reset. listenerIcon.updateIcon runs after every path except the two early returns.
     */
    void savePassword(Dialog dialog, EditText editPassword01, EditText editPassword02, EditText editEmail) {
        String password = editPassword01.getText().toString();
        // Holds the index of the first space, not a length; -1 means the password has no space.
        int length = password.indexOf(" ");
        if (isPasswordEnabled) {
            if (password.isEmpty()) {
                customDialog.showDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                return;
            } else {
                if (length > -1) {
                    customDialog.showDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                    return;
                } else {
                    if (password.equals(editPassword02.getText().toString())) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("password_enabled", true); //NOSONAR
                        editor.putBoolean("password_biometric", isPasswordBiometric);
                        editor.putString("password", password);
                        editor.putString("password_email", editEmail.getText().toString());
                        editor.apply();
                        // The confirmation text differs when the biometric option was kept on.
                        int value = isPasswordBiometric ? R.string.biometric_message_02 : R.string.message_information_03;
                        customDialog.showDialog(value, "", R.layout.dialog_information);
                        dialog.dismiss();
                    } else {
                        customDialog.showDialog(R.string.message_attention_09, "", R.layout.dialog_attention);
                    }
                }
            }
        } else {
            // Disabling wipes the stored password and email as well as both flags, so enabling
            // again later needs a new password.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("password_enabled", false); //NOSONAR
            editor.putBoolean("password_biometric", false);
            editor.putString("password", "");
            editor.putString("password_email", "");
            editor.apply();
            dialog.dismiss();
        }
        listenerIcon.updateIcon();
    }

    /**
     * Dispatches on the option number that adapter.getIndex gives for the tapped position. Numbers
     * 0, 5, 8 and 14 and any unknown number do nothing. Option 11 opens its screen only with a
     * license and otherwise shows the license-required dialog. Option 15 shows the contact content
     * as a dialog on a tablet in landscape and as a separate activity elsewhere.
     */
    private void select(int position) {
        switch (adapter.getIndex(position)) {
            case 1:
                optionEditCategories();
                break;
            case 2:
                optionCurrencyFormat();
                break;
            case 3:
                showDialogDateFormat();
                break;
            case 4:
                showDialogTransfers();
                break;
            case 6:
                showDialogChangeColors();
                break;
            case 7:
                showDialogChangeLanguage();
                break;
            case 9:
                optionDatabase();
                break;
            case 10:
                showDialogPassword();
                break;
            case 11:
                if (purchaseManager.isLicensed()) {
                    optionDropboxSettings();
                } else {
                    customDialog.showDialogLicenseRequired();
                }
                break;
            case 12:
                showDialogNotifications();
                break;
            case 13:
                startActivityDailyExpenses4();
                break;
            case 15:
                if (functions.isTabletLandscape()) {
                    showDialogDevelopment();
                } else {
                    startActivityDevelopment();
                }
                break;
            case 16:
                optionAboutPRO();
                break;
            case 17:
                showDialogRateApp();
                break;
            case 18:
                customDialog.showDialogAbout();
                break;
            case 19:
                openLink("https://developer.example/daily-expenses-2?section=menu");
                break;
            case 20:
                openLink("https://developer.example/notice-of-privacy/");
                break;
            case 21:
                openLink("https://developer.example/terms-and-conditions/");
                break;
            case 0:
            case 5:
            case 8:
            case 14:
                // rows without an action
            default:
        }
    }

    /**
     * Sends the user's text by email through a chooser. The device info is added after a blank
     * line and the app name and version form the subject. The "message/rfc822" type makes the
     * chooser offer apps that handle email messages. The dialog is dismissed as soon as the
     * chooser is started.
     */
    void sendSuggestion(EditText editBody, Dialog dialog) {
        String message = editBody.getText().toString() + "\n \n" + functions.getDeviceInfo();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion());
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
        dialog.dismiss();
    }

    /**
     * Sends a translation fix for the string picked in showDialogStrings. An empty field or text
     * equal to originalString is refused with an attention dialog. Otherwise the body is the
     * language label, then the original and new text each quoted on its own line with "->"
     * between; for "Save" changed to "Guardar" the body ends with 'Save', ->, 'Guardar'.
     */
    void sendSuggestionTranslation(EditText editString, Dialog dialog) {
        String string = editString.getText().toString();
        if (string.isEmpty()) {
            customDialog.showDialog(R.string.message_attention_36, "", R.layout.dialog_attention);
        } else {
            if (editString.getText().toString().equals(originalString)) {
                customDialog.showDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
            } else {
                string = context.getString(R.string.language) + "\n'" + originalString + "' \n->\n'" + editString.getText().toString() + "'";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion() + " translation suggestion");
                intent.putExtra(Intent.EXTRA_TEXT, string);
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
                dialog.dismiss();
            }
        }
    }

    /**
     * Only the image changes; callers keep the matching boolean field themselves.
     */
    private void setSwitch(ImageView imageSwitch, boolean value) {
        imageSwitch.setImageResource(value ?
                R.drawable.switch_on_small : R.drawable.switch_off_small);
    }

    /**
     * Applies a new colour everywhere it is shown. On a tablet in landscape the menu fragment is
     * detached and attached again so it rebuilds its views with the new theme;
     * commitAllowingStateLoss lets that transaction commit even when state has been saved. The
     * host is then notified, this fragment's layout and list are styled again, a preference flag
     * is set, and analytics records the new colour.
     */
    void setTheme(String color) {
        theme.setNewTheme(color);
        FragmentManager manager = getParentFragmentManager();
        if (functions.isTabletLandscape()) {
            Fragment fragment = manager.findFragmentByTag("FRAGMENT_MENU");
            if (fragment != null) {
                manager.beginTransaction()
                        .detach(fragment).attach(fragment)
                        .commitAllowingStateLoss();
            }
        }
        listenerTheme.update(color);
        theme.setLayoutMain(R.id.layoutMain);
        recyclerView = theme.setRecyclerView(R.id.recyclerView);
        preferences.edit().putBoolean("set_analytic_color", true).apply();
        analytics.setTracker(theme.color, "application");
    }

    /**
     * Builds the colour dialog: looks up the swatches, shows the check on the current colour, and
     * makes each swatch apply its own colour key and close. Without a license, every swatch except
     * gradient black, solid black and solid white is disabled.
     */
    private void showDialogChangeColors() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_change_colors, true);
        buttonGradientBlack = dialog.findViewById(R.id.buttonGradientBlack);
        buttonGradientBlue = dialog.findViewById(R.id.buttonGradientBlue);
        buttonGradientGreen = dialog.findViewById(R.id.buttonGradientGreen);
        buttonGradientPink = dialog.findViewById(R.id.buttonGradientPink);
        buttonGradientPurple = dialog.findViewById(R.id.buttonGradientPurple);
        buttonGradientRed = dialog.findViewById(R.id.buttonGradientRed);
        buttonGradientWhite = dialog.findViewById(R.id.buttonGradientWhite);
        buttonGradientYellow = dialog.findViewById(R.id.buttonGradientYellow);
        buttonSolidBlack = dialog.findViewById(R.id.buttonSolidBlack);
        buttonSolidBlue = dialog.findViewById(R.id.buttonSolidBlue);
        buttonSolidGreen = dialog.findViewById(R.id.buttonSolidGreen);
        buttonSolidPink = dialog.findViewById(R.id.buttonSolidPink);
        buttonSolidPurple = dialog.findViewById(R.id.buttonSolidPurple);
        buttonSolidRed = dialog.findViewById(R.id.buttonSolidRed);
        buttonSolidWhite = dialog.findViewById(R.id.buttonSolidWhite);
        buttonSolidYellow = dialog.findViewById(R.id.buttonSolidYellow);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> dialog.dismiss());
        // Must follow the lookups above, since getTheme sets images on these fields.
        getTheme();
        buttonGradientBlack.setOnClickListener(v -> {
            setTheme("gradient_black");
            dialog.dismiss();
        });
        buttonGradientBlue.setOnClickListener(v -> {
            setTheme("gradient_blue");
            dialog.dismiss();
        });
        buttonGradientGreen.setOnClickListener(v -> {
            setTheme("gradient_green");
            dialog.dismiss();
        });
        buttonGradientPink.setOnClickListener(v -> {
            setTheme("gradient_pink");
            dialog.dismiss();
        });
        buttonGradientPurple.setOnClickListener(v -> {
            setTheme("gradient_purple");
            dialog.dismiss();
        });
        buttonGradientRed.setOnClickListener(v -> {
            setTheme("gradient_red");
            dialog.dismiss();
        });
        buttonGradientWhite.setOnClickListener(v -> {
            setTheme("gradient_white");
            dialog.dismiss();
        });
        buttonGradientYellow.setOnClickListener(v -> {
            setTheme("gradient_yellow");
            dialog.dismiss();
        });
        buttonSolidBlack.setOnClickListener(v -> {
            setTheme("solid_black");
            dialog.dismiss();
        });
        buttonSolidBlue.setOnClickListener(v -> {
            setTheme("solid_blue");
            dialog.dismiss();
        });
        buttonSolidGreen.setOnClickListener(v -> {
            setTheme("solid_green");
            dialog.dismiss();
        });
        buttonSolidPink.setOnClickListener(v -> {
            setTheme("solid_pink");
            dialog.dismiss();
        });
        buttonSolidPurple.setOnClickListener(v -> {
            setTheme("solid_purple");
            dialog.dismiss();
        });
        buttonSolidRed.setOnClickListener(v -> {
            setTheme("solid_red");
            dialog.dismiss();
        });
        buttonSolidWhite.setOnClickListener(v -> {
            setTheme("solid_white");
            dialog.dismiss();
        });
        buttonSolidYellow.setOnClickListener(v -> {
            setTheme("solid_yellow");
            dialog.dismiss();
        });
        // This runs after the click listeners are set because setOnClickListener makes a view
        // clickable again; disabling first would be undone.
        if (!purchaseManager.isLicensed()) {
            disableButton(buttonGradientBlue);
            disableButton(buttonGradientGreen);
            disableButton(buttonGradientPink);
            disableButton(buttonGradientPurple);
            disableButton(buttonGradientRed);
            disableButton(buttonGradientWhite);
            disableButton(buttonGradientYellow);
            disableButton(buttonSolidBlue);
            disableButton(buttonSolidGreen);
            disableButton(buttonSolidPink);
            disableButton(buttonSolidPurple);
            disableButton(buttonSolidRed);
            disableButton(buttonSolidYellow);
        }
    }

    /**
     * Each tap on a row applies that language right away and closes the dialog; there is no
     * separate confirm step.
     */
    private void showDialogChangeLanguage() {
        AdapterView.OnItemClickListener listener;

        List<ModelLanguage> list = getLanguages();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterLanguages(context, list));
        listener = (parent, v, position, id) -> {
            changeLanguage(list.get(position));
            dialog.dismiss();
        };
        listView.setOnItemClickListener(listener);
    }

    /**
     * Opens the date, time and week-start dialog. Each group is checked from its stored value
     * (defaults "dd/mm/yyyy", "12:00 pm", "sunday"); a stored value matching no option leaves that
     * group unchecked. The change listeners are attached only after these checks, so filling in
     * the dialog writes no preferences. Every later change is saved at once, and Close only
     * dismisses.
     */
    @SuppressLint("NonConstantResourceId")
    private void showDialogDateFormat() {
        String dateFormat = preferences.getString("date_format", "dd/mm/yyyy");
        String timeFormat = preferences.getString("time_format", "12:00 pm");
        String weekFormat = preferences.getString("week_start_day", "sunday");
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_date_format, true);
        customDialog.setTitleDialog(R.id.titleDialog2);
        customDialog.setRadioButtonDialog(R.id.radioDate1);
        customDialog.setRadioButtonDialog(R.id.radioDate2);
        customDialog.setRadioButtonDialog(R.id.radioDate3);
        customDialog.setRadioButtonDialog(R.id.radioTime1);
        customDialog.setRadioButtonDialog(R.id.radioTime2);
        customDialog.setRadioButtonDialog(R.id.radioWeek1);
        customDialog.setRadioButtonDialog(R.id.radioWeek2);
        RadioGroup radioDate = dialog.findViewById(R.id.radioDate);
        RadioGroup radioTime = dialog.findViewById(R.id.radioTime);
        RadioGroup radioWeek = dialog.findViewById(R.id.radioWeek);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        if (dateFormat.equals("dd/mm/yyyy")) radioDate.check(R.id.radioDate1);
        if (dateFormat.equals("mm/dd/yyyy")) radioDate.check(R.id.radioDate2);
        if (dateFormat.equals("yyyy/mm/dd")) radioDate.check(R.id.radioDate3);
        if (timeFormat.equals("12:00 pm")) radioTime.check(R.id.radioTime1);
        else if (timeFormat.equals("24:00 hrs")) radioTime.check(R.id.radioTime2);
        if (weekFormat.equals("sunday")) radioWeek.check(R.id.radioWeek1);
        if (weekFormat.equals("monday")) radioWeek.check(R.id.radioWeek2);
        radioDate.setOnCheckedChangeListener(this::dateFormatChanged);
        radioTime.setOnCheckedChangeListener(this::setTimeFormat);
        radioWeek.setOnCheckedChangeListener(this::setWeekStartDay);
        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    @SuppressLint("NonConstantResourceId")
    void dateFormatChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radioDate1:
                preferences.edit().putString("date_format", "dd/mm/yyyy").apply();
                break;
            case R.id.radioDate2:
                preferences.edit().putString("date_format", "mm/dd/yyyy").apply();
                break;
            case R.id.radioDate3:
                preferences.edit().putString("date_format", "yyyy/mm/dd").apply();
                break;
            default:
        }
    }

    @SuppressLint("NonConstantResourceId")
    void setTimeFormat(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radioTime1:
                preferences.edit().putString("time_format", "12:00 pm").apply();
                break;
            case R.id.radioTime2:
                preferences.edit().putString("time_format", "24:00 hrs").apply();
                break;
            default:
        }
    }

    @SuppressLint("NonConstantResourceId")
    void setWeekStartDay(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radioWeek1:
                preferences.edit().putString("week_start_day", "sunday").apply();
                break;
            case R.id.radioWeek2:
                preferences.edit().putString("week_start_day", "monday").apply();
                break;
            default:
        }
    }

    /**
     * Shows the contact and development content inside a dialog, used in place of the separate
     * activity on a tablet in landscape. The layout is inflated into the dialog's container and
     * styled by a new local Theme, which shadows the field, so only this inflated view is styled.
     * The FAQ button opens the FAQ; the suggestions button first asks whether to read the FAQ; the
     * translations button opens the translation form.
     */
    private void showDialogDevelopment() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_for_tablet, false);
        TextView title = customDialog.setTitleDialog(R.id.titleDialog);
        ViewGroup frameContainer = dialog.findViewById(R.id.frameContainer);
        // With a non-null root, inflate attaches the layout to frameContainer and returns that
        // container, so the lookups below search the inflated content.
        View view = activity.getLayoutInflater().inflate(R.layout.fragment_development, frameContainer);
        Theme theme = new Theme(context, view);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);
        View buttonFAQ = theme.setButton(R.id.buttonFAQ);
        View buttonSuggestions = theme.setButton(R.id.buttonSuggestions);
        View buttonTranslations = theme.setButton(R.id.buttonTranslations);
        title.setText(R.string.title_contact);
        theme.setHeaderText(R.id.textContributions);
        ListView listView = theme.setListView(R.id.listContributions);
        listView.setAdapter(new AdapterContribution(context, getListContributions()));
        buttonFAQ.setOnClickListener(v -> functions.openFAQ());
        buttonSuggestions.setOnClickListener(v -> showDialogReadFAQ());
        buttonTranslations.setOnClickListener(v -> showDialogTranslations());
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        buttonOk.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Loads the reminder state (defaults: enabled at 20:30) into the working fields and builds the
     * dialog. The switch and arrows change only those fields and the shown text; nothing is stored
     * or scheduled until Save calls saveNotification. Closing without saving leaves the fields
     * changed, but they are reloaded from preferences the next time the dialog opens.
     */
    private void showDialogNotifications() {
        isNotificationEnabled = preferences.getBoolean("notifications_enabled", true);
        notificationHours = preferences.getInt("notification_hours", 20);
        notificationMinutes = preferences.getInt("notification_minutes", 30);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_notifications, true);
        RelativeLayout layoutTitle = dialog.findViewById(R.id.layoutTitle);
        LinearLayout layoutHours = dialog.findViewById(R.id.layoutHours);
        LinearLayout layoutMinutes = dialog.findViewById(R.id.layoutMinutes);
        layoutTitle.setBackgroundResource(theme.getBackgroundColor());
        layoutHours.setBackgroundResource(theme.getRowBackgroundResource());
        layoutMinutes.setBackgroundResource(theme.getRowBackgroundResource());
        ImageView imageSwitch = dialog.findViewById(R.id.imageSwitch);
        View imageHoursUp = customDialog.setImageDialog(R.id.imageHoursUp);
        View imageHoursDown = customDialog.setImageDialog(R.id.imageHoursDown);
        View imageMinutesUp = customDialog.setImageDialog(R.id.imageMinutesUp);
        View imageMinutesDown = customDialog.setImageDialog(R.id.imageMinutesDown);
        customDialog.setTextDialog(R.id.textPoints);
        customDialog.setTextDialog(R.id.textHrs);
        TextView textHours = customDialog.setTextDialog(R.id.textHours);
        TextView textMinutes = customDialog.setTextDialog(R.id.textMinutes);
        View buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        // Black marks the time as active and grey as inactive; the same pair is used for the
        // initial state and for every switch toggle.
        int colorOn = theme.getColor(R.color.black);
        int colorOff = theme.getColor(R.color.grey_500);
        if (isNotificationEnabled) {
            imageSwitch.setImageResource(R.drawable.switch_on_small);
            textHours.setTextColor(colorOn);
            textMinutes.setTextColor(colorOn);
        } else {
            imageSwitch.setImageResource(R.drawable.switch_off_small);
            textHours.setTextColor(colorOff);
            textMinutes.setTextColor(colorOff);
        }
        textHours.setText(functions.doubleDigit(notificationHours));
        textMinutes.setText(functions.doubleDigit(notificationMinutes));
        imageSwitch.setOnClickListener(v -> {
            isNotificationEnabled = !isNotificationEnabled;
            if (isNotificationEnabled) {
                imageSwitch.setImageResource(R.drawable.switch_on_small);
                textHours.setTextColor(colorOn);
                textMinutes.setTextColor(colorOn);
            } else {
                imageSwitch.setImageResource(R.drawable.switch_off_small);
                textHours.setTextColor(colorOff);
                textMinutes.setTextColor(colorOff);
            }
        });
        // the hour and minute counters wrap around at their limits
        imageHoursUp.setOnClickListener(v -> incrementHours(textHours));
        imageHoursDown.setOnClickListener(v -> decrementHours(textHours));
        imageMinutesUp.setOnClickListener(v -> incrementMinutes(textMinutes));
        imageMinutesDown.setOnClickListener(v -> decrementMinutes(textMinutes));
        buttonSave.setOnClickListener(v -> saveNotification());
        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Steps the hour forward and wraps at 23: 9 becomes 10, 23 becomes 0. The >= test also resets
     * a value above 23 to 0, so the hour always ends in 0..23 after a tap. The new value is shown
     * through functions.doubleDigit.
     */
    void incrementHours(TextView textHours) {
        if (notificationHours >= 23) {
            notificationHours = 0;
        } else {
            notificationHours += 1;
        }
        textHours.setText(functions.doubleDigit(notificationHours));
    }

    /**
     * Steps the hour back: 10 becomes 9 and 0 becomes 23; any value below 0 also becomes 23.
     */
    void decrementHours(TextView textHours) {
        if (notificationHours <= 0) {
            notificationHours = 23;
        } else {
            notificationHours -= 1;
        }
        textHours.setText(functions.doubleDigit(notificationHours));
    }

    /**
     * Same wrap for minutes over 0..59: 58 becomes 59, 59 or more becomes 0.
     */
    void incrementMinutes(TextView textMinutes) {
        if (notificationMinutes >= 59) {
            notificationMinutes = 0;
        } else {
            notificationMinutes += 1;
        }
        textMinutes.setText(functions.doubleDigit(notificationMinutes));
    }

    /**
     * Minutes step back with 0 or less becoming 59, for example 0 to 59 and 15 to 14.
     */
    void decrementMinutes(TextView textMinutes) {
        if (notificationMinutes <= 0) {
            notificationMinutes = 59;
        } else {
            notificationMinutes -= 1;
        }
        textMinutes.setText(functions.doubleDigit(notificationMinutes));
    }

    /**
     * Loads the password settings into the fields and fills both password boxes with the stored
     * password, so saving without edits passes the match check in savePassword. The first
     * updateSelector call brings the enabled state and field access in line with the stored flag.
     * Tapping the labels or the biometric switch changes only the working state; Save is what
     * stores it.
     */
    private void showDialogPassword() {
        isPasswordEnabled = preferences.getBoolean("password_enabled", false);
        isPasswordBiometric = preferences.getBoolean("password_biometric", false);
        String password = preferences.getString("password", "");
        String email = preferences.getString("password_email", "");

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_password, true);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        customDialog.setTextDialog(R.id.text3);
        customDialog.setTextDialog(R.id.text4);
        customDialog.setTextDialog(R.id.text5);
        LinearLayout layoutSelector = dialog.findViewById(R.id.layoutSelector);
        // The selector strip gets a fixed dark background rather than a theme colour; the two
        // labels are styled by theme.setSelector.
        layoutSelector.setBackgroundResource(R.color.grey_800);
        TextView textEnabled = theme.setSelector(dialog, R.id.textEnabled);
        TextView textDisabled = theme.setSelector(dialog, R.id.textDisabled);
        EditText editPassword01 = dialog.findViewById(R.id.editPassword1);
        EditText editPassword02 = dialog.findViewById(R.id.editPassword2);
        EditText editEmail = dialog.findViewById(R.id.editEmail);
        ImageView imageBiometric = dialog.findViewById(R.id.imageBiometric);
        View buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        editPassword01.setText(password);
        editPassword02.setText(password);
        editEmail.setText(email);
        setSwitch(imageBiometric, isPasswordBiometric);
        updateSelector(isPasswordEnabled, textEnabled, textDisabled, editPassword01, editPassword02, editEmail, imageBiometric);
        textEnabled.setOnClickListener(v -> updateSelector(true, textEnabled, textDisabled, editPassword01, editPassword02, editEmail, imageBiometric));
        textDisabled.setOnClickListener(v -> updateSelector(false, textEnabled, textDisabled, editPassword01, editPassword02, editEmail, imageBiometric));
        imageBiometric.setOnClickListener(v -> toggleBiometric(imageBiometric, editPassword01, editPassword02));
        buttonSave.setOnClickListener(v -> savePassword(dialog, editPassword01, editPassword02, editEmail));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Flips the flag first, then lets authenticateWithBiometric confirm it, so a request to turn
     * the option on can end with the switch still off.
     */
    void toggleBiometric(ImageView imageBiometric, EditText editPassword01, EditText editPassword02) {
        isPasswordBiometric = !isPasswordBiometric;
        authenticateWithBiometric(imageBiometric, editPassword01, editPassword02);
    }

    /**
     * Each of the five stars gets its own animation when the dialog opens; OK hands off to
     * rateApp.
     */
    private void showDialogRateApp() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_rate_app, true);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        startAnimation(dialog.findViewById(R.id.imageStar01), dialog.findViewById(R.id.imageStar02),
                dialog.findViewById(R.id.imageStar03), dialog.findViewById(R.id.imageStar04),
                dialog.findViewById(R.id.imageStar05));
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        buttonOk.setOnClickListener(v -> rateApp(dialog));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    void rateApp(Dialog dialog) {
        // falls back to the store web page when no market app is installed
        try {
            // Tries the store app first through a market: URI built from the package value
            // returned by functions.getPackageApp().
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + functions.getPackageApp()))); //NOSONAR
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + functions.getPackageApp())));
        }
        dialog.dismiss();
    }

    /**
     * Asks whether the user has read the FAQ: OK goes on to the suggestion form, Cancel closes
     * this dialog and opens the FAQ.
     */
    void showDialogReadFAQ() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_14);
        buttonOk.setOnClickListener(v -> {
            dialog.dismiss();
            showDialogSuggestions();
        });
        buttonCancel.setOnClickListener(v -> {
            dialog.dismiss();
            functions.openFAQ();
        });
    }

    /**
     * Lists the strings from functions.getListStrings; picking one fills the translation field and
     * records the original text.
     */
    private void showDialogStrings(EditText editString) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ArrayAdapter<String> adapter;
        List<String> languages = functions.getListStrings();
        ListView listView = dialog.findViewById(R.id.listView);
        // The dialog's own context is used for the list adapter, so rows are inflated with the
        // dialog's theme.
        adapter = new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_1, languages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> selectString(languages, editString, dialog, position));
    }

    /**
     * The assignment inside setText stores the picked text in originalString and fills the field
     * with that same text, so sending without editing is refused as unchanged.
     */
    public void selectString(List<String> languages, EditText editString, Dialog dialog, int position) {
        editString.setText(originalString = languages.get(position));
        dialog.dismiss();
    }

    /**
     * Email form for suggestions: the subject row is hidden, the recipient is fixed to the support
     * address and cannot be edited, and Send starts disabled. The watcher from
     * functions.getWatcher receives both the body and the Send button, and Send passes the body to
     * sendSuggestion.
     */
    void showDialogSuggestions() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_send_mail, true);
        customDialog.setTextDialog(R.id.textSendTo);
        View layoutSubject = dialog.findViewById(R.id.layoutSubject);
        layoutSubject.setVisibility(View.GONE);
        EditText editSendTo = dialog.findViewById(R.id.editSendTo);
        editSendTo.setText(R.string.support_email);
        editSendTo.setEnabled(false);
        EditText editBody = dialog.findViewById(R.id.editBody);
        Button buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        buttonSend.setEnabled(false);
        editBody.addTextChangedListener(functions.getWatcher(editBody, buttonSend));
        buttonSend.setOnClickListener(v -> sendSuggestion(editBody, dialog));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Shows switches for the transfer options. The first four load from their preference keys
     * (default on) and are saved on every toggle. The fifth row's layout is hidden and its flag
     * always starts true.
     */
    private void showDialogTransfers() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_transfers_config, true);
        customDialog.setTextDialog(R.id.textInfo);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        customDialog.setTextDialog(R.id.text3);
        customDialog.setTextDialog(R.id.text4);
        customDialog.setTextDialog(R.id.text5);
        ImageView imageSwitch01 = dialog.findViewById(R.id.imageSwitchTransfer01);
        ImageView imageSwitch02 = dialog.findViewById(R.id.imageSwitchTransfer02);
        ImageView imageSwitch03 = dialog.findViewById(R.id.imageSwitchTransfer03);
        ImageView imageSwitch04 = dialog.findViewById(R.id.imageSwitchTransfer04);
        ImageView imageSwitch05 = dialog.findViewById(R.id.imageSwitchTransfer05);
        RelativeLayout layoutTransfer05 = dialog.findViewById(R.id.layoutTransfer05);
        layoutTransfer05.setVisibility(View.GONE);
        isTransfer01 = preferences.getBoolean("transfers_reports_by_date", true);
        isTransfer02 = preferences.getBoolean("transfers_reports_by_category", true);
        isTransfer03 = preferences.getBoolean("transfers_summaries", true);
        isTransfer04 = preferences.getBoolean("transfers_budgets", true);
        isTransfer05 = true;
        setSwitch(imageSwitch01, isTransfer01);
        setSwitch(imageSwitch02, isTransfer02);
        setSwitch(imageSwitch03, isTransfer03);
        setSwitch(imageSwitch04, isTransfer04);
        setSwitch(imageSwitch05, isTransfer05);
        imageSwitch01.setOnClickListener(v -> toggleTransfer01(imageSwitch01));
        imageSwitch02.setOnClickListener(v -> toggleTransfer02(imageSwitch02));
        imageSwitch03.setOnClickListener(v -> toggleTransfer03(imageSwitch03));
        imageSwitch04.setOnClickListener(v -> toggleTransfer04(imageSwitch04));
        imageSwitch05.setOnClickListener(v -> toggleTransfer05(imageSwitch05));
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Flips the flag, redraws the switch and stores the new value under
     * "transfers_reports_by_date" straight away.
     */
    void toggleTransfer01(ImageView imageSwitch01) {
        isTransfer01 = !isTransfer01;
        setSwitch(imageSwitch01, isTransfer01);
        preferences.edit().putBoolean("transfers_reports_by_date", isTransfer01).apply();
    }

    /**
     * Same pattern for "transfers_reports_by_category".
     */
    void toggleTransfer02(ImageView imageSwitch02) {
        isTransfer02 = !isTransfer02;
        setSwitch(imageSwitch02, isTransfer02);
        preferences.edit().putBoolean("transfers_reports_by_category", isTransfer02).apply();
    }

    /**
     * Same pattern for "transfers_summaries".
     */
    void toggleTransfer03(ImageView imageSwitch03) {
        isTransfer03 = !isTransfer03;
        setSwitch(imageSwitch03, isTransfer03);
        preferences.edit().putBoolean("transfers_summaries", isTransfer03).apply();
    }

    /**
     * Same pattern for "transfers_budgets".
     */
    void toggleTransfer04(ImageView imageSwitch04) {
        isTransfer04 = !isTransfer04;
        setSwitch(imageSwitch04, isTransfer04);
        preferences.edit().putBoolean("transfers_budgets", isTransfer04).apply();
    }

    /**
     * Changes only the field and the image; no preference is written for this switch.
     */
    void toggleTransfer05(ImageView imageSwitch05) {
        isTransfer05 = !isTransfer05;
        setSwitch(imageSwitch05, isTransfer05);
    }

    /**
     * Translation form: the spinner-style button opens the string list, which sets originalString,
     * and Send checks the edited text against it in sendSuggestionTranslation.
     */
    void showDialogTranslations() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_translate, true);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        View buttonString = customDialog.setSpinnerDialog(R.id.buttonString);
        EditText editString = dialog.findViewById(R.id.editString);
        View buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        buttonString.setOnClickListener(v -> showDialogStrings(editString));
        buttonSend.setOnClickListener(v -> sendSuggestionTranslation(editString, dialog));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void startActivityDailyExpenses4() {
        startActivity(new Intent(activity, ActivityDailyExpenses4.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void startActivityDevelopment() {
        startActivity(new Intent(context, ActivityDevelopment.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Loads a separate animation resource for each star, so each one can have its own timing.
     */
    private void startAnimation(ImageView imageStar01, ImageView imageStar02, ImageView imageStar03,
                                ImageView imageStar04, ImageView imageStar05) {
        imageStar01.startAnimation(AnimationUtils.loadAnimation(context, R.anim.start_animation_01));
        imageStar02.startAnimation(AnimationUtils.loadAnimation(context, R.anim.start_animation_02));
        imageStar03.startAnimation(AnimationUtils.loadAnimation(context, R.anim.start_animation_03));
        imageStar04.startAnimation(AnimationUtils.loadAnimation(context, R.anim.start_animation_04));
        imageStar05.startAnimation(AnimationUtils.loadAnimation(context, R.anim.start_animation_05));
    }

    /**
     * A resource of 0 clears the image, which getTheme uses to remove the check from every swatch
     * before marking one.
     */
    private void updateImageButton(ImageButton button, int resource) {
        button.setImageResource(resource);
    }

    /**
     * Switches the password dialog between enabled and disabled. Enabled highlights its label,
     * unlocks the fields and focuses the first box. Disabled highlights the other label and
     * empties both password boxes; it also turns the biometric switch and flag off. Going from
     * disabled back to enabled therefore leaves the boxes empty, and Save fails the empty check
     * until a password is typed.
     */
    void updateSelector(boolean isEnabled, TextView textEnabled, TextView textDisabled,
                                EditText editPassword01, EditText editPassword02, EditText editEmail, ImageView imageBiometric) {
        editPassword01.setEnabled(isEnabled);
        editPassword02.setEnabled(isEnabled);
        editEmail.setEnabled(isEnabled);
        isPasswordEnabled = isEnabled;
        if (isEnabled) {
            textEnabled.setBackgroundResource(R.drawable.button_gradient_blue);
            textDisabled.setBackgroundResource(NONE);
            editPassword01.requestFocus();
        } else {
            textEnabled.setBackgroundResource(NONE);
            textDisabled.setBackgroundResource(R.drawable.button_gradient_blue);
            editPassword01.setText("");
            editPassword02.setText("");
            setSwitch(imageBiometric, false);
            isPasswordBiometric = false;
        }
    }

    /**
     * Implemented by the host activity; called at the end of savePassword so the host can refresh
     * the icon for the new password state.
     */
    public interface OnChangeIconListener {
        void updateIcon();
    }

    /**
     * Implemented by the host activity; setTheme passes it the chosen colour key, such as
     * "solid_blue".
     */
    public interface OnChangeThemeListener {
        void update(String theme);
    }
}
