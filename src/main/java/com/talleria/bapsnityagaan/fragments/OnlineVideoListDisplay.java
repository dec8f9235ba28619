/*
 * Shows online videos as a paged list and opens a streaming player when a row is tapped.
 * onCreateView fetches the current page, and onNeedMoreData, passed to each adapter as its
 * listener, raises currentViewPage and starts the next fetch. Each page is appended to
 * onlineMusicData on the UI thread, the adapter is rebuilt over all items with the scroll position
 * kept, and a background task then starts YouTube extraction for every YouTube item that has no
 * stream path yet. A successful extraction fills in that item's stream path and thumbnail, and a
 * tap uses that path in place of the stored online path.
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
import com.talleria.bapsnityagaan.adpter.OnlineVideoAdapter;
import com.talleria.bapsnityagaan.global.Global;
import com.talleria.bapsnityagaan.interfaces.NeedMoreDataListener;
import com.talleria.bapsnityagaan.objects.OnlineMusicData;
import com.talleria.bapsnityagaan.parse.ParseManager;
import com.talleria.bapsnityagaan.youtubeExtractor.YouTubeExtractor;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

public class OnlineVideoListDisplay extends Fragment implements NeedMoreDataListener {

    public static final String TAG = OnlineVideoListDisplay.class.getSimpleName();

    private View footerView;
    private TextView textUpdate;
    private RelativeLayout relativeLoading;
    private ListView listMusicView;

    /**
     * Every item loaded so far, in page order. Both the adapter and the extraction task walk this
     * list.
     */
    private List<OnlineMusicData> onlineMusicData = new ArrayList<>();

    /**
     * Replaced on each non-null page. Extraction callbacks notify whichever adapter is current
     * when they arrive.
     */
    private OnlineVideoAdapter musicList;

    /**
     * Zero-based index of the last page requested. The fetch passes currentViewPage * 10 and 10.
     */
    private int currentViewPage = 0;

    /**
     * Set false once a page comes back empty, after which onNeedMoreData ignores calls.
     */
    private boolean isDataAvailable = true;

    /**
     * True from the start of a page fetch until its result is shown, so only one page loads at a
     * time.
     */
    private boolean isLoading = false;

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                 Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_music_list_display, container, false);

        listMusicView = (ListView) mView.findViewById(R.id.list_music_view);
        relativeLoading = (RelativeLayout) mView.findViewById(R.id.relativeLoading);
        textUpdate = (TextView) mView.findViewById(R.id.textUpdate);

        footerView = ( (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) )
                .inflate(R.layout.list_row_load_more, null, false);

        listMusicView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);

        getOnlineMusicData();

        listMusicView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The loading footer sits after the last video and opens nothing.
                if (position < onlineMusicData.size())
                    openMusicPlayerForSelectedItem(position);
            }
        });

        getParent().setTitle("Videos");
        return mView;
    }

    /**
     * A YouTube item plays its extracted stream once extraction has filled it in, and otherwise
     * its stored online path. Every other item also uses the stored online path, and the YouTube
     * flag is passed along in each case.
     */
    private void openMusicPlayerForSelectedItem(int position) {
        if(onlineMusicData.get(position).getIsYoutubeVideo()){
            if(onlineMusicData.get(position).getActualYoutubeStreamPath() != null){
                getParent().openBapsStreamerPlayer(onlineMusicData.get(position).getActualYoutubeStreamPath().toString(), onlineMusicData.get(position).getIsYoutubeVideo());
            }else getParent().openBapsStreamerPlayer(onlineMusicData.get(position).getMusicOnlinePath(), onlineMusicData.get(position).getIsYoutubeVideo());
        }else getParent().openBapsStreamerPlayer(onlineMusicData.get(position).getMusicOnlinePath(), onlineMusicData.get(position).getIsYoutubeVideo());
    }

    void getOnlineMusicData() {
        isLoading = true;
        new AsyncTask<Void, Void, List<OnlineMusicData>>() {

            @Override protected void onPreExecute() {
                super.onPreExecute();
                // Only the first page shows the full loading layout. Later pages rely on the
                // footer that onNeedMoreData shows.
                if (currentViewPage == 0) {
                    relativeLoading.setVisibility(View.VISIBLE);
                }
            }

            @Override protected List<OnlineMusicData> doInBackground(Void... voids) {
                try {
                    boolean isNetworkAvailable = Global.isNetworkConnected(getActivity());
                    ParseManager manager = new ParseManager();
                    // For example, page 2 passes 20 and 10. The last argument is true when Global
                    // reports no connection.
                    return manager.getAllOnlineVideoData(currentViewPage * 10,
                            10, !isNetworkAvailable);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Only ParseException is caught. After it, onPostExecute hides the loading
                // layout and the footer.
                return null;
            }

            @Override protected void onPostExecute(List<OnlineMusicData> onlineMusicDatas) {
                super.onPostExecute(onlineMusicDatas);
                isLoading = false;
                try {
                    relativeLoading.setVisibility(View.GONE);
                    if (onlineMusicDatas != null) {
                        // The page is appended on the UI thread, and the new adapter covers every
                        // loaded item.
                        onlineMusicData.addAll(onlineMusicDatas);
                        if (onlineMusicDatas.size() == 0) {
                            isDataAvailable = false;
                        }

                        // The first visible row and its offset from the top padding are saved so
                        // the rebuilt adapter keeps the scroll place. For example, row 8 drawn 15
                        // px above the padding is restored with setSelectionFromTop(8, -15).
                        int index = listMusicView.getFirstVisiblePosition();
                        View v = listMusicView.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop() - listMusicView.getPaddingTop();

                        musicList = new OnlineVideoAdapter(onlineMusicData, getActivity(),OnlineVideoListDisplay.this);
                        listMusicView.setAdapter(musicList);
                        listMusicView.setSelectionFromTop(index, top);

                        footerView.setVisibility(View.GONE);
                        // Runs after every page over the whole list. Items that already have a
                        // stream path are skipped.
                        fetchYoutubeUrlsAndThumbnail();
                    } else if (currentViewPage > 0) {
                        // A failed later page is asked for again when the last row is next bound.
                        currentViewPage--;
                        footerView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Walks onlineMusicData on a background thread and starts one YouTubeExtractor for each
     * YouTube item that lacks a stream path, using its online path as input. Success stores the
     * stream URI and medium thumbnail on that item and redraws the list. A failure leaves the item
     * as it was, so it falls back to its online path and is tried again after the next page.
     */
    void fetchYoutubeUrlsAndThumbnail(){
        new AsyncTask<Void,Void,Void>(){

            @Override protected Void doInBackground(Void... voids) {
                for(final OnlineMusicData musicData : onlineMusicData){
                    if(musicData.getIsYoutubeVideo() && musicData.getActualYoutubeStreamPath() == null){
                        // musicData is final so the listener below can update the item it was
                        // started for.
                        YouTubeExtractor youTubeExtractor = new YouTubeExtractor(musicData.getMusicOnlinePath());
                        youTubeExtractor.startExtracting(new YouTubeExtractor.YouTubeExtractorListener() {
                            @Override public void onSuccess(YouTubeExtractor.YouTubeExtractorResult result) {
                                try{
                                    Log.e(TAG,result.getVideoUri().toString());
                                    musicData.setActualYoutubeStreamPath(result.getVideoUri());
                                    musicData.setYoutubeStreamMediumThumbnail(result.getMediumThumbUri());
                                    musicList.notifyDataSetChanged();
                                }catch (Exception e1){
                                    e1.printStackTrace();
                                }
                            }

                            // Failure leaves the stream path null, so a tap plays the stored
                            // online path.
                            @Override public void onFailure(Error error) {

                            }
                        });

                    }
                }

                return null;
            }
        }.execute();

    }

    /**
     * Casts the host activity. getActivity returns null while the fragment is detached.
     */
    private MainActivity getParent(){
        return (MainActivity) getActivity();
    }

    /**
     * Ignored while detached, while a page is loading or after an empty page. The page index is
     * raised before the fetch, and the footer stays visible until the page arrives.
     */
    @Override public void onNeedMoreData() {
        if (isAdded() && isDataAvailable && !isLoading) {
            currentViewPage++;
            getOnlineMusicData();
            // The footer stays visible until onPostExecute hides it, whether the page succeeds or
            // fails.
            footerView.setVisibility(View.VISIBLE);
        }
    }
}
