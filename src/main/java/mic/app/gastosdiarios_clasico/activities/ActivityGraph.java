/*
 * Shows a chart screen: the title bar is removed, a short toast shows only a half-transparent
 * zoom/drag/pinch hint image, and a ViewGraphics fills the window. Back closes it with a
 * right-slide animation.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.graphics.ViewGraphics;

public class ActivityGraph extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.zoom_drag_pinch);
        // Alpha 127 out of 255 draws the hint at about half opacity.
        imageView.setImageAlpha(127);

        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(imageView);
        toast.show();

        setContentView(new ViewGraphics(this));
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with animation; every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return false;
    }
}
