/*
 * Full-screen list of photos. onCreate reads the "photos" string extra, turns it into a list with
 * functions.stringToList, and hands that list to an AdapterPhotos shown in a ListView. The title
 * image and the back key both close the screen with a right-slide transition.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterPhotos;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityShowPhotos extends FragmentActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);

        ImageButton imageTitle = findViewById(R.id.imageTitle);
        imageTitle.setOnClickListener(v -> closeActivity());

        Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);

        Functions functions = new Functions(this);
        // requireNonNull throws a NullPointerException when the activity starts with no extras at
        // all. A bundle that lacks the "photos" key still passes null on to stringToList.
        String jsonPhotos = Objects.requireNonNull(getIntent().getExtras()).getString("photos");
        List<String> photos = functions.stringToList(jsonPhotos);

        AdapterPhotos adapter = new AdapterPhotos(this, photos);
        ListView listPhotos = findViewById(R.id.listPhotos);
        listPhotos.setAdapter(adapter);
    }

    /**
     * Static entry point that closes the given activity; the View parameter matches a
     * click-handler signature.
     */
    public static void onCloseClick(ActivityShowPhotos activity, View view) {
        activity.closeActivity();
    }

    private void closeActivity() {
        finish();
        // Runs after finish, so the transition applies to this activity as it leaves.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back closes the screen on key down. The method returns false for every key and never
        // calls super.onKeyDown.
        if (keycode == KeyEvent.KEYCODE_BACK) closeActivity();
        return false;
    }
}
