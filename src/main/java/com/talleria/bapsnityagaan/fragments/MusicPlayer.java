/*
 * Full-screen player screen that shows playback state kept in MainActivity (track list, current
 * index, preparing flag, progress) and forwards play, pause, next, previous and seek to it.
 * onCreateView binds the views and fills the track details with updateMusicPlayer.
 * initializeMusicPlayer then either starts playback or, when opened from the bottom player, takes
 * on the activity's current state. Two local broadcasts drive the screen: "PrepareComplete" shows
 * the controls that hideController hid during preparation, and "AvailableOffline" shows the
 * offline label. A Timer polls the activity every 100 ms for seek bar and time updates, and
 * onDestroyView stops it and unregisters both receivers.
 */
package com.talleria.bapsnityagaan.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talleria.bapsnityagaan.MainActivity;
import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.objects.OnlineAudio;
import com.talleria.bapsnityagaan.parse.ParseManager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.parse.ParseException;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayer extends Fragment implements View.OnClickListener {

    private ImageButton btnPlayPause;
    private ImageButton btnNext;
    private ImageButton btnPrev;
    private ImageButton ibtnBack;

    private ImageView imageThumbnail;

    private LinearLayout linearController;
    private ProgressBar musicPrepareProgress;

    private TextView textMusicName;
    private TextView textStartInTime;
    private TextView textStopsInTime;
    private TextView textAvailableOffline;
    private TextView textUpdate;

    private SeekBar seekBar;
    private RelativeLayout relativeLoading;

    /**
     * Local copy of the play state. playMusic and pauseMusic change it, and it is copied from the
     * activity when the screen is opened from the bottom player; the play/pause button acts on it.
     */
    private boolean isPlaying = false;
    /**
     * Passed to the activity's playMusic. It is cleared after the first play, or right away when
     * the screen is opened from the bottom player, so later plays pass false.
     */
    private boolean isFirstTime = true;
    /**
     * True while the user drags the seek bar. The timer skips its updates then, so the bar doesn't
     * jump away from the finger.
     */
    private boolean isSeekbarTouch = false;
    private boolean isAvailableOffline = false;

    /**
     * Counts server fetches that returned data and led to a retry. The count only increases, so
     * once it passes MAX_TRIAL no further retries run: the sixth successful fetch makes it 6 and
     * stops the fetch, update, fetch loop.
     */
    private int noOfTrial = 0;
    private int MAX_TRIAL = 5;

    /**
     * Updates the seek bar and times of this view; cancelled with the view.
     */
    private Timer mTimer;

    public static final String TAG = MusicPlayer.class.getSimpleName();
    public static final String KEY_FROM_BOTTOM_PLAYER = "FromBottomPlayer";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_music_player, container, false);
        //Initializing views from the layout files
        btnPlayPause = (ImageButton) mView.findViewById(R.id.btn_music_player_play_pause);
        btnNext = (ImageButton) mView.findViewById(R.id.btn_music_player_next);
        btnPrev = (ImageButton) mView.findViewById(R.id.btn_music_player_prev);

        imageThumbnail = (ImageView) mView.findViewById(R.id.image_music_player_thumbnail);

        textMusicName = (TextView) mView.findViewById(R.id.text_music_player_name);
        textStartInTime = (TextView) mView.findViewById(R.id.text_music_player_startin_time);
        textStopsInTime = (TextView) mView.findViewById(R.id.text_music_player_stopin_time);
        textAvailableOffline = (TextView) mView.findViewById(R.id.text_available_offline);

        seekBar = (SeekBar) mView.findViewById(R.id.seekBar_music_player);

        relativeLoading = (RelativeLayout) mView.findViewById(R.id.relativeLoading);
        linearController = (LinearLayout) mView.findViewById(R.id.linear_controler);
        musicPrepareProgress = (ProgressBar) mView.findViewById(R.id.music_progress);
        textUpdate = (TextView) mView.findViewById(R.id.textUpdate);
        ibtnBack = (ImageButton) mView.findViewById(R.id.ibtn_back);

        //Attaching click listener
        btnPlayPause.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);


        Bundle bundle = getArguments();

        boolean isFromBottomPlayer = false;

        if (bundle != null) {
            isFromBottomPlayer = bundle.getBoolean(KEY_FROM_BOTTOM_PLAYER);
        }

        // Runs before initializeMusicPlayer so the name, thumbnail and times come from the
        // activity's state as the screen appears.
        updateMusicPlayer();
        initializeMusicPlayer(isFromBottomPlayer);

        // Shows the label at once when the activity already knows the current track is cached;
        // otherwise the screen waits for the "AvailableOffline" broadcast.
        if (getParent().isAvailableOffline()) {
            textAvailableOffline.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Pulse)
                    .duration(400)
                    .playOn(textAvailableOffline);
        }

        // Registered here and unregistered in onDestroyView, so each receiver lives exactly as
        // long as this view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onAvailableOffline,
                new IntentFilter("AvailableOffline"));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekbarTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the finger lifts, because onProgressChanged does
                // nothing. The progress is on the same scale as getCompletedPer, which the timer
                // writes into the bar.
                getParent().seekToPer(seekBar.getProgress());
                isSeekbarTouch = false;
            }
        });

        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.Pulse)
                        .duration(200)
                        .playOn(ibtnBack);
                // A down and up pair of back key events goes through the activity's normal back
                // handling.
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("PrepareComplete"));
        return mView;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.d("receiver", "Got message: ");
                // Preparation has finished, so the spinner shown by hideController is replaced by
                // the controls.
                showController();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    private BroadcastReceiver onAvailableOffline = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                isAvailableOffline = true;
                // The activity's flag is set as well, so a player screen created later shows the
                // label at once through the check in onCreateView.
                getParent().setIsAvailableOffline(true);
                textAvailableOffline.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.Pulse)
                        .duration(400)
                        .playOn(textAvailableOffline);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    private void showController()
    {
        linearController.setVisibility(View.VISIBLE);
        musicPrepareProgress.setVisibility(View.GONE);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    private void initializeMusicPlayer(boolean isFromBottomPlayer) {
        //hide the layouts
        getParent().hideToolbar();
        getParent().hideBottomPlayer();

        // A fresh open marks the activity as preparing, so the controls stay hidden until
        // "PrepareComplete", and then starts playback. From the bottom player, the controls show
        // at once only if preparation has already finished; otherwise they wait for the broadcast.
        if (!isFromBottomPlayer) {
            getParent().isPreparing = true;
            playMusic();
            updateSeekBar();
        } else {
            if(!getParent().isPreparing) {
                showController();
            }
            isFirstTime = false;
            isPlaying = getParent().isPlaying();
            updatePlayPauseImage();
            updateSeekBar();
        }

        updateBottomMusicPlayer();
    }

    private void updateBottomMusicPlayer() {
        try {
            // The -1 and empty-list checks guard the lookup; an index past the end throws, and the
            // exception is only printed.
            if (getParent().currentPlayingMusic != -1 && getParent().allMusicDataForPlayer.size() > 0)
                getParent().updateBottomMusicPlayerName(getParent().allMusicDataForPlayer.get(getParent().currentPlayingMusic).getName());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Prefers the remote thumbnail path over the local resource id, where -1 means none. Missing
     * data or an out-of-range index triggers a server fetch instead. Exceptions are only printed.
     */
    public void updateMusicPlayer() {
        try {
            textStartInTime.setText(getParent().getStartInTime());
            textStopsInTime.setText(getParent().getStopInTime());

            // All four checks must pass before get is called. For example, index 3 with 3 tracks
            // fails the last check and goes to the server fetch.
            if (getParent().allMusicDataForPlayer != null &&
                    getParent().allMusicDataForPlayer.size() > 0 &&
                    getParent().currentPlayingMusic != -1 &&
                    getParent().currentPlayingMusic < getParent().allMusicDataForPlayer.size()) {
                textMusicName.setText(getParent().allMusicDataForPlayer.get(getParent().currentPlayingMusic).getName());

                String musicThumbnailPath = getParent().allMusicDataForPlayer.get(getParent().currentPlayingMusic).getMusicThumbnailPath();
                int localThumbnailPath = getParent().allMusicDataForPlayer.get(getParent().currentPlayingMusic).getLocalThumbnailPath();

                // TextUtils.isEmpty treats null and "" the same, so both fall through to the local
                // resource.
                if (!TextUtils.isEmpty(musicThumbnailPath)) {
                    Picasso.with(getActivity()).load(getParent()
                            .allMusicDataForPlayer
                            .get(getParent().currentPlayingMusic)
                            .getMusicThumbnailPath()).into(imageThumbnail);
                } else if (localThumbnailPath != -1) {
                    // Picasso's load(int) loads an Android resource id.
                    Picasso.with(getActivity()).load(getParent()
                            .allMusicDataForPlayer
                            .get(getParent().currentPlayingMusic)
                            .getLocalThumbnailPath()).into(imageThumbnail);
                }
            } else {
                getMusicDataFromServerAndUpdateIt();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getMusicDataFromServerAndUpdateIt() {
        //Called when the music data is missing; fetches it from the server and retries the update
        new AsyncTask<Void, Void, OnlineAudio>() {
            @Override
            protected OnlineAudio doInBackground(Void... params) {
                OnlineAudio onlineAudio = null;
                try {
                    // The task can finish after the fragment is detached, and getParent would then
                    // return null, so the lookup is skipped.
                    if (isAdded()) {
                        // The URL is looked up by the current index in getAllMusicPath. The result
                        // is passed to the activity before being returned for the retry.
                        onlineAudio = new ParseManager()
                                .getOnlineMusicDataForURLFromServer(getParent()
                                        .getAllMusicPath()
                                        .get(getParent().currentPlayingMusic));
                        getParent().addMusicDataPathForOnlineMusic(onlineAudio);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                return onlineAudio;
            }

            @Override
            protected void onPostExecute(OnlineAudio mOnlineMusic) {
                super.onPostExecute(mOnlineMusic);
                // A null result, from an error or a detached fragment, ends the chain without a
                // retry.
                if (mOnlineMusic != null) {
                    noOfTrial++;
                    if (noOfTrial <= MAX_TRIAL) {
                        updateMusicPlayer();
                    }
                }
            }
        }.execute();
    }

    private void updateSeekBar() {
        // A new Timer is made on each call, and only the one in mTimer gets cancelled in
        // onDestroyView. Each view calls this once, from initializeMusicPlayer. The task first
        // runs at once and then every 100 ms on the Timer's own thread, so the view changes are
        // posted through runOnUiThread.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isAdded() && !isSeekbarTouch) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                seekBar.setProgress(getParent().getCompletedPer());
                                textStartInTime.setText(getParent().getStartInTime());
                                textStopsInTime.setText(getParent().getStopInTime());
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        }, 0, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_music_player_play_pause:
                YoYo.with(Techniques.Pulse)
                        .duration(400)
                        .playOn(btnPlayPause);
                // The toggle follows the local isPlaying, not the activity's state.
                if (!isPlaying) {
                    playMusic();
                } else {
                    pauseMusic();
                }
                break;

            case R.id.btn_music_player_prev:
                YoYo.with(Techniques.Pulse)
                        .duration(400)
                        .playOn(btnPrev);
                // Marks the activity as preparing before the track changes. The new name and
                // thumbnail are shown, and the controls stay hidden until "PrepareComplete".
                getParent().isPreparing = true;
                getParent().playPrevMusic();
                updateMusicPlayer();
                updateBottomMusicPlayer();
                hideController();
                break;

            case R.id.btn_music_player_next:
                YoYo.with(Techniques.Pulse)
                        .duration(400)
                        .playOn(btnNext);
                getParent().isPreparing = true;
                getParent().playNextMusic();
                updateMusicPlayer();
                updateBottomMusicPlayer();
                hideController();
                break;
        }
    }

    /**
     * Called when the track changes. The offline label belonged to the track left; the new track
     * shows it again through "AvailableOffline" once it is cached.
     */
    public void hideController(){
        // INVISIBLE keeps the controller's space in the layout, unlike GONE, which the label uses.
        linearController.setVisibility(View.INVISIBLE);
        musicPrepareProgress.setVisibility(View.VISIBLE);
        textAvailableOffline.setVisibility(View.GONE);
    }

    private void pauseMusic() {
        if (isAdded()) {
            try {
                getParent().pauseMusic();
                isPlaying = false;
                btnPlayPause.setImageResource(R.drawable.ic_play);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private void playMusic() {
        if (isAdded()) {
            try {
                getParent().playMusic(isFirstTime);
                // Only the first call passes true to the activity.
                if (isFirstTime) {
                    isFirstTime = false;
                }
                isPlaying = true;
                // Activity.runOnUiThread runs at once when already on the UI thread, so the icon
                // changes right away on a click.
                getParent().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnPlayPause.setImageResource(R.drawable.ic_pause);
                    }
                });
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Shows the pause icon while playing and the play icon otherwise, based on the local
     * isPlaying.
     */
    void updatePlayPauseImage() {
        if (isPlaying) {
            getParent().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnPlayPause.setImageResource(R.drawable.ic_pause);
                }
            });
        } else {
            getParent().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnPlayPause.setImageResource(R.drawable.ic_play);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Releases what onCreateView started for this view: the seek bar timer and both receivers.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both branches of initializeMusicPlayer call updateSeekBar, so mTimer is set by the time
        // this runs.
        mTimer.cancel();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onAvailableOffline);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the track details each time the screen comes back, for example after the track
        // changed while it was in the background.
        updateMusicPlayer();
    }

    private MainActivity getParent() {
        return (MainActivity) getActivity();
    }
}
