/*
 * Lists stored Niyam reminders, which ParseManager loads on a background AsyncTask when the view
 * is created. The add button opens the reminder editor through the activity with -1 and false.
 * Clicking a row opens the same editor with that row's alarm id and true. After loading, the
 * adapter is set and the add button plays a short pulse animation.
 */
package com.talleria.bapsnityagaan.fragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.talleria.bapsnityagaan.MainActivity;
import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.adpter.NiyamReminderList;
import com.talleria.bapsnityagaan.objects.NiyamReminder;
import com.talleria.bapsnityagaan.parse.ParseManager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.parse.ParseException;

import java.util.List;

/**
 * Fragment to manage Niyam Reminder
 */
public class NiyamReminderFragment extends Fragment {

    public static final String TAG = NiyamReminderFragment.class.getSimpleName();
    private ListView listReminder;
    private Button btnAddNewReminder;
    /**
     * The list is replaced on each load, and the adapter is built from this same list, so list
     * positions map directly onto it.
     */
    private List<NiyamReminder> niyamReminderList;
    private NiyamReminderList niyamReminderAdapter;

    /**
     * Method to load fragment
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return UI for adding and maintaining Niyam reminders
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_niyam_reminder,container,false);
        listReminder = (ListView) view.findViewById(R.id.list_reminder_view);
        btnAddNewReminder = (Button) view.findViewById(R.id.btn_add_reminder);
        // The add path passes -1 with false, whereas the row path passes a stored reminder's alarm
        // id with true.
        btnAddNewReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //add new reminder
                getParent().openManageNiyamReminderFragment(-1,false);
            }
        });
        listReminder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position reported by the ListView indexes niyamReminderList directly,
                // because the adapter was built from that list.
                getParent().openManageNiyamReminderFragment(niyamReminderList.get(position).getAlarmId(),true);
            }
        });
        getAllStoredReminders();
        getParent().setTitle("Niyam Reminder");
        return view;
    }

    /**
     * Method to get List of Stored Niyam Reminders
     */
    private void getAllStoredReminders(){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // If ParseException is thrown, the field keeps its previous value, which is
                    // null on the first load, and the adapter is still built with it.
                    niyamReminderList = new ParseManager().getAllNiyamReminders();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the UI thread, so the adapter is set here rather than in
                // doInBackground.
                niyamReminderAdapter =  new NiyamReminderList(niyamReminderList,getActivity());
                listReminder.setAdapter(niyamReminderAdapter);
                // A 400 ms pulse is played on the add button after each load.
                YoYo.with(Techniques.Pulse)
                        .duration(400)
                        .playOn(btnAddNewReminder);
            }

        }.execute();
    }

    /**
     * Method to get MainActivity instance
     * @return
     */
    private MainActivity getParent() {
        return ((MainActivity)getActivity());
    }

}
