/*
 * Shows FragmentDevelopment in frameContainer below a themed toolbar. Here only the toolbar image
 * and title are themed. Tapping the toolbar image and pressing the back key both end in
 * closeActivity, which finishes the screen with a right-slide animation.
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
import mic.app.gastosdiarios_clasico.fragments.FragmentDevelopment;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityDevelopment extends FragmentActivity {

    /* ==================== LIFECYCLE ==================== */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_development);

        ImageButton imageTitle = findViewById(R.id.imageTitle);
        imageTitle.setOnClickListener(v -> onBackClick(this, v));

        // THEME
        Theme theme = new Theme(this, getWindow().getDecorView()
                .findViewById(android.R.id.content));

        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Runs again on recreation, so a new fragment replaces any restored one.
        // commitAllowingStateLoss avoids the exception commit throws once state has been saved.
        fragmentTransaction.replace(R.id.frameContainer, new FragmentDevelopment())
                .commitAllowingStateLoss();

    }

    /* ==================== INTERNAL APP NAVIGATION ==================== */

    private void closeActivity() {

        // The animation override follows finish so it applies to the closing transition.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);

    }

    /* ==================== USER INTERFACE ==================== */

    public static void onBackClick(ActivityDevelopment activity, View view) {
        activity.onBackClick(view);
    }

    /**
     * <p>
     * Este método se encarga de cerrar la actividad actual al presionar el botón de retroceso.
     */
    private void onBackClick(View view) {

        closeActivity();

    }

    /* ==================== KEY EVENTS ==================== */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back button: closeActivity()
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }

        // Back closes the screen, yet false is returned for all keys.
        return false;

    }

}
