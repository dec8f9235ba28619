/*
 * Shows the audio of one category and month as a paged list and opens the player when a row is
 * tapped. onCreateView reads the category from MainActivity and fetches page 0. Each later page
 * comes through onNeedMoreData, which is passed to every adapter as its listener; it raises
 * currentViewPage and starts another fetch. Each page is appended to onlineAudioList on the UI
 * thread, the adapter is rebuilt over the whole list with the scroll position kept, and a second
 * background task then marks which items of that page are stored offline. Cache callbacks also
 * mark a matching item offline, and isLoading and isDataAvailable decide when paging may continue.
 */
package com.talleria.bapsnityagaan.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talleria.bapsnityagaan.MainActivity;
import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.adpter.OnlineMusicAdapter;
import com.talleria.bapsnityagaan.global.Global;
import com.talleria.bapsnityagaan.interfaces.NeedMoreDataListener;
import com.talleria.bapsnityagaan.objects.AudioCategory;
import com.talleria.bapsnityagaan.objects.OfflineAudio;
import com.talleria.bapsnityagaan.objects.OnlineAudio;
import com.talleria.bapsnityagaan.parse.ParseManager;
import com.danikula.videocache.CacheListener;
import com.parse.ParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OnlineMusicList extends Fragment implements NeedMoreDataListener, CacheListener {

    public static final String TAG = OnlineMusicList.class.getSimpleName();

    private View footerView;
    private TextView textUpdate;
    private RelativeLayout relativeLoading;
    private ListView listMusicView;

    /**
     * Every audio loaded so far, in page order. The adapter draws from it, and a tap hands the
     * whole list to MainActivity together with the tapped index.
     */
    private List<OnlineAudio> onlineAudioList = new ArrayList<OnlineAudio>();

    /**
     * Replaced by a new adapter after each page that leaves the list non-empty. It stays null
     * until then, which updateViewForCacheAvailable checks before notifying.
     */
    private OnlineMusicAdapter onlineMusicAdapter;

    /**
     * Zero-based index of the last page requested. The fetch passes currentViewPage * 10 and 10.
     */
    private int currentViewPage = 0;

    /**
     * Set false once a page comes back empty, after which onNeedMoreData ignores calls until
     * onCreateView resets it.
     */
    private boolean isDataAvailable = true;

    /**
     * True from the start of a page fetch until its result is shown, so only one page loads at a
     * time.
     */
    private boolean isLoading = false;
    /**
     * parentCategory is passed to every fetch and is cleared from the list only when it is
     * non-null. parentCategoryName only sets the title.
     */
    private String parentCategory = null, parentCategoryName;


    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                 Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_music_list_display, container, false);

        listMusicView = (ListView) mView.findViewById(R.id.list_music_view);
        relativeLoading = (RelativeLayout) mView.findViewById(R.id.relativeLoading);
        textUpdate = (TextView) mView.findViewById(R.id.textUpdate);

        // The footer is inflated without a parent and stays hidden until onNeedMoreData starts a
        // later page.
        footerView = ( (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) )
                .inflate(R.layout.list_row_load_more, null, false);

        listMusicView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);

        // While the adapter is missing or has no rows, the loading layout is shown in place of the
        // list.
        listMusicView.setEmptyView(relativeLoading);

        // The title is "Audio" unless MainActivity holds a category, in which case the category
        // name replaces it.
        getParent().setTitle("Audio");
        AudioCategory audioCategory = getParent().getParentCategoryId();
        if (audioCategory != null) {
            parentCategory = audioCategory.getObjectId();
            parentCategoryName = audioCategory.getCategoryName();
            getParent().setTitle(parentCategoryName);
        } else {
            // Without a category object, the id comes from getNotifiedParentCategoryId and the
            // title stays "Audio".
            parentCategory = getParent().getNotifiedParentCategoryId();
        }

        // Back from the player re-creates this view on the same instance, so the list starts
        // again from its first page, which replaces the rows loaded before.
        currentViewPage = 0;
        isDataAvailable = true;
        getAllOnlineMusicData();

        listMusicView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The loading footer sits after the last audio and opens nothing.
                if (position < onlineAudioList.size())
                    openMusicPlayerForSelectedItem(position);
            }
        });

        return mView;
    }


    /**
     * The list and the index go to MainActivity before the player opens, so the index refers to
     * the same list that the rows show.
     */
    private void openMusicPlayerForSelectedItem(int position) {
        getParent().setAllMusicPathForOnlineMusic(onlineAudioList);
        getParent().currentPlayingMusic = position;
        getParent().openPlayerFragment(false, new Bundle());
    }


    /**
     * Fetches page currentViewPage and appends it to onlineAudioList on the UI thread.
     */
    void getAllOnlineMusicData() {
        // Set before the task starts, so onNeedMoreData ignores calls until onPostExecute clears
        // the flag.
        isLoading = true;
        new AsyncTask<Void, Void, List<OnlineAudio>>() {

            @Override protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override protected List<OnlineAudio> doInBackground(Void... voids) {
                try {
                    // The last argument of the fetch is true when Global reports no connection.
                    boolean isNetworkAvailable = Global.isNetworkConnected(getActivity());
                    ParseManager manager = new ParseManager();
                    // For example, page 3 passes 30 and 10. getParent is called on the background
                    // thread here.
                    return manager.getAllOnlineMusicData(parentCategory, getParent().getMonthId(),
                            currentViewPage * 10, 10,
                            !isNetworkAvailable);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On any failure this returns null. onPostExecute still runs and redraws from
                // whatever the list holds.
                return null;
            }

            @Override
            protected void onPostExecute(List<OnlineAudio> onlineAudios) {
                super.onPostExecute(onlineAudios);
                isLoading = false;

                try {
                    if (onlineAudios != null) {
                        // Only page 0 with a non-null category clears the list. Without a
                        // category, page 0 is appended to whatever the list already held.
                        if (currentViewPage == 0) { //fresh/new start
                            if (parentCategory != null) {
                                onlineAudioList.clear();
                            }
                        }

                        onlineAudioList.addAll(onlineAudios);
                        // An empty page ends paging, but it still falls through to the redraw
                        // below.
                        if (onlineAudios.size() == 0) {
                            isDataAvailable = false;
                        }
                    } else if (currentViewPage > 0) {
                        // A failed later page keeps the rows shown and is asked for again when
                        // the last row is next bound.
                        currentViewPage--;
                        footerView.setVisibility(View.GONE);
                        return;
                    }

                    // This is reached after any non-null page or after a failed page 0. If the
                    // list is still empty, the "Coming soon" text is shown instead of rows.
                    if (onlineAudioList != null && onlineAudioList.size() > 0) {

                        // The first visible row and its offset from the top padding are saved so
                        // the rebuilt adapter keeps the scroll place. For example, row 12 drawn 30
                        // px above the padding is restored with setSelectionFromTop(12, -30).
                        int index = listMusicView.getFirstVisiblePosition();
                        View v = listMusicView.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop() - listMusicView.getPaddingTop();

                        onlineMusicAdapter =
                                new OnlineMusicAdapter(onlineAudioList, getActivity(),
                                        OnlineMusicList.this);
                        listMusicView.setAdapter(onlineMusicAdapter);
                        listMusicView.setSelectionFromTop(index, top);

                        footerView.setVisibility(View.GONE);
                    } else {
                        textUpdate.setText("Coming soon !!!");
                    }

                    // Offline state is checked only for the rows of this page. With null, the task
                    // just refreshes the adapter.
                    updateViewForCacheAvailable(onlineAudios);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * On a background thread, asks ParseManager for the offline record of each given audio and
     * sets its offline flag, which is false when no record is found. On the UI thread it then
     * notifies the adapter so the rows redraw.
     */
    private void updateViewForCacheAvailable(final List<OnlineAudio> onlineAudios) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    ParseManager parseManager = new ParseManager();
                    if (onlineAudios != null) {
                        for (OnlineAudio onlineAudio : onlineAudios) {
                            // Each lookup has its own try, so a failing lookup skips only that
                            // audio.
                            try {
                                OfflineAudio offlineAudio;
                                offlineAudio =
                                        parseManager.getOfflineAudioData(onlineAudio.getObjectId());
                                onlineAudio.setIsOffline((offlineAudio != null) ?
                                        offlineAudio.isOfflineAvailable() :
                                        false);
                                Log.e(TAG, onlineAudio.getAudioName()+"--"+onlineAudio.isOfflineAvailable());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                }

                return null;
            }

            @Override protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    if (onlineMusicAdapter != null) {
                        onlineMusicAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }


    /**
     * Casts the host activity. getActivity returns null while the fragment is detached.
     */
    private MainActivity getParent() {
        return (MainActivity) getActivity();
    }


    /**
     * Called for the next page. It is ignored while the fragment is detached, while a page is
     * loading or after an empty page. The page index is raised before the fetch so the offset
     * moves forward.
     */
    @Override public void onNeedMoreData() {
        if (isAdded() && isDataAvailable && !isLoading) {
            currentViewPage++;
            getAllOnlineMusicData();
            // The footer becomes visible only after the fetch has started, and onPostExecute hides
            // it again.
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the first audio whose path equals the cached URL as offline and redraws the list. It
     * does this on every callback, whatever percentsAvailable is.
     */
    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        Log.e("Caching Avail", String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, file, url));

        try{

            for(OnlineAudio onlineAudio : onlineAudioList)
                if(onlineAudio.getAudioPath().equals(url)){
                    onlineAudio.setIsOffline(true);
                    onlineMusicAdapter.notifyDataSetChanged();
                    break;
                }

        }catch (Exception e1){
            e1.printStackTrace();
        }

    }
}
