/*
 * Form screen for adding or editing a timed reminder that has a note, a start date and time, and a
 * repeat flag. onCreateView wires the date and time pickers, which change the shared Calendar
 * selectedDate in place and then redraw the button labels through updateView. An "AlarmId"
 * argument above 0 selects edit mode: getAlarmData loads the record in the background and
 * updateEditView fills the form; otherwise initializeView resets the form to now. Saving goes
 * through setReminder, which sends add mode to addReminder (background request id, then record
 * plus alarm) and edit mode to editReminder (save record, cancel and re-set alarm). deleteReminder
 * removes the record, cancels its alarm and leaves the screen with a back press.
 */
package com.talleria.bapsnityagaan.fragments;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talleria.bapsnityagaan.MainActivity;
import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.alarmManager.Alarm;
import com.talleria.bapsnityagaan.alarmManager.TaskAlarm;
import com.talleria.bapsnityagaan.objects.NiyamReminder;
import com.talleria.bapsnityagaan.parse.ParseManager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ManageNiyamReminder extends Fragment {

    private ListView listReminder;
    private Button btnSelectDate;
    private Button btnSelectTime;
    private Button btnSetReminder;
    private Button btnDeleteReminder;
    private EditText etxtReminderNote;
    private Switch switchAlarmRepeating;

    /**
     * Holds both the chosen date and the chosen hour and minute, and every label is drawn from it.
     * It stays null until initializeView or updateEditView assigns it, which is why the buttons
     * are disabled during the edit-mode fetch.
     */
    private Calendar selectedDate;
    private SimpleDateFormat dateFormatter;

    private int selectedTimeHour;
    private int selectedTimeMinute;

    /**
     * Starts true for new reminders and is taken from the stored record in edit mode. What gets
     * saved is read from the switch, not from this field.
     */
    private boolean isAlarmRepeating = true;

    /**
     * -1 means add mode; a value above 0 comes from the "AlarmId" argument and selects edit mode.
     */
    private int alarmId = -1;
    private NiyamReminder niyamReminder;

    public static final String TAG = ManageNiyamReminder.class.getSimpleName();
    public static final String KEY_IS_EDIT_REMINDER = "EditReminder";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_niyam_reminder, container, false);

        //Initializing the views from the layout file
        listReminder = (ListView) view.findViewById(R.id.list_reminder_view);
        btnSelectDate = (Button) view.findViewById(R.id.select_reminder_date);
        btnSelectTime = (Button) view.findViewById(R.id.select_reminder_time);
        btnSetReminder = (Button) view.findViewById(R.id.btn_add_reminder);
        btnDeleteReminder = (Button) view.findViewById(R.id.btn_delete_reminder);
        etxtReminderNote = (EditText) view.findViewById(R.id.text_niyam_note);

        switchAlarmRepeating = (Switch) view.findViewById(R.id.switch_repete);
        //Text date pattern
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        //Click listener for selecting date
        btnSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the current selection. Calendar and DatePicker both count
                // months from zero, so the month passes through unchanged: picking 5 March gives
                // monthOfYear 2.
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        selectedDate.set(Calendar.YEAR, year);
                        selectedDate.set(Calendar.MONTH, monthOfYear);
                        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateView();
                    }

                }, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                        selectedDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //Click listener for selecting time
        btnSelectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog mTimePicker;
                // Only hour and minute are replaced, so the date stays as it was. Seconds and
                // milliseconds also stay at the values the Calendar had when it was created or
                // set.
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        selectedDate.set(Calendar.HOUR_OF_DAY, selectedHour);
                        selectedDate.set(Calendar.MINUTE, selectedMinute);
                        updateView();
                    }
                }, selectedDate.get(Calendar.HOUR_OF_DAY), selectedDate.get(Calendar.MINUTE), true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        //Click listener for saving the reminder with the selected date and time
        btnSetReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alarmNote = etxtReminderNote.getText().toString();

                // Trimming makes a whitespace-only note count as empty, so "   " is rejected with
                // an error on the field instead of being saved.
                if (!TextUtils.isEmpty(alarmNote.trim())) {
                    setReminder(alarmNote);
                } else {
                    etxtReminderNote.setError("Please enter your niyam !!");
                }
            }
        });

        //Click listener to delete the exsisting reminders
        btnDeleteReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReminder();
            }
        });

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Bundle.getInt gives 0 when the key is absent, and 0 takes the add path just like the
            // -1 default.
            alarmId = bundle.getInt("AlarmId");
        }

        // In edit mode the fields stay unfilled, and the buttons off, until getAlarmData's fetch
        // completes and calls updateEditView.
        if (alarmId > 0) {
            btnDeleteReminder.setVisibility(View.VISIBLE);
            setButtonsEnabled(false);
            getAlarmData(alarmId);
        } else {
            btnDeleteReminder.setVisibility(View.GONE);
            initializeView();
        }

        // The title uses the same alarmId test as the mode choice above, so the title and the mode
        // always agree.
        getParent().setTitle(alarmId > 0 ? "Edit Reminder" : "Add Reminder");
        return view;
    }

    /**
     * Deletes the record, then cancels the alarm using the stored repeat flag and note. When the
     * record can't be deleted, the alarm stays and the user is told.
     */
    private void deleteReminder() {
        try {
            new ParseManager().deleteNiyamReminder(niyamReminder);
        } catch (ParseException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Alarm not deleted, please try again", Toast.LENGTH_SHORT).show();
            return;
        }
        // The repeat flag and note come from niyamReminder as it was last loaded or saved, not
        // from unsaved edits in the form.
        new Alarm().cancelAlarm(getActivity(), alarmId, niyamReminder.isRepeating(), niyamReminder.getNote());
        Toast.makeText(getActivity(), "Alarm Deleted!!", Toast.LENGTH_SHORT).show();
        // A down and up pair of back key events goes through the activity's normal back handling,
        // which leaves this screen.
        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Fetches the reminder off the UI thread. When it can't be loaded, the user is told and sent
     * back.
     */
    private void getAlarmData(final int alarmId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // niyamReminder is written here on the background thread and read in
                    // onPostExecute on the UI thread. A ParseException leaves it null, and
                    // onPostExecute then treats the reminder as not found.
                    niyamReminder = new ParseManager().getNiyamReminder(alarmId);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (niyamReminder == null) {
                    Toast.makeText(getActivity(), "Reminder not found !!", Toast.LENGTH_SHORT).show();
                    getParent().hardBackPress();
                    return;
                }
                updateEditView();
                YoYo.with(Techniques.Pulse)
                        .duration(400)
                        .playOn(btnSetReminder);
                YoYo.with(Techniques.Pulse)
                        .duration(400)
                        .playOn(btnDeleteReminder);
            }
        }.execute();
    }

    /**
     * Copies the loaded record into the form and rebuilds selectedDate from the stored start date,
     * so the hour and minute shown come from that Date. Re-enabling the buttons at the end ends
     * the lock set in onCreateView.
     */
    private void updateEditView() {
        btnSetReminder.setText("Update Reminder");
        isAlarmRepeating = niyamReminder.isRepeating();
        switchAlarmRepeating.setChecked(isAlarmRepeating);

        etxtReminderNote.setText(niyamReminder.getNote());

        selectedDate = Calendar.getInstance();
        selectedDate.setTime(niyamReminder.getStartDate());

        updateView();
        setButtonsEnabled(true);
    }

    private void setButtonsEnabled(boolean isEnabled) {
        // The delete button is included too; in add mode it is GONE, so enabling it there changes
        // nothing visible.
        for (Button button : new Button[]{btnSelectDate, btnSelectTime, btnSetReminder, btnDeleteReminder}) {
            button.setEnabled(isEnabled);
        }
    }

    private void setReminder(String alarmNote) {
        // Values below 1 cover both the -1 default and the 0 given by a missing argument.
        if (alarmId < 1) {
            addReminder(alarmNote);
        } else {
            editReminder(alarmNote);
        }
    }

    private void editReminder(String alarmNote) {
        // Form values are written onto the loaded record. Hour and minute are copied out of
        // selectedDate, so they match the start date's time.
        niyamReminder.setIsRepeating(switchAlarmRepeating.isChecked());
        niyamReminder.setStartDate(selectedDate.getTime());
        niyamReminder.setHour(selectedDate.get(Calendar.HOUR_OF_DAY));
        niyamReminder.setMinute(selectedDate.get(Calendar.MINUTE));
        niyamReminder.setNote(alarmNote);

        // The save runs on the UI thread. The existing alarm is then cancelled and set again under
        // the same alarmId; setAlarm receives only the id.
        new ParseManager().editNiyamReminder(niyamReminder);
        new TaskAlarm().cancelAlarm(getActivity(), alarmId);
        new TaskAlarm().setAlarm(getActivity(), alarmId);
        Toast.makeText(getActivity(), "Reminder Updated !!", Toast.LENGTH_SHORT).show();
    }

    /**
     * The request id is fetched in the background; if the fetch fails nothing is added and the
     * user is told. The record and alarm are then created on the UI thread with that same id, and
     * the form is reset for another entry. alarmId is left unchanged, so later saves also add.
     */
    private void addReminder(final String alarmNote) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // null is the failure signal that onPostExecute checks.
                Integer reqId = null;
                try {
                    reqId = new ParseManager().getReqIdForNewReminder();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return reqId;
            }

            @Override
            protected void onPostExecute(Integer reqId) {
                super.onPostExecute(reqId);
                if (reqId == null) {
                    Toast.makeText(getActivity(), "Reminder not set, please try again", Toast.LENGTH_SHORT).show();
                    return;
                }

                // reqId serves as both the record's id and the alarm's id, which pairs them so
                // later edit and delete can reach both through "AlarmId".
                niyamReminder = new ParseManager().addNiyamReminder(reqId,
                        selectedDate.getTime(),
                        selectedDate.get(Calendar.HOUR_OF_DAY),
                        selectedDate.get(Calendar.MINUTE),
                        alarmNote,
                        switchAlarmRepeating.isChecked());

                new TaskAlarm().setAlarm(getActivity(), reqId);
                Toast.makeText(getActivity(), "Reminder Set !!", Toast.LENGTH_SHORT).show();
                // Clears the note and resets the date to now, ready for the next entry.
                initializeView();
            }
        }.execute();
    }

    private void initializeView() {
        // Resets the switch to isAlarmRepeating, not to the user's last choice.
        switchAlarmRepeating.setChecked(isAlarmRepeating);
        // A fresh instance starts the pickers at the current date and time.
        selectedDate = Calendar.getInstance();
        etxtReminderNote.setText("");
        updateView();

        YoYo.with(Techniques.Pulse)
                .duration(400)
                .playOn(btnSetReminder);
    }

    private void updateView() {
        btnSelectDate.setText(dateFormatter.format(selectedDate.getTime()));

        int hour = selectedDate.get(Calendar.HOUR_OF_DAY);
        int minute = selectedDate.get(Calendar.MINUTE);

        //updating view
        btnSelectTime.setText((hour < 10 ? "0" + hour : hour) + ":" +
                (minute < 10 ? "0" + minute : minute));
    }

    private MainActivity getParent() {
        return (MainActivity) getActivity();
    }
}
