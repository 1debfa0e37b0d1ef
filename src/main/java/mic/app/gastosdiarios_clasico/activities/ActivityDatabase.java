/*
 * Shows FragmentDatabase inside a themed screen with a toolbar. onCreate applies the theme to the
 * main layout and the toolbar, then places the fragment in frameContainer. The toolbar image and
 * the back key both call closeActivity, which finishes the screen with a right-slide animation.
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
import mic.app.gastosdiarios_clasico.fragments.FragmentDatabase;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityDatabase extends FragmentActivity {

    /* ==================== LIFECYCLE ==================== */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_database);

        ImageButton imageTitle = findViewById(R.id.imageTitle);
        imageTitle.setOnClickListener(v -> onBackClick(this, v));

        // THEME
        Theme theme = new Theme(this, getWindow().getDecorView()
                .findViewById(android.R.id.content));

        theme.setLayoutMain(R.id.layoutMain);
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Every onCreate, including one after recreation, replaces the container's contents with a
        // new fragment. commitAllowingStateLoss avoids the exception that commit throws once state
        // has been saved.
        fragmentTransaction.replace(R.id.frameContainer, new FragmentDatabase())
                .commitAllowingStateLoss();

    }

    /* ==================== INTERNAL APP NAVIGATION ==================== */

    private void closeActivity() {

        // The transition is overridden after finish so the closing screen slides out to the right.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);

    }

    /* ==================== USER INTERFACE ==================== */

    public static void onBackClick(ActivityDatabase activity, View view) {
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

        // Returns false for every key, including back after it has closed the screen.
        return false;

    }


}
