package com.talleria.bapsnityagaan.alarmManager;

import android.content.Context;
import android.os.AsyncTask;

import com.talleria.bapsnityagaan.objects.NiyamReminder;
import com.talleria.bapsnityagaan.parse.ParseManager;

/**
 * Sets or cancels the alarm of a stored reminder, loading the reminder from the local datastore
 * in the background first. A reminder that is not found is printed and nothing is done.
 */
public class TaskAlarm {

    public void setAlarm(final Context context, final int alarmId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    NiyamReminder niyamReminder = new ParseManager().getNiyamReminder(alarmId);
                    new Alarm().setAlarm(context, niyamReminder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    public void cancelAlarm(final Context context, final int alarmId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    NiyamReminder niyamReminder = new ParseManager().getNiyamReminder(alarmId);
                    new Alarm().cancelAlarm(context, alarmId, niyamReminder.isRepeating(), niyamReminder.getNote());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
