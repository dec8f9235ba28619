/*
 * Lists the months of the current audio category and, when one is tapped, stores its id in
 * MainActivity and opens the music list. The month list is reused from MainActivity when it
 * already holds one; otherwise it is fetched in the background. When no months exist, the music
 * list opens directly with a null month id.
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

import com.talleria.bapsnityagaan.MainActivity;
import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.adpter.OnlineMusicMonthCategoryAdapter;
import com.talleria.bapsnityagaan.global.Global;
import com.talleria.bapsnityagaan.objects.AudioCategory;
import com.talleria.bapsnityagaan.objects.MonthMaster;
import com.talleria.bapsnityagaan.parse.ParseManager;
import com.parse.ParseException;

import java.util.List;

public class OnlineMusicMonthCategory extends Fragment {

    public static final String TAG = OnlineMusicMonthCategory.class.getSimpleName();

    private ListView listMusicCategory;
    private TextView textUpdate;
    private RelativeLayout relativeLoading;

    private OnlineMusicMonthCategoryAdapter musicCategoryAdapter;
    /**
     * The months shown. Tap positions index this list directly, because it has no header or footer
     * rows.
     */
    private List<MonthMaster> monthMasterList;
    /**
     * parentCategory stays null when MainActivity holds no category, and null is then passed to
     * the fetch.
     */
    private String parentCategory = null,parentCategoryName;

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                 Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_music_category, container, false);

        listMusicCategory = (ListView) mView.findViewById(R.id.list_music_category);
        relativeLoading = (RelativeLayout) mView.findViewById(R.id.relativeLoading);
        textUpdate = (TextView) mView.findViewById(R.id.textUpdate);

        listMusicCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openMusicListForSelectedItem(position);
            }
        });

        AudioCategory audioCategory = getParent().getParentCategoryId();
        if(audioCategory != null){
            parentCategory = audioCategory.getObjectId();
            parentCategoryName = audioCategory.getCategoryName();
            getParent().setTitle(parentCategoryName);
        }
        monthMasterList = getParent().getMonthMasterList();
        // Null in MainActivity means the months were never loaded. A list held there, even an
        // empty one, is used without a fetch.
        if(monthMasterList == null)
            getMonthData();
        else updateMonthListView(monthMasterList);
        return mView;
    }

    private void openMusicListForSelectedItem(int position) {
        // The stored month id is read by the music list when it fetches its pages.
        String monthId = monthMasterList.get(position).getObjectId();
        getParent().setMonthId(monthId);
        getParent().openMusicListFragment();
    }

    void getMonthData() {
        new AsyncTask<Void, Void, List<MonthMaster>>() {

            @Override protected void onPreExecute() {
                super.onPreExecute();
                relativeLoading.setVisibility(View.VISIBLE);
            }

            @Override protected List<MonthMaster> doInBackground(Void... voids) {
                try {
                    // The last argument of the fetch is true when Global reports no connection.
                    boolean isNetworkAvailable = Global.isNetworkConnected(getActivity());
                    monthMasterList = new ParseManager().getMonthCategory(parentCategory,!isNetworkAvailable);
                    return monthMasterList;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Only ParseException is caught. A null result makes updateMonthListView skip
                // straight to the music list.
                return null;
            }

            @Override protected void onPostExecute(List<MonthMaster> monthMasters) {
                super.onPostExecute(monthMasters);
                try {
                    relativeLoading.setVisibility(View.GONE);
                    updateMonthListView(monthMasters);
                } catch (Exception e) {
                    // Even if drawing fails, the loading layout is still hidden.
                    relativeLoading.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    private void updateMonthListView(List<MonthMaster> monthMasters) {
        // A null or empty month list skips the month step. The month id is cleared first, so an
        // earlier month id is not passed on.
        if(monthMasters != null && monthMasters.size() > 0) {
            musicCategoryAdapter =
                    new OnlineMusicMonthCategoryAdapter(monthMasters, getActivity());
            listMusicCategory.setAdapter(musicCategoryAdapter);
        }else {
            getParent().setMonthId(null);
            getParent().openMusicListFragment();
        }
    }

    private MainActivity getParent(){
        return (MainActivity) getActivity();
    }

}
