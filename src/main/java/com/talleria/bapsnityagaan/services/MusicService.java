package com.talleria.bapsnityagaan.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.talleria.bapsnityagaan.parse.ParseManager;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

/**
 * Plays one track at a time with a single MediaPlayer. MainActivity starts the service and binds
 * to it. Online tracks go through the video cache, and a track whose file is complete in the cache
 * is marked as available offline. Progress is reported with local broadcasts: "PrepareComplete",
 * "EndOfMusic" and "AvailableOffline".
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, CacheListener {

    private static final String TAG = MusicService.class.getSimpleName();

    private final IBinder mBinder = new ServiceBinder();
    private MediaPlayer mPlayer;
    private HttpProxyCacheServer proxy;
    /**
     * The path given to the last startMusic call.
     */
    private String currentPath;

    /**
     * True between onPrepared and the next startMusic, while the duration can be read.
     */
    private boolean isPrepared = false;

    public class ServiceBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        proxy = new HttpProxyCacheServer(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /**
     * Resets the player and prepares the given path asynchronously; playback starts in onPrepared.
     * http(s) paths play through the cache, which answers with a file:// url once the file is
     * complete: the track is then announced as available offline at once. android.resource://
     * paths are played from the app's raw resources.
     */
    public void startMusic(String path) {
        currentPath = path;
        isPrepared = false;
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
        } else {
            mPlayer.reset();
        }

        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                proxy.registerCacheListener(this, path);
                String proxyUrl = proxy.getProxyUrl(path);
                Log.e(TAG, "Playing " + path + " from " + proxyUrl);
                if (proxyUrl.startsWith("file://")) {
                    markAvailableOffline(path, true);
                }
                mPlayer.setDataSource(proxyUrl);
            } else {
                mPlayer.setDataSource(this, Uri.parse(path));
            }
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Unable to play " + path + ": " + e);
        }
    }

    public void pauseMusic() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void resumeMusic() {
        if (mPlayer != null && isPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    /**
     * @return the position in ms, 0 while nothing is prepared
     */
    public int getCurrentPosition() {
        return (mPlayer != null && isPrepared) ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * @return the track length in ms, 0 while nothing is prepared
     */
    public int getLength() {
        return (mPlayer != null && isPrepared) ? mPlayer.getDuration() : 0;
    }

    public void seekTo(int ms) {
        if (mPlayer != null && isPrepared) {
            mPlayer.seekTo(ms);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        mp.start();
        sendLocalBroadcast("PrepareComplete");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        sendLocalBroadcast("EndOfMusic");
    }

    /**
     * Called on the main thread by the cache. At 100 percent the track is stored as offline; the
     * player is told only when the url is still the current track, since a track left before its
     * download finished completes later.
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        Log.e(TAG, String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));
        if (percentsAvailable == 100) {
            markAvailableOffline(url, url.equals(currentPath));
        }
    }

    /**
     * Records the url as offline in the local datastore, which blocks, so it runs in the
     * background, and broadcasts "AvailableOffline" when asked. The broadcast is posted to the
     * main looper so a player screen that registers its receiver right after starting the track
     * still gets it.
     */
    private void markAvailableOffline(final String url, boolean notifyPlayer) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    new ParseManager().setOfflineAudioData(url, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();

        if (notifyPlayer) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sendLocalBroadcast("AvailableOffline");
                }
            });
        }
    }

    private void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
