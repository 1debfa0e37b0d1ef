package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown by ActivitySplash when the app's own resources cannot be loaded (an incomplete install).
 * It builds its views in code and uses no app resource, since those are exactly what is missing.
 */
public class ActivityAppCorrupted extends Activity {

    /**
     * Hard-coded English text, because the app's string resources may be the missing files.
     */
    private static final String MESSAGE = "The application is damaged: some of its files are missing.\n\n"
            + "Please uninstall it and install it again from the store.";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or requesting the window feature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layoutMain = new LinearLayout(this);
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        layoutMain.setGravity(Gravity.CENTER);
        layoutMain.setBackgroundColor(Color.WHITE);
        // Padding is in raw pixels, not dp, so it looks smaller on dense screens.
        layoutMain.setPadding(48, 48, 48, 48);

        TextView textMessage = new TextView(this);
        textMessage.setText(MESSAGE);
        textMessage.setTextColor(Color.BLACK);
        textMessage.setTextSize(18);
        textMessage.setGravity(Gravity.CENTER);
        layoutMain.addView(textMessage);

        Button buttonClose = new Button(this);
        // A framework string, which exists even when the app's own resources do not.
        buttonClose.setText(android.R.string.ok);
        // Closes only this screen.
        buttonClose.setOnClickListener(v -> finish());
        layoutMain.addView(buttonClose);

        setContentView(layoutMain);
    }
}
