/*
 * Exercises the Niyam reminder screens from the dashboard and checks the alarms they schedule
 * through the shadow AlarmManager. The first test adds two reminders, edits one, deletes the other
 * and opens a deleted one. Each step waits for the list rows, the form note or the set of alarms,
 * since loading and saving finish asynchronously. Alarms are matched by their PendingIntent
 * request code, which equals the reminder's AlarmId, and by the trigger time formatted in local
 * time. The second test calls the Alarm receiver directly with the intent the scheduled alarm
 * holds and checks the notification it posts.
 */
package com.talleria.bapsnityagaan;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.talleria.bapsnityagaan.alarmManager.Alarm;
import com.talleria.bapsnityagaan.fragments.NiyamReminderFragment;
import com.talleria.bapsnityagaan.objects.NiyamReminder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Niyam reminders from the dashboard (add, list, edit, delete), their alarms, and the
 * notification the alarm posts.
 */
public class NiyamReminderTest extends AppTestBase {

    /**
     * Formats trigger times in the default time zone, the same zone the picker dialogs use, so a
     * chosen time compares as written.
     */
    private static final SimpleDateFormat AT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    @Test
    public void addEditDeleteFromDashboard() throws Exception {
        final MainActivity main = startMain();
        click(main, R.id.btn_dashboard_niyam_reminder);
        // With no rows given, this waits for an empty list, so the test expects to start without
        // stored reminders.
        waitForRows(main);
        // Clicking the same button opens the form from the list and, on the form, saves.
        click(main, R.id.btn_add_reminder);

        // A blank note is refused (the later list shows it was not stored).
        note(main).setText("   ");
        click(main, R.id.btn_add_reminder);
        // A note of only spaces is rejected like an empty one, with an error on the field.
        assertEquals("Please enter your niyam !!", note(main).getError().toString());

        // The switch starts on: a daily alarm at the chosen time, request code = AlarmId 1.
        pick(main, 2030, 4, 17, 6, 45);
        note(main).setText("Morning puja");
        click(main, R.id.btn_add_reminder);
        // The total is 1 because only this reminder has an alarm so far.
        assertAlarm(main, 1, "2030-05-17 06:45", AlarmManager.INTERVAL_DAY, 1);

        // The next reminder gets AlarmId 2; switch off gives a one-shot alarm.
        pick(main, 2030, 4, 18, 21, 5);
        ((Switch) main.findViewById(R.id.switch_repete)).setChecked(false);
        note(main).setText("Evening mala");
        click(main, R.id.btn_add_reminder);
        // An interval of 0 marks a one-shot alarm; the total of 2 shows the first alarm is still
        // set.
        assertAlarm(main, 2, "2030-05-18 21:05", 0, 2);
        main.onBackPressed();
        waitForRows(main, "Morning puja 06:45", "Evening mala 21:05");

        // Edit: the buttons wait for the reminder to load; note and time change, the alarm moves.
        list(main).performItemClick(null, 0, 0);
        // The edit fragment must be attached before its views can be found and checked.
        main.getFragmentManager().executePendingTransactions();
        assertFalse(main.findViewById(R.id.select_reminder_date).isEnabled());
        waitForNote(main, "Morning puja");
        pick(main, 2030, 5, 1, 7, 30);
        note(main).setText("Morning puja and mala");
        click(main, R.id.btn_add_reminder);
        // The total stays 2, so editing replaces the alarm with request code 1 rather than adding
        // one.
        assertAlarm(main, 1, "2030-06-01 07:30", AlarmManager.INTERVAL_DAY, 2);
        main.onBackPressed();
        waitForRows(main, "Morning puja and mala 07:30", "Evening mala 21:05");

        // Delete cancels the alarm, removes the reminder and goes back to the list.
        list(main).performItemClick(null, 1, 1);
        waitForNote(main, "Evening mala");
        click(main, R.id.btn_delete_reminder);
        // After deletion the list fragment must again fill the container.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fram_layout) instanceof NiyamReminderFragment);
        assertEquals(1, alarms(main).getScheduledAlarms().size());
        // The alarm left is the one with request code 1, so delete cancelled only the deleted
        // reminder's alarm.
        assertEquals(1, requestCode(alarms(main).getScheduledAlarms().get(0)));
        waitForRows(main, "Morning puja and mala 07:30");

        // The deleted reminder can't be edited: the user is told and sent back to the list.
        main.openManageNiyamReminderFragment(2, true);
        waitFor("back on the list", new Callable<Boolean>() {
            public Boolean call() {
                return "Reminder not found !!".equals(ShadowToast.getTextOfLatestToast())
                        && main.getFragmentManager().findFragmentById(R.id.fram_layout) instanceof NiyamReminderFragment;
            }
        });
    }

    @Test
    public void firedAlarmPostsNoteThatOpensReminders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NiyamReminder reminder = new NiyamReminder();
        reminder.setAlarmId(3);
        reminder.setNote("Read one chapter");
        // A start time a minute ahead gives a trigger time in the future.
        reminder.setStartDate(new Date(System.currentTimeMillis() + 60000));
        new Alarm().setAlarm(app, reminder);
        // The saved intent is what the alarm would deliver, so passing it to onReceive stands in
        // for the alarm firing.
        Intent fired = shadowOf(alarms(app).getNextScheduledAlarm().operation).getSavedIntent();
        new Alarm().onReceive(app, fired);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Read one chapter", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap intent carries the Niyam reminder type, which routes the main screen to
        // reminders; -1 would mean the extra is missing.
        assertEquals(MainActivity.NOTIFICATION_TYPE_NIYAM_REMINDER, open.getIntExtra("NotificationType", -1));
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling runs what the click posted, such as fragment changes and dialogs, before the
        // caller goes on.
        shadowOf(main.getMainLooper()).idle();
    }

    private static EditText note(MainActivity main) {
        return (EditText) main.findViewById(R.id.text_niyam_note);
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.list_reminder_view);
    }

    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private static int requestCode(ScheduledAlarm alarm) {
        // Request codes are read from the PendingIntent shadow, since ScheduledAlarm exposes only
        // the operation.
        return shadowOf(alarm.operation).getRequestCode();
    }

    /** Waits until `total` alarms are set, one with this request code at this time, and checks its interval. */
    private static void assertAlarm(final MainActivity main, final int code, final String at, long interval,
                                    final int total) throws Exception {
        final ScheduledAlarm[] found = new ScheduledAlarm[1];
        waitFor("alarm " + code + " at " + at, new Callable<Boolean>() {
            public Boolean call() {
                List<ScheduledAlarm> all = alarms(main).getScheduledAlarms();
                for (ScheduledAlarm alarm : all) {
                    // Both the code and the minute-level time must match, so an alarm left at the
                    // old time does not satisfy the wait.
                    if (requestCode(alarm) == code && AT.format(new Date(alarm.getTriggerAtMs())).equals(at)) {
                        found[0] = alarm;
                    }
                }
                // The size check requires that no extra or stale alarm remains alongside the
                // match.
                return found[0] != null && all.size() == total;
            }
        });
        // Checked after the wait; the repeating flag of the form decides between a daily interval
        // and 0.
        assertEquals(interval, found[0].getIntervalMs());
    }

    /** Waits until the reminder list shows exactly these rows ("note HH:MM"). */
    private static void waitForRows(final MainActivity main, final String... rows) throws Exception {
        waitFor("rows " + Arrays.toString(rows), new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = list(main).getAdapter();
                List<String> shown = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    // A null convertView makes every row bind fresh, without a layout pass over
                    // the list.
                    android.view.View row = adapter.getView(i, null, list(main));
                    shown.add(((TextView) row.findViewById(R.id.textNiyamName)).getText() + " "
                            + ((TextView) row.findViewById(R.id.text_niyam_time)).getText());
                }
                // The rows must match in order, and none may be missing or extra.
                return shown.equals(Arrays.asList(rows));
            }
        });
    }

    private static void waitForNote(final MainActivity main, final String text) throws Exception {
        waitFor("edit form with " + text, new Callable<Boolean>() {
            public Boolean call() {
                return note(main).getText().toString().equals(text);
            }
        });
    }

    /** Chooses the date and time through the form's picker dialogs (month zero-based). */
    private static void pick(MainActivity main, int year, int month, int day, int hour, int minute) {
        // The click is idled, so the picker dialog is showing and is the latest dialog.
        click(main, R.id.select_reminder_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        // Pressing the positive button sends the updated date to the form, the same as a user
        // confirming.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(main, R.id.select_reminder_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the form updates posted by the two dialogs before the note is set and saved.
        shadowOf(main.getMainLooper()).idle();
    }
}
