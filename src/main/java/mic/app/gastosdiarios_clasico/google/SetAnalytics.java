package mic.app.gastosdiarios_clasico.google;

import android.content.Context;
import android.util.Log;

/**
 * Usage analytics of the screens and of a few choices. The analytics service is not part of this
 * build, so the screen views and events are only written to the log.
 */
public class SetAnalytics {

    private static final String TAG = "ANALYTICS";
    private final String screen;

    // Creating the object records a view of the screen that owns the context.
    public SetAnalytics(Context context) {
        // The simple class name of the context, such as an activity's, tags every event this
        // object logs.
        this.screen = context.getClass().getSimpleName();
        Log.i(TAG, "screen_view: " + screen);
    }

    // Records one event under name with the given value, e.g. ("currency", "MXN").
    public void setTracker(String name, String value) {
        // Nothing is sent anywhere; a null name or value prints as "null".
        Log.i(TAG, "event: " + name + " = " + value + " (" + screen + ")");
    }
}
