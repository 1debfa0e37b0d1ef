/*
 * Hosts FragmentHelp in frameContainer under a Theme-styled toolbar. The toolbar image also works
 * as the close button; it and the back key both finish the screen with a right-slide animation.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentHelp;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityHelp extends FragmentActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);

        ImageButton buttonClose = findViewById(R.id.imageTitle);
        buttonClose.setOnClickListener(view -> closeActivity());
        Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);

        // commitAllowingStateLoss lets the replacement go through even if the activity state was
        // already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, new FragmentHelp()).commitAllowingStateLoss();
    }

    void closeActivity() {
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes with animation; every key returns false.
            closeActivity();
        }
        return false;
    }
}
