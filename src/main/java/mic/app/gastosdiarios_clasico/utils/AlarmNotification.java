/*
 * Schedules a one-shot exact reminder broadcast to NotificationReceiver at a chosen hour and
 * minute, can cancel it, and stores the chosen time and an on/off flag in shared preferences.
 * Every method builds the same intent, with the same action and request code 0. Because of that,
 * set replaces any earlier alarm, while isSetAlarm and cancel look up that same pending intent
 * with FLAG_NO_CREATE. After scheduling, set logs the timing and, when the constructor's flag
 * allows, shows a toast with the day and time.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import mic.app.gastosdiarios_clasico.R;

@SuppressLint("UnspecifiedImmutableFlag")
public class AlarmNotification {
    private final AlarmManager alarmManager;
    private final Context context;
    private final Functions functions;
    private final boolean isConfirmationVisible;
    private static final String TAG = "NOTIFICATIONS";

    public AlarmNotification(Context context, boolean visible) {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;
        functions = new Functions(context);
        this.isConfirmationVisible = visible;
    }

    /**
     * Formats the date as dd/mm/yyyy; Calendar.MONTH is zero-based, hence the +1. For example, day
     * 5 of month index 2 gives 05/03/ followed by the year.
     */
    private String calendarToString(Calendar c) {
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        return functions.doubleDigit(day) + "/" +  functions.doubleDigit(month) + "/" + year;
    }

    private void confirmAlarm(Calendar c, String day) {
        // Confirms only when the pending intent can be found, which after set means the alarm was
        // registered.
        if (isSetAlarm()) {
            String msg = context.getString(R.string.notifications_enabled) + "\n" +
                    day + " " + calendarToString(c) + "\n" +
                    functions.doubleDigit(c.get(Calendar.HOUR_OF_DAY)) + ":" +
                    functions.doubleDigit(c.get(Calendar.MINUTE)) + " " +
                    context.getString(R.string.hrs);
            if (isConfirmationVisible) {Toast.makeText(context,msg, Toast.LENGTH_LONG).show();}
            Log.i(TAG, msg);
        }else {
            Log.i(TAG, "Alarm is not active!");
        }
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds, subtracting each whole unit
     * before taking the next. For example, 90,061,000 ms gives "1 Days 1 Hours 1 Minutes 1
     * Seconds". Negative input throws.
     */
    private String getDuration(long MillisDuration) {
        if (MillisDuration < 0) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }
        long days = TimeUnit.MILLISECONDS.toDays(MillisDuration);
        MillisDuration -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(MillisDuration);
        MillisDuration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(MillisDuration);
        MillisDuration -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(MillisDuration);
        StringBuilder sb = new StringBuilder();
        sb.append(days);
        sb.append(" Days ");
        sb.append(hours);
        sb.append(" Hours ");
        sb.append(minutes);
        sb.append(" Minutes ");
        sb.append(seconds);
        sb.append(" Seconds");
        return sb.toString();
    }

    private Intent getIntent() {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("NOTIFICATION_ALARM");
        return intent;
    }

    private PendingIntent getPendingIntent(Intent i, int flag) {
        // FLAG_IMMUTABLE is always added to the caller's flag. Pending intents match on target,
        // action and request code 0, so all callers refer to one alarm.
        return PendingIntent.getBroadcast(context,0, i, flag | PendingIntent.FLAG_IMMUTABLE);
    }

    private boolean isSetAlarm() {
        // FLAG_NO_CREATE makes the lookup return null instead of creating a pending intent when
        // none matches.
        final PendingIntent pi = getPendingIntent(getIntent(), PendingIntent.FLAG_NO_CREATE);
        return pi != null;
    }

    private void messageLog(long now, long calendar) {
        long alarm = calendar - now;
        // now and calendar are epoch times, so their breakdown reads as time since the epoch; only
        // the alarm difference is the real delay.
        Log.i(TAG, "now: " + now + " = " + getDuration(now));
        Log.i(TAG, "calendar: " + calendar + " = " + getDuration(calendar));
        Log.i(TAG, "alarm: " + alarm + " = " + getDuration(alarm));
    }

    public void cancel() {
        final PendingIntent pi = getPendingIntent(getIntent(), PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            // Cancelling in AlarmManager removes the scheduled alarm. Cancelling the pending
            // intent as well makes later FLAG_NO_CREATE lookups return null, so isSetAlarm then
            // reports false.
            alarmManager.cancel(pi);
            pi.cancel();
        }
    }
    /**
     * Only persists the values; it neither schedules nor cancels the alarm.
     */
    public void save(int hours, int minutes, boolean status) {
        SharedPreferences sp = functions.getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("notification_hours", hours);
        editor.putInt("notification_minutes", minutes);
        editor.putBoolean("notifications_enabled", status);
        editor.apply();
    }

    public void set(int hour, int minute) {
        // On Android 12 and later without permission for exact alarms, set returns silently, with
        // nothing scheduled or confirmed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !alarmManager.canScheduleExactAlarms()) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed so the alarm fires at the start of the minute; the milliseconds of
        // now are left in place.
        calendar.set(Calendar.SECOND, 0);
        long selected = calendar.getTimeInMillis();
        String day = context.getString(R.string.today);
        // A time already past today moves to the next day. For example, at 18:30 asking for 08:00
        // gives 08:00 tomorrow, and the label becomes the tomorrow string.
        if (selected < now) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            day = context.getString(R.string.tomorrow);
            selected = calendar.getTimeInMillis();
        }
        messageLog(now, selected);
        // FLAG_UPDATE_CURRENT reuses any matching pending intent, so the new time replaces the old
        // alarm instead of adding a second one.
        final PendingIntent pi = getPendingIntent(getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, selected, pi);
        confirmAlarm(calendar, day);
    }
}
