/*
 * Runs when the reminder alarm fires. It posts a notification that opens the main screen and shows
 * one of ten message strings, then schedules the next alarm. The message shown is chosen by an
 * index stored in preferences; after each notification the index moves forward by one and wraps
 * back to zero after the tenth message. The alarm time comes from stored hour and minute
 * preferences. The notification is built for the same channel id that NotificationTools registers.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_ALARM_RECEIVER = "NOTIFICATION_ALARM";
    /**
     * Both fields are set at the start of onReceive, before getListMessages and setRepeating read
     * them.
     */
    private SharedPreferences preferences;
    private Context context;

    /**
     * The list order is the index order, and its ten entries match the wrap at 10 in onReceive, so
     * the stored index must stay within 0 to 9.
     */
    private List<String> getListMessages() {
        final List<String> listMessages = new ArrayList<>();
        listMessages.add(context.getString(R.string.notification_message_01));
        listMessages.add(context.getString(R.string.notification_message_02));
        listMessages.add(context.getString(R.string.notification_message_03));
        listMessages.add(context.getString(R.string.notification_message_04));
        listMessages.add(context.getString(R.string.notification_message_05));
        listMessages.add(context.getString(R.string.notification_message_06));
        listMessages.add(context.getString(R.string.notification_message_07));
        listMessages.add(context.getString(R.string.notification_message_08));
        listMessages.add(context.getString(R.string.notification_message_09));
        listMessages.add(context.getString(R.string.notification_message_10));
        return listMessages;
    }

    private void setRepeating() {
        // With nothing stored, the next alarm is set for 20:30.
        int hour = preferences.getInt("notification_hours", 20);
        int minute = preferences.getInt("notification_minutes", 30);
        new AlarmNotification(context, false).set(hour, minute);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //Initializations
        Functions functions = new Functions(context);
        this.context = context;
        preferences = functions.getSharedPreferences();
        // Must match NotificationTools.CHANNEL_ID so that, on Android 8.0 and later, the
        // notification goes to the channel that class creates.
        final String CHANNEL_ID = "mic.app.gastosdiarios_clasico";
        //Get preferences
        int index = preferences.getInt("notification_message", 0);
        //Get messages
        List<String> listMessages = getListMessages();
        //Big picture
        Bitmap bigPicture = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notifications);
        //Set ringtone
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notificationIntent = new Intent(context, ActivityMain.class);
        //Pending Intent
        PendingIntent contentIntent = functions.getPendingIntent(
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //Build notification
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(contentIntent)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(listMessages.get(index))
                .setLargeIcon(bigPicture)
                .setSmallIcon(R.drawable.icon_notifications)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setSound(ringtone)
                .build();
        // Assigning rather than adding replaces every other flag with auto-cancel, so tapping the
        // notification dismisses it.
        notification.flags = NotificationCompat.FLAG_AUTO_CANCEL;
        //Get notifications manager
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Send the notification.
        if (notificationManager != null) {
            // The fixed id 0 makes each new reminder replace the one before it.
            notificationManager.notify(0, notification);
        }
        //Index for the next notification message
        index = (index + 1 < 10) ? index + 1 : 0;
        // For example, index 3 is stored as 4, and index 9 fails the check 9 + 1 < 10 and is
        // stored as 0, so the messages repeat in a cycle of ten.
        preferences.edit().putInt("notification_message", index).apply();
        //Repeat
        setRepeating();
    }

}
