/*
 * Checks that AlarmNotification schedules an exact alarm for a given hour and minute. Firing that
 * alarm posts the next reminder message on the app's channel, advances the stored message counter
 * and schedules the alarm again. Without permission for exact alarms, nothing is scheduled.
 */
package mic.app.gastosdiarios_clasico.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import mic.app.gastosdiarios_clasico.R;

@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets the test inspect scheduled alarms and fire them by hand.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /**
     * Turns an alarm's trigger time in milliseconds into a Calendar in the default time zone, so
     * its hour and minute can be read.
     */
    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Test
    public void reminderPostsTheNextMessageAndRearms() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Stores the reminder time 7:45 in store_values, which is the time the alarm is expected
        // to be set for again after it fires.
        context.getSharedPreferences("store_values", 0).edit()
                .putInt("notification_hours", 7).putInt("notification_minutes", 45).apply();
        // Built before the alarm fires; the posted notification must carry
        // NotificationTools.CHANNEL_ID.
        new NotificationTools(context);

        new AlarmNotification(context, false).set(7, 45);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(7, at(alarm.getTriggerAtMs()).get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at(alarm.getTriggerAtMs()).get(Calendar.MINUTE));

        // Fires the alarm without waiting for its trigger time.
        alarms.fireAlarm(alarm);
        // Runs the work the alarm posted to the main thread, so the notification and the new alarm
        // exist before the checks.
        ShadowLooper.idleMainLooper();

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(NotificationTools.CHANNEL_ID, notification.getChannelId());
        assertEquals(context.getString(R.string.notification_message_01),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The counter moves from 0 to 1 once the first message has been posted.
        assertEquals(1, context.getSharedPreferences("store_values", 0).getInt("notification_message", 0));
        // re-armed for the saved time
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(7, at(next.getTriggerAtMs()).get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at(next.getTriggerAtMs()).get(Calendar.MINUTE));
    }

    @Test
    public void withoutExactAlarmPermissionNothingIsScheduled() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        new AlarmNotification(context, true).set(20, 30);
        // With exact alarms refused, no alarm is left pending for 20:30.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
