/*
 * Plays one video or audio stream full screen in a VideoView, with a loading overlay shown until
 * the player is prepared. The source comes from saved state ("url" plus the position "Loc") when
 * present, else from the intent extras "MusicOnlinePath" and "IsYoutubeVideo". A short YouTube
 * value is first resolved to a playable URI by YouTubeExtractor, and playback begins in its
 * callback. vidUri is shared by onCreate, that callback and onSaveInstanceState, and is set only
 * once a playable URI exists. onDestroy releases playback and nulls vidView, which the extraction
 * callback checks before using it.
 */
package com.talleria.bapsnityagaan;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talleria.bapsnityagaan.youtubeExtractor.YouTubeExtractor;
import com.danikula.videocache.CacheListener;

import java.io.File;

public class BapsStreamPlayer extends Activity implements CacheListener{

    private ImageButton ibtnBack;
    private VideoView vidView;
    private RelativeLayout relativeLoading;
    /**
     * Stays null until a playable URI is known, so onSaveInstanceState can tell whether a resolved
     * source exists.
     */
    private Uri vidUri;
    private String vidAddress = "";
    private TextView textUpdate;
    private ImageView imageStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baps_streamer);
        vidView = (VideoView) findViewById(R.id.myVideo);
        relativeLoading = (RelativeLayout)findViewById(R.id.relativeLoading);
        textUpdate = (TextView)findViewById(R.id.textUpdate);
        ibtnBack = (ImageButton)findViewById(R.id.ibtn_back);
        imageStatus = (ImageView)findViewById(R.id.imageLogo);
        // The overlay is visible from the start and is hidden in an onPrepared callback, except on
        // the audio path below.
        relativeLoading.setVisibility(View.VISIBLE);


        // The controller anchored to the video view supplies the play, pause and seek controls for
        // every path.
        MediaController vidControl = new MediaController(this);
        vidControl.setAnchorView(vidView);
        vidView.setMediaController(vidControl);
        vidView.requestFocus();

        // Saved state wins over the intent extras, so an already extracted YouTube URI is replayed
        // directly and not extracted again. State saved during extraction has no "url" and starts
        // from the extras again.
        if (savedInstanceState != null && savedInstanceState.getString("url") != null){
            // Position in milliseconds from onSaveInstanceState; getInt yields 0 if the key is
            // absent, so playback then starts at the beginning.
            int loc = savedInstanceState.getInt("Loc");
            Log.i("Location: ", "" + loc);

            vidUri = Uri.parse(savedInstanceState.getString("url"));
            vidView.setVideoURI(vidUri);
            vidView.seekTo(loc);

            // The overlay is hidden only once the player is prepared, so it covers the screen
            // while the restored stream buffers.
            vidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.e("onPrepared", "ok");

                    mp.start();
                    relativeLoading.setVisibility(View.GONE);
                }
            });
        }
        else {
          Bundle bundle = getIntent().getExtras();
            if (bundle != null){
                vidAddress = bundle.getString("MusicOnlinePath");
                final boolean isYoutubeVideo = bundle.getBoolean("IsYoutubeVideo");

                // A YouTube value shorter than 20 characters is sent to the extractor; a longer
                // one, such as a full 40-character URL, is parsed and played directly even when
                // flagged as YouTube.
                if (isYoutubeVideo && vidAddress.length() < 20){
                    new YouTubeExtractor(vidAddress).startExtracting(new YouTubeExtractor.YouTubeExtractorListener() {
                        @Override
                        public void onSuccess(YouTubeExtractor.YouTubeExtractorResult item) {
                            // The screen was left during extraction: onDestroy released the view.
                            if (vidView == null)
                                return;
                            vidUri = item.getVideoUri();
                            vidView.setVideoURI(vidUri);
                            vidView.start();

                            vidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    Log.e("onPrepared", "ok");
                                    mp.start();
                                    relativeLoading.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Error cause) {
                            // The overlay shows the reason in place of the loading text.
                            textUpdate.setText(cause.getMessage());
                        }
                    });

                }else {
                    vidUri = Uri.parse(vidAddress);
                    vidView.setVideoURI(vidUri);
                    vidView.start();

                    vidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            Log.e("onPrepared", "ok");
                            mp.start();

                            // Video hides the whole overlay; for audio the overlay stays as the
                            // screen's picture, with the logo swapped for the no-image artwork and
                            // only the loading text hidden.
                            if (isYoutubeVideo)
                                relativeLoading.setVisibility(View.GONE);
                            else{
                                imageStatus.setImageResource(R.drawable.music_player_no_image_big);
                                textUpdate.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Saves the position in milliseconds. "url" is left out while no URI has been resolved yet,
     * for example during extraction, and onCreate then extracts again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Called before onDestroy, so vidView is still set here.
        outState.putInt("Loc", vidView.getCurrentPosition());
        if(vidUri != null)
            outState.putString("url", vidUri.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling vidView lets a late extraction callback return early; any exception during
        // release is swallowed so destruction carries on.
        try {
            vidView.stopPlayback();
            vidView.suspend();
            vidView = null;

        }catch (Exception e){

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // Only logs the cached percentage; playback does not depend on it.
        Log.d("Cache Log", String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));

    }
}
