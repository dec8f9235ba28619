/*
 * Shows Nitya Prerna entries that ParseManager fetches on a background AsyncTask, but only when
 * Global.isNetworkConnected reports a connection. Offline, it writes a notice into the status text
 * and shows a toast instead of fetching. The fetched list is kept in a field. On an item click
 * that list goes to the activity through setAllMusicPathForNityaPrerna, the clicked position
 * becomes currentPlayingMusic, and the player fragment opens.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talleria.bapsnityagaan.MainActivity;
import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.adpter.NityaPrernaAdapter;
import com.talleria.bapsnityagaan.global.Global;
import com.talleria.bapsnityagaan.objects.NityaPrerna;
import com.talleria.bapsnityagaan.parse.ParseManager;
import com.parse.ParseException;

import java.util.List;

/**
 * Fragment to list Nitya Prerna
 */
public class NityaPrarna extends Fragment {

    public static final String TAG = NityaPrarna.class.getSimpleName();
    private ListView listMusicView;
    private RelativeLayout relativeLoading;
    private TextView textUpdate;


    private NityaPrernaAdapter musicList;
    /**
     * This field is assigned on the background thread in doInBackground and read on the UI thread
     * when an item is clicked.
     */
    private List<NityaPrerna> nityaPrarnaList;

    /**
     * Method to load fragment
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return Contains ListView of Nitya Prerna
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_music_list_display, container, false);
        listMusicView = (ListView) mView.findViewById(R.id.list_music_view);
        relativeLoading = (RelativeLayout) mView.findViewById(R.id.relativeLoading);
        textUpdate = (TextView) mView.findViewById(R.id.textUpdate);
        // The overlay is hidden only in onPostExecute of the fetch, so the offline branch does not
        // hide it.
        relativeLoading.setVisibility(View.VISIBLE);
        if(Global.isNetworkConnected(getActivity()))
            getAllNityaPrernaData();
        else{
            textUpdate.setText(getString(R.string.internet_not_available));
            Toast.makeText(getActivity(), "Only NityaGaan is available in offline mode", Toast.LENGTH_SHORT).show();
        }
        // The click listener is attached whether or not a fetch was started.
        listMusicView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMusicPlayerForSelectedItem(position);

            }
        });
        getParent().setTitle("Nitya Prerna");
        return mView;
    }

    /**
     * Method to open music player fragment
     * @param position
     */
    private void openMusicPlayerForSelectedItem(int position){
        // The activity receives the whole fetched list, and the clicked position indexes into it.
        getParent().setAllMusicPathForNityaPrerna(nityaPrarnaList);
        getParent().currentPlayingMusic = position;
        getParent().openPlayerFragment(false, new Bundle());
    }

    /**
     * Method to get Nitya Prerna music data
     */
    void getAllNityaPrernaData() {
        new AsyncTask<Void, Void, List<NityaPrerna>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected List<NityaPrerna> doInBackground(Void... params) {

                try {
                    // The result is both stored in the field and returned, so onPostExecute and
                    // the click handler see the same list object.
                    nityaPrarnaList = new ParseManager().getAllNityaPrernaData();
                    return nityaPrarnaList;

                } catch (ParseException e) {
                    e.printStackTrace();

                }
                // When the fetch throws ParseException, null is returned, and onPostExecute then
                // hides the overlay without setting an adapter.
                return null;
            }

            @Override
            protected void onPostExecute(List<NityaPrerna> nityaPrernaList) {
                super.onPostExecute(nityaPrernaList);
                // Any exception raised while updating the views is printed and swallowed.
                try {
                    relativeLoading.setVisibility(View.GONE);
                    if (nityaPrernaList != null) {
                        musicList = new NityaPrernaAdapter(nityaPrernaList, getActivity());
                        listMusicView.setAdapter(musicList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Method to get MainActivity instance
     * @return
     */
    private MainActivity getParent(){
        return ((MainActivity)getActivity());
    }
}
