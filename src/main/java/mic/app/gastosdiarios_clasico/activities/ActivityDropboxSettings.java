/*
 * Lets the user turn Dropbox sync on or off and choose a remote folder, keeping every choice in
 * SharedPreferences. Enabling writes the dropbox flag, dropbox_action and dropbox_show_message,
 * then opens ActivityDropboxAuth. Disabling clears the flag and removes the stored credential
 * under DropboxV7.DROPBOX_CREDENTIAL. A folder choice stores both a position and a folder name
 * read from string resources. onCreate restores the highlighted selector and the checked radio
 * from the stored values.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.dropbox.ActivityDropboxAuth;
import mic.app.gastosdiarios_clasico.dropbox.DropboxV7;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityDropboxSettings extends Activity {

    /* ==================== CONSTANTS ==================== */

    private static final int DROPBOX_DISABLED = 0;
    private static final int DROPBOX_ENABLED = 1;

    private SharedPreferences preferences;


    /* ==================== VARIABLES ==================== */

    private TextView textDisabled;
    private TextView textEnabled;

    /* ==================== LIFECYCLE ==================== */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dropbox_settings);

        // INITIALIZATIONS
        Functions functions = new Functions(this);
        preferences = functions.getSharedPreferences();

        // TOOLBAR
        ImageButton imageTitle = findViewById(R.id.imageTitle);
        imageTitle.setOnClickListener(v -> onBackClick(this, v));

        // THEME
        Theme theme = new Theme(this, getWindow().getDecorView()
                .findViewById(android.R.id.content));

        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);
        theme.setTextView(R.id.textMessage01);
        theme.setTextView(R.id.textMessage02);
        theme.setTextView(R.id.textMessage03);
        theme.setTextView(R.id.textFolder);

        LinearLayout layoutDropbox = findViewById(R.id.layoutDropbox);
        layoutDropbox.setBackgroundResource(R.color.grey_800);

        // BUTTONS
        textDisabled = theme.setSelector(R.id.textDisabled);
        textEnabled = theme.setSelector(R.id.textEnabled);

        RadioGroup radioDropbox = findViewById(R.id.radioDropbox);

        textDisabled.setOnClickListener(v -> onDisableClick(this, v));
        textEnabled.setOnClickListener(v -> onEnableClick(this, v));
        // Registered before updateRadioFolder runs, so the initial check can fire it and store the
        // same position again with the folder name in the current locale.
        radioDropbox.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {

                // The positions used are 0, 1 and 3, and updateRadioFolder maps them back in the
                // same way.
                case R.id.radioFolderV2:
                    saveFolder(0, R.string.app_name);
                    break;

                case R.id.radioFolderApp:
                    saveFolder(1, R.string.app_folder_v3);
                    break;

                case R.id.radioFolderIOS:
                    saveFolder(3, R.string.app_folder_ios);
                    break;

            }
        });

        // When the key has never been written, the default shows Dropbox as disabled.
        updateSelectors(preferences.getInt("dropbox", DROPBOX_DISABLED));
        updateRadioFolder(radioDropbox);

    }

    /* ==================== INTERNAL APP NAVIGATION ==================== */

    @Override
    public void onBackPressed() {

        // The superclass finishes the activity; the right-slide animation is then applied to that
        // exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);

    }

    /* ==================== USER INTERFACE ==================== */

    public static void onDisableClick(ActivityDropboxSettings activity, View view) {
        activity.onDisableClick(view);
    }

    public static void onEnableClick(ActivityDropboxSettings activity, View view) {
        activity.onEnableClick(view);
    }

    public static void onBackClick(ActivityDropboxSettings activity, View view) {
        activity.onBackClick(view);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Highlights Disabled, stores the off state and removes the saved credential, so enabling
     * again goes through authorization from the start.
     */
    private void onDisableClick(View view) {

        updateSelectors(DROPBOX_DISABLED);

        // Dropbox option: Disabled
        preferences.edit().putInt("dropbox", DROPBOX_DISABLED).apply();
        // Dropbox auth key
        preferences.edit().remove(DropboxV7.DROPBOX_CREDENTIAL).apply();

    }

    /**
     * All three preferences are saved before the auth screen is started.
     */
    private void onEnableClick(View view) {

        updateSelectors(DROPBOX_ENABLED);

        // Dropbox option: Enabled
        preferences.edit().putInt("dropbox", DROPBOX_ENABLED).apply();
        // Dropbox action
        preferences.edit().putInt("dropbox_action", 2).apply();

        // Show the Dropbox message
        preferences.edit().putBoolean("dropbox_show_message", true).apply();

        // Dropbox Auth
        startActivity(new Intent(this, ActivityDropboxAuth.class));

    }

    /**
     * Stores the position and the folder name resolved from the resource in the current language.
     */
    private void saveFolder(int id, int res) {

        preferences.edit().putInt("dropbox_folder_position", id).apply();
        preferences.edit().putString("dropbox_folder_name", getString(res)).apply();

    }

    /**
     * A missing value defaults to 0, which checks radioFolderV2. Any position other than 0, 1 or 3
     * leaves the group unchanged.
     */
    private void updateRadioFolder(RadioGroup radio) {

        switch (preferences.getInt("dropbox_folder_position", 0)) {

            case 0:
                radio.check(R.id.radioFolderV2);
                break;

            case 1:
                radio.check(R.id.radioFolderApp);
                break;

            case 3:
                radio.check(R.id.radioFolderIOS);
                break;

        }

    }

    /**
     * Any value other than DROPBOX_ENABLED highlights Disabled. A background resource of 0 removes
     * the highlight.
     */
    private void updateSelectors(int value) {

        if (value == DROPBOX_ENABLED) {

            textDisabled.setBackgroundResource(0);
            textEnabled.setBackgroundResource(R.drawable.button_gradient_blue);

        } else {

            textDisabled.setBackgroundResource(R.drawable.button_gradient_blue);
            textEnabled.setBackgroundResource(0);

        }

    }

    /* ==================== KEY EVENTS ==================== */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back button: onBackPressed()
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Routes the back key through onBackPressed so the slide animation also applies. The
            // method returns false for every key.
            onBackPressed();
        }

        return false;

    }

}
