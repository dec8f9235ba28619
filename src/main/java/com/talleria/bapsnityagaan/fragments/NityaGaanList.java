/*
 * Builds a fixed list of four bundled audio tracks in the hosting MainActivity's shared
 * musicDataList and shows it through a MusicList adapter, which reports item, play/pause and alarm
 * clicks back through the MusicListListner callbacks. An item click copies every track's name and
 * thumbnail into the activity's player list, records the clicked position as currentPlayingMusic
 * and opens the player. The play/pause callback starts or pauses playback through the activity and
 * keeps at most one track flagged as playing. All list and playback state lives in the activity,
 * so every method needs the fragment to be attached to a MainActivity.
 */
package com.talleria.bapsnityagaan.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talleria.bapsnityagaan.MainActivity;
import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.adpter.MusicList;
import com.talleria.bapsnityagaan.interfaces.MusicListListner;
import com.talleria.bapsnityagaan.objects.MusicData;
import com.talleria.bapsnityagaan.objects.MusicPlayerData;

/**
 * Fragment to list Nitya Gaan
 * @see Fragment
 */
public class NityaGaanList extends Fragment implements View.OnClickListener,MusicListListner{

    public static final String TAG = NityaGaanList.class.getSimpleName();
    private ListView listMusicView;
    private RelativeLayout relativeLoading;
    private TextView textUpdate;
    /**
     * The adapter is kept so that the play/pause handler can call notifyDataSetChanged after
     * changing isPlaying flags.
     */
    private MusicList musicList;

    /**
     * Method to load fragment
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return Contains ListView of Nitya gaan
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_music_list_display, container, false);
        listMusicView = (ListView) mView.findViewById(R.id.list_music_view);
        relativeLoading = (RelativeLayout) mView.findViewById(R.id.relativeLoading);
        textUpdate = (TextView) mView.findViewById(R.id.textUpdate);
        // The loading overlay is shown and then hidden again at the end of
        // initializeMusicDataList, which runs synchronously, so it is already gone when the view
        // is returned.
        relativeLoading.setVisibility(View.VISIBLE);
        initializeMusicDataList();
        return mView;
    }

    /**
     * Method to initiate music list
     */
    private void initializeMusicDataList(){
        getParent().setTitle("Nitya Gaan");
        // The list is cleared before the four adds so that a recreated view does not append
        // duplicates; because the list belongs to the activity, whatever it held before is dropped
        // here.
        getParent().musicDataList.clear();
        // List order follows the order of the add calls. Positions passed to the click callbacks
        // index into this order.
        MusicData musicDataAarti = new MusicData();
        musicDataAarti.setIsPlaying(false);
        musicDataAarti.setMusicName("BAPS Aarti And Ashtak");
        musicDataAarti.setMusicThumbnailPath(R.mipmap.aarti);
        musicDataAarti.setMusicResPath(R.raw.baps_arti);
        getParent().musicDataList.add(musicDataAarti);

        MusicData musicDataChesta = new MusicData();
        musicDataChesta.setIsPlaying(false);
        musicDataChesta.setMusicName("BAPS Chesta");
        musicDataChesta.setMusicThumbnailPath(R.mipmap.chesta);
        musicDataChesta.setMusicResPath(R.raw.cheshta);
        getParent().musicDataList.add(musicDataChesta);


        MusicData musicDataJanmangalnamavali = new MusicData();
        musicDataJanmangalnamavali.setIsPlaying(false);
        musicDataJanmangalnamavali.setMusicName("BAPS Janmangalnamavali");
        musicDataJanmangalnamavali.setMusicThumbnailPath(R.mipmap.janmangalnamavali);
        musicDataJanmangalnamavali.setMusicResPath(R.raw.janmangalnamavali);
        getParent().musicDataList.add(musicDataJanmangalnamavali);

        MusicData musicDataThal = new MusicData();
        musicDataThal.setIsPlaying(false);
        musicDataThal.setMusicName("BAPS Thal");
        musicDataThal.setMusicThumbnailPath(R.mipmap.thal);
        musicDataThal.setMusicResPath(R.raw.thal);
        getParent().musicDataList.add(musicDataThal);

        // The adapter is given the activity's list itself, so flag changes made through
        // getParent().musicDataList appear once the adapter is notified.
        musicList = new MusicList(getParent().musicDataList,getActivity(),this);
        listMusicView.setAdapter(musicList);
        relativeLoading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        // Only the next-track button id is acted on; every other id falls through to the empty
        // default.
        switch (v.getId()){
            case R.id.btn_music_player_next:
                getParent().playNextMusic();
                break;
            default:
                break;
        }
    }

    /**
     * Method to select particular music from list
     * @param position
     */
    @Override
    public void onIteamClickListner(int position) {
        // The player list is cleared and rebuilt on every click, one MusicPlayerData per MusicData
        // in the same order. For example, clicking "BAPS Thal" passes position 3, and
        // currentPlayingMusic 3 then names the fourth player entry.
        getParent().setAllMusicPathForNityaGaan();
        getParent().allMusicDataForPlayer.clear();
        for(MusicData musicData : getParent().musicDataList){
            getParent().allMusicDataForPlayer.add(new MusicPlayerData(musicData.getMusicName(),musicData.getMusicThumbnailPath()));
        }
        getParent().currentPlayingMusic = position;
        getParent().openPlayerFragment(false, new Bundle());
    }

    /**
     * Method to handle user interaction on play or pause button
     * @param position
     */
    @Override
    public void onPlayPauseClickListner(int position) {
      // A track already flagged as playing is paused and unflagged; any other track is played
      // instead.
      if(getParent().musicDataList.get(position).isPlaying()){
          getParent().pauseMusic();
          getParent().musicDataList.get(position).setIsPlaying(false);
          musicList.notifyDataSetChanged();
      }else{
          // Every flag is cleared before the selected one is set. Switching from Aarti (0) to Thal
          // (3) therefore leaves only index 3 true.
          getParent().playMusic(position);
          resetAllMusicData();
          getParent().musicDataList.get(position).setIsPlaying(true);
          musicList.notifyDataSetChanged();
      }
    }

    private void resetAllMusicData(){
        for(MusicData musicData : getParent().musicDataList){
            musicData.setIsPlaying(false);
        }
    }
    @Override
    public void onAlarmClickListner(int position) {

    }

    /**
     * Method to get MainActivity instance
     * @return
     */
    private MainActivity getParent() {
        // The cast throws ClassCastException if the host is not a MainActivity, and getActivity
        // returns null while the fragment is detached.
        return ((MainActivity) getActivity());
    }

}
