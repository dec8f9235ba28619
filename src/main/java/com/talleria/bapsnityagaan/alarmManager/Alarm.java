/*
 * Connects NiyamReminder records to AlarmManager. setAlarm schedules a broadcast back to this
 * receiver that carries the reminder's AlarmId and Note, and onReceive turns that broadcast into a
 * notification that opens the app through SplashActivity. The same AlarmId serves as the broadcast
 * request code, the notification id and the content-intent request code, so each reminder has its
 * own alarm and notification slot. cancelAlarm rebuilds the matching PendingIntent to stop it.
 */
package com.talleria.bapsnityagaan.alarmManager;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talleria.bapsnityagaan.MainActivity;
import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.SplashActivity;
import com.talleria.bapsnityagaan.objects.NiyamReminder;

/**
 * Schedules and cancels Niyam reminder alarms, and posts the reminder notification when one
 * fires. The PendingIntent request code is the reminder's AlarmId.
 */
public class Alarm extends BroadcastReceiver {

    private static final String TAG = Alarm.class.getSimpleName();
    private static final String CHANNEL_ID = "niyam_reminder";
    private static final String CHANNEL_NAME = "Niyam Reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields 0, which then becomes both the notification id and the request
        // code.
        int alarmId = intent.getIntExtra("AlarmId", 0);
        String note = intent.getStringExtra("Note");
        Log.e(TAG, "Alarm received: " + alarmId);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Creating one that already exists
        // leaves it unchanged, so repeating this on every alarm adds no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Opens the app through the splash, which passes the type on to MainActivity.
        Intent openIntent = new Intent(context, SplashActivity.class);
        openIntent.putExtra("NotificationType", MainActivity.NOTIFICATION_TYPE_NIYAM_REMINDER);
        PendingIntent contentIntent = PendingIntent.getActivity(context, alarmId, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.sound128)
                .setContentTitle("Niyam Reminder")
                .setContentText(note)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // Because the AlarmId is the notification id, a repeating reminder replaces its previous
        // notification instead of stacking a new one.
        notificationManager.notify(alarmId, builder.build());
    }

    /**
     * Schedules the reminder at its StartDate (date and time), daily when it repeats.
     */
    public void setAlarm(Context context, NiyamReminder niyamReminder) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context, niyamReminder.getAlarmId(), niyamReminder.getNote());
        long triggerAt = niyamReminder.getStartDate().getTime();

        if (niyamReminder.isRepeating()) {
            // The first run is at StartDate and then every 24 hours after it. A non-repeating
            // reminder fires once.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
        Log.e(TAG, "Alarm set: " + niyamReminder.getAlarmId());
    }

    /**
     * Cancels the alarm scheduled with this id. The PendingIntent matches on the request code, so
     * the repeat flag does not change it.
     */
    public void cancelAlarm(Context context, int alarmId, boolean isRepeating, String note) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context, alarmId, note);
        alarmManager.cancel(pendingIntent);
        // The PendingIntent itself is cancelled as well as the alarm, so it is dropped from the
        // system and a later getBroadcast builds a fresh one.
        pendingIntent.cancel();
        Log.e(TAG, "Alarm cancelled: " + alarmId);
    }

    private PendingIntent getPendingIntent(Context context, int alarmId, String note) {
        Intent intent = new Intent(context, Alarm.class);
        intent.putExtra("AlarmId", alarmId);
        intent.putExtra("Note", note);
        // PendingIntents match on component and request code, not on extras, so the same alarmId
        // always maps to the same broadcast. FLAG_UPDATE_CURRENT writes the newest Note into it.
        return PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
