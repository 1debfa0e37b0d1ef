/*
 * Opens a title-less screen whose main layout and toolbar are styled by Theme and places a new
 * FragmentCurrencyFormat in frameContainer. Tapping the toolbar image and pressing back both go
 * through closeActivity, so the finish and its slide-out animation stay in one place.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentCurrencyFormat;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Screen that only hosts FragmentCurrencyFormat inside frameContainer under a themed toolbar.
 */
public class ActivityCurrencyFormat extends FragmentActivity {

    /* ==================== LIFECYCLE ==================== */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, because Android refuses window features once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_currency_format);

        ImageButton imageTitle = findViewById(R.id.imageTitle);
        // The handler is static and takes the activity, so the lambda passes this screen to it.
        imageTitle.setOnClickListener(v -> onKeyboardClick(this, v));

        // THEME
        Theme theme = new Theme(this, getWindow().getDecorView()
                .findViewById(android.R.id.content));

        theme.setLayoutMain(R.id.layoutMain);
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A fresh fragment replaces whatever the container holds on every onCreate.
        // commitAllowingStateLoss commits even after the state was saved, where a plain commit
        // would throw.
        fragmentTransaction.replace(R.id.frameContainer, new FragmentCurrencyFormat())
                .commitAllowingStateLoss();

    }

    /* ==================== INTERNAL APP NAVIGATION ==================== */

    private void closeActivity() {

        finish();
        // Called right after finish, so the closing screen leaves with the right_in and right_out
        // animations instead of the default one.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);

    }

    /* ==================== USER INTERFACE ==================== */

    public static void onKeyboardClick(ActivityCurrencyFormat activity, View view) {
        activity.closeActivity();
    }

    /* ==================== KEY EVENTS ==================== */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only closes the screen through closeActivity. false is returned for every key,
            // so none of them is reported as handled.
            closeActivity();
        }

        return false;

    }

}
