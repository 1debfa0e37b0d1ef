/*
 * Last intro screen: an animated start button that, when tapped, switches to a spinning wait
 * image, stores the first-run flags, schedules the reminder alarm and opens ActivityMain after 200
 * ms. The push animation runs only while the fragment is resumed: onResume starts it and onPause
 * stops it.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.utils.AlarmNotification;

public class FragmentIntro03 extends Fragment {

    private static final String TAG = "FRAGMENT_INTRO";

    private Activity activity;
    private Context context;

    /**
     * Loaded in onCreateView, before onResume first calls start on it.
     */
    private AnimationDrawable animationPush;
    private Animation animationWait;

    public FragmentIntro03(){
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.activity = (Activity)context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_intro_03, container, false);

        // The cast requires the drawable resource to be an animation list; any other drawable type
        // throws ClassCastException.
        animationPush = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.animation_start_button);
        animationWait = AnimationUtils.loadAnimation(context, R.anim.rotate);

        ImageView imageButton;

        imageButton = view.findViewById(R.id.imageButton);
        imageButton.setImageDrawable(animationPush);
        imageButton.setOnClickListener(v -> {
            // The animated drawable is swapped for a static wait image that the rotate animation
            // spins. Flags and the alarm are saved before the delayed launch.
            imageButton.setImageResource(R.drawable.wait_button);
            imageButton.startAnimation(animationWait);
            savePreferences();
            saveAlarm();
            startActivityMain();
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the frame animation while the screen is not in the foreground; onResume restarts
        // it.
        animationPush.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        animationPush.start();
    }

    /**
     * Called on every tap of the start button, so each tap schedules the reminder again.
     */
    private void saveAlarm(){
        /* Programar la alarma de la hora del aviso */
        new AlarmNotification(context, false).set(20, 30);
    }

    private void savePreferences(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("store_values", 0);
        // Same "store_values" file as the license path in FragmentIntro01, but here
        // tour_add_expense is true and is_screen_pro is not written.
        sharedPreferences.edit().putBoolean("first_open", false).apply();
        sharedPreferences.edit().putBoolean("tour_add_expense", true).apply();
    }

    /**
     * Abrir la actividad principal del programa.
     */
    private void startActivityMain(){
        // Runs 200 ms later on the main thread; IllegalStateException is caught and logged because
        // the fragment may have detached by then.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                Intent intent = new Intent(activity, ActivityMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                activity.finish();
            } catch (IllegalStateException e) {
                Log.i(TAG, "error: " + e.getMessage());
            }
        }, 200L);
    }

}
