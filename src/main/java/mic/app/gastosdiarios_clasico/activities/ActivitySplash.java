/*
 * Shows the platform splash screen while choosing which screen opens first, then hands off and
 * finishes. onCreate first checks that a bundled drawable can be loaded; if not, it sends the user
 * to ActivityAppCorrupted without installing the splash. Otherwise it installs the splash, keeps
 * it visible while keepSplashScreen is true, loads shared preferences and, after a one-second
 * delay on the main looper, runs runNextScreen. That method picks the welcome, password or main
 * route and then releases the splash. The KEY_PREFERENCE flag decides whether the main route first
 * passes through ActivityUpdateWeeks.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Functions;

public class ActivitySplash extends AppCompatActivity {

    /**
     * Key of the boolean flag that records that the update-weeks step is done; it is written on
     * first open and before ActivityUpdateWeeks is launched.
     */
    private static final String KEY_PREFERENCE = "update_weeks__2";
    /**
     * Delay in milliseconds before runNextScreen runs after onCreate.
     */
    private static final int DELAY = 1000;
    /**
     * Polled by the splash screen's keep-on-screen condition; it stays true until runNextScreen
     * has started the next activity.
     */
    private boolean keepSplashScreen = true;
    private SharedPreferences preferences;

    //*********************************************************************************************
    // Check that the app resources can still be loaded.
    //*********************************************************************************************
    private boolean canAccessToResources() {
        try {
            // Loading one known drawable is the probe; a NotFoundException sends onCreate down the
            // ActivityAppCorrupted branch.
            ContextCompat.getDrawable(this, R.drawable.pixel);
            return true;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    boolean isKeepSplashScreen() {
        return this.keepSplashScreen;
    }

    void runNextScreen() {
        boolean passwordEnabled = preferences.getBoolean("password_enabled", false);
        // With no stored value, first_open defaults to true, so a fresh install gets the welcome
        // screen even if password_enabled were set.
        boolean firstOpen = preferences.getBoolean("first_open", true);

        if (firstOpen) {
            startActivityWelcome();
            // Setting the flag on first open means a new install later goes straight to
            // ActivityMain and never sees ActivityUpdateWeeks.
            preferences.edit().putBoolean(KEY_PREFERENCE, true).apply();
        } else if (passwordEnabled) {
            startActivityPassword();
        } else {
            startActivityMain();
        }

        // Cleared only after a next activity has been started, so the splash does not drop before
        // the transition.
        keepSplashScreen = false;
    }

    private void startActivityAppCorrupted() {
        Intent intent = new Intent(this, ActivityAppCorrupted.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void startActivityMain() {
        // False when the key was never written. In that case ActivityUpdateWeeks is shown once,
        // with an extra asking it to continue to main.
        boolean updateWeeks = preferences.getBoolean(KEY_PREFERENCE, false);
        Intent intent;

        if (updateWeeks) {
            intent = new Intent(this, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            // The flag is written before launching, so later starts skip the update screen even if
            // the user leaves it early.
            preferences.edit().putBoolean(KEY_PREFERENCE, true).apply();
            intent = new Intent(this, ActivityUpdateWeeks.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("start_activity_main", true);
            startActivity(intent);
        }

        finish();
    }

    private void startActivityPassword() {
        Intent intent = new Intent(this, ActivityPassword.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void startActivityWelcome() {
        Intent intent = new Intent(this, ActivityWelcome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        if (canAccessToResources()) {
            // The androidx SplashScreen library requires installSplashScreen before
            // super.onCreate; isKeepSplashScreen is re-checked until it returns false.
            SplashScreen.installSplashScreen(this).setKeepOnScreenCondition(this::isKeepSplashScreen);
            super.onCreate(savedInstanceState);
            preferences = new Functions(this).getSharedPreferences();
            new Handler(Looper.getMainLooper()).postDelayed(this::runNextScreen, DELAY);
        } else {
            // super.onCreate is still required on this path before the activity starts another one
            // and finishes.
            super.onCreate(savedInstanceState);
            startActivityAppCorrupted();
        }
    }
}
