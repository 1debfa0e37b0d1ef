/*
 * Registers the app's notification channel as soon as it is constructed, using the channel name
 * and description strings with default importance, vibration and red lights. On versions below
 * Android 8.0 the constructor only looks up the notification manager.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import mic.app.gastosdiarios_clasico.R;

public class NotificationTools extends ContextWrapper {

    /**
     * The same id is used when building notifications, and they only reach this channel if the ids
     * match.
     */
    public static final String CHANNEL_ID = "mic.app.gastosdiarios_clasico";
    private NotificationManager manager;

    public NotificationTools(Context base) {
        super(base);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel();
    }

    private void createChannel() {
        // Notification channels exist only from Android 8.0, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            manager.createNotificationChannel(channel);
        }
    }
}
