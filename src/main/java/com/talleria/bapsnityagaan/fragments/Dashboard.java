/*
 * Builds the home menu: it inflates five buttons and routes all their clicks through a single
 * onClick switch on the view id. Each choice is handed to an open method of the hosting
 * MainActivity, so the fragment keeps no navigation state of its own.
 */
package com.talleria.bapsnityagaan.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talleria.bapsnityagaan.MainActivity;
import com.talleria.bapsnityagaan.R;

/**
 * Home screen: one button per main feature.
 */
public class Dashboard extends Fragment implements View.OnClickListener {

    public static final String TAG = Dashboard.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View mView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        Button btnNityaGaan = (Button) mView.findViewById(R.id.btn_dashboard_nitya_gaan);
        Button btnNityaNiyams = (Button) mView.findViewById(R.id.btn_dashboard_nitya_niyams);
        Button btnNityaGaanList = (Button) mView.findViewById(R.id.btn_dashboard_nitya_gaan_list);
        Button btnNityaPrerna = (Button) mView.findViewById(R.id.btn_dashboard_nitya_prerna);
        Button btnNiyamReminder = (Button) mView.findViewById(R.id.btn_dashboard_niyam_reminder);

        btnNityaGaan.setOnClickListener(this);
        btnNityaNiyams.setOnClickListener(this);
        btnNityaGaanList.setOnClickListener(this);
        btnNityaPrerna.setOnClickListener(this);
        btnNiyamReminder.setOnClickListener(this);

        // The title is set each time the view is created, so returning to the dashboard restores
        // it after another screen has changed it.
        getParent().setTitle("Nitya Satsang");
        return mView;
    }

    /**
     * Every button opens its screen as a fresh start from the dashboard.
     */
    @Override
    public void onClick(View v) {
        // A view id not covered by this switch does nothing. Only the five buttons wired above
        // reach it.
        switch (v.getId()) {
            case R.id.btn_dashboard_nitya_gaan:
                // Audio categories under the root "Parent", with the Nitya Gaan entry.
                getParent().openAudioCategoryFragment(true, true, false);
                break;
            case R.id.btn_dashboard_nitya_niyams:
                // Audio categories under the root "Niyam", with the Niyam Reminder entry.
                getParent().openAudioCategoryFragment(true, false, true);
                break;
            case R.id.btn_dashboard_nitya_gaan_list:
                getParent().openNityaGaanListFragment(true);
                break;
            case R.id.btn_dashboard_nitya_prerna:
                getParent().openNityaPrernaFragment(true);
                break;
            case R.id.btn_dashboard_niyam_reminder:
                getParent().openNiyamReminderFragment(true);
                break;
        }
    }

    private MainActivity getParent() {
        // The cast is unchecked, so the fragment must be attached to a MainActivity. Otherwise the
        // cast fails or the result is null.
        return (MainActivity) getActivity();
    }
}
