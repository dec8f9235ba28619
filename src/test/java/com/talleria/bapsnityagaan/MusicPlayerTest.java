/*
 * Plays audio through MainActivity and its bound MusicService, and reads the service's private
 * MediaPlayer by reflection to check its data source, position and playing state. The Nitya Gaan
 * test walks the built-in raw tracks through the list, the previous and next buttons, play/pause,
 * seeking and the completion callback. The online test plays a URL track and waits for its offline
 * record and label, then checks that replaying uses another source. The remaining tests check the
 * notification path into the player, and that leaving the player or destroying the activity
 * releases its timer and LocalBroadcastManager receivers. Most steps idle the main looper before
 * asserting, because the UI and the service post their work.
 */
package com.talleria.bapsnityagaan;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.talleria.bapsnityagaan.fragments.MusicPlayer;
import com.talleria.bapsnityagaan.objects.AudioCategory;
import com.talleria.bapsnityagaan.objects.OfflineAudio;
import com.talleria.bapsnityagaan.objects.OnlineAudio;
import com.talleria.bapsnityagaan.parse.ParseManager;
import com.talleria.bapsnityagaan.services.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nitya Gaan list and the player and the offline cache of online audio, from
 * MainActivity with MusicService bound. Every data source "plays" 10 s, prepared at once.
 * Receivers of earlier tests' activities stay in the static LocalBroadcastManager, so the
 * player is read from this test's service.
 */
public class MusicPlayerTest extends AppTestBase {

    /**
     * Runs before each test, so every MediaPlayer shadow created during it gets the same fake
     * media length.
     */
    @Before
    public void fakeMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(10000, 0);
            }
        });
    }

    @Test
    public void nityaGaanTrackPlaysWrapsPausesSeeksAndAdvances() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_dashboard_nitya_gaan_list).performClick();
        idle();
        // layOut is needed before reading children: without a measure and layout pass the ListView
        // has no bound rows to count.
        ListView list = layOut((ListView) main.findViewById(R.id.list_music_view));
        String[] names = {"BAPS Aarti And Ashtak", "BAPS Chesta", "BAPS Janmangalnamavali", "BAPS Thal"};
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(list.getChildAt(i), R.id.textMusicName));
        }
        // Row 1's own button starts playback of that row, and the player then shows its name and
        // raw resource.
        list.getChildAt(1).findViewById(R.id.btn_iteam_click).performClick();
        idle();
        assertTrack(main, names[1], R.raw.cheshta);

        // Going back twice from index 1 passes 0 and wraps to the last track, index 3, and next
        // from there wraps to index 0.
        click(main, R.id.btn_music_player_prev);
        click(main, R.id.btn_music_player_prev);
        assertTrack(main, names[3], R.raw.thal);
        click(main, R.id.btn_music_player_next);
        assertTrack(main, names[0], R.raw.baps_arti);

        // The track is playing after selection, so this click pauses it and the icon switches to
        // play.
        ImageButton playPause = (ImageButton) click(main, R.id.btn_music_player_play_pause);
        assertFalse(main.isPlaying() || player().isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // Seeks while paused: a playing position moves with the clock, which any animation frame
        // advances.
        SeekBar seekBar = (SeekBar) playerView(main).findViewById(R.id.seekBar_music_player);
        SeekBar.OnSeekBarChangeListener seekListener = shadowOf(seekBar).getOnSeekBarChangeListener();
        seekListener.onStartTrackingTouch(seekBar);
        // With 10000 ms of media, the expected 5000 ms shows that progress 50 is applied as a
        // percentage of the duration.
        seekBar.setProgress(50);
        seekListener.onStopTrackingTouch(seekBar);
        idle();
        assertEquals(5000, player().getCurrentPosition());
        click(main, R.id.btn_music_player_play_pause);
        assertTrue(main.isPlaying() && player().isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // Simulating the end of the track must advance to the next one, from index 0 to index 1,
        // and update the bottom bar as well.
        shadowOf(player()).invokeCompletionListener();
        idle();
        assertTrack(main, names[1], R.raw.cheshta);
        assertEquals(names[1], text(main.findViewById(R.id.linear_bottom_player), R.id.text_name_music));
    }

    @Test
    public void onlineTrackDownloadedBecomesAvailableOffline() throws Exception {
        final MainActivity main = startMain();
        // The Prasang category is fetched from the server and set as the parent before the list
        // opens, so the list shows that category's audio.
        main.addParentCategoryId(ParseQuery.getQuery(AudioCategory.class)
                .whereEqualTo("CategoryName", "Prasang").getFirst());
        main.openMusicListFragment();
        final String path = "http://127.0.0.1:1338/audio/prasang-01.wav";
        final OnlineAudio[] audio = new OnlineAudio[1];
        // Both the OnlineAudio lookup and the adapter can lag; a ParseException means the record
        // is not there yet, so polling continues.
        waitFor("Prasang audio listed and pinned", new Callable<Boolean>() {
            public Boolean call() {
                try {
                    audio[0] = new ParseManager().getOnlineMusicDataForURL(path);
                    return ((ListView) main.findViewById(R.id.list_music_view)).getAdapter() != null;
                } catch (ParseException notYet) {
                    return false;
                }
            }
        });
        ListView list = layOut((ListView) main.findViewById(R.id.list_music_view));
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        // The first play streams from the URL itself.
        assertEquals(DataSource.toDataSource(path), shadowOf(player()).getDataSource());
        // Downloading for offline use runs in the background, so this waits until the record says
        // offline and the label is visible.
        waitFor("offline record and label", new Callable<Boolean>() {
            public Boolean call() {
                OfflineAudio offline = null;
                try {
                    offline = new ParseManager().getOfflineAudioData(audio[0].getObjectId());
                } catch (ParseException ignored) {
                }
                return offline != null && offline.isOfflineAvailable()
                        && playerView(main).findViewById(R.id.text_available_offline).isShown();
            }
        });

        // The label goes as soon as the track changes; started again, the cached file plays and
        // the track is announced offline at once.
        View label = playerView(main).findViewById(R.id.text_available_offline);
        playerView(main).findViewById(R.id.btn_music_player_next).performClick();
        // Checked before idling: the label must hide as soon as next is clicked, not after the new
        // track loads.
        assertFalse(label.isShown());
        idle();
        click(main, R.id.btn_music_player_prev);
        // After returning to the track, the source must differ from the URL, since the cached file
        // is played instead.
        assertNotEquals(DataSource.toDataSource(path), shadowOf(player()).getDataSource());
        assertTrue(main.isAvailableOffline() && label.isShown());
    }

    /** A play-music notification reaching the running main screen, its service bound, opens the player. */
    @Test
    public void playNotificationOnRunningMainOpensPlayer() throws Exception {
        MainActivity main = startMain();
        // onNewIntent is called directly on the running activity, carrying the play-music type and
        // the track URL as extras.
        main.onNewIntent(new Intent().putExtra("NotificationType", MainActivity.NOTIFICATION_TYPE_PLAY_MUSIC)
                .putExtra("MusicOnlinePath", "http://127.0.0.1:1338/audio/prasang-02.wav"));
        SplashAndMainTest.assertScreen(main, MusicPlayer.TAG);
    }

    /**
     * Leaving the player ends its seek bar timer and receivers; a destroyed main screen no longer
     * handles the end of a track.
     */
    @Test
    public void leftPlayerAndMainScreenReleaseTimerAndReceivers() throws Exception {
        MainActivity main = startMain();
        // A baseline is taken because Timer threads and receivers from earlier tests may still
        // exist.
        final int timers = timerThreads();
        int receivers = receivers(main, "AvailableOffline");
        main.findViewById(R.id.btn_dashboard_nitya_gaan_list).performClick();
        idle();
        layOut((ListView) main.findViewById(R.id.list_music_view)).getChildAt(0)
                .findViewById(R.id.btn_iteam_click).performClick();
        idle();
        // Opening the player registers exactly one more AvailableOffline receiver, and leaving it
        // must unregister that one.
        assertEquals(receivers + 1, receivers(main, "AvailableOffline"));
        main.onBackPressed();
        idle();
        assertEquals(receivers, receivers(main, "AvailableOffline"));
        // Uses "at most the baseline" because timer threads of earlier tests can end meanwhile,
        // which only lowers the count.
        waitFor("seek bar timer ended", new Callable<Boolean>() {
            public Boolean call() {
                return timerThreads() <= timers;
            }
        });

        // A separate activity is set up and destroyed, so any receiver it failed to unregister
        // would still get the broadcast.
        ActivityController<MainActivity> destroyed = Robolectric.buildActivity(MainActivity.class).setup().destroy();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("EndOfMusic"));
        idle();
        // isPreparing stays false only if the destroyed activity did not react to EndOfMusic.
        assertFalse(destroyed.get().isPreparing);
    }

    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number, so this counts live Timer
            // threads.
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }

    private static int receivers(Context context, String action) throws Exception {
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        // The private mActions map links each action to its registered receiver records; an action
        // with no registration has no entry and counts as zero.
        List<?> records = (List<?>) ((Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(context))).get(action);
        return records == null ? 0 : records.size();
    }

    private void assertTrack(MainActivity main, String name, int raw) throws Exception {
        assertEquals(name, text(playerView(main), R.id.text_music_player_name));
        // Raw tracks play from an android.resource URI built from the package name and resource
        // id, so the expected source is built the same way.
        assertEquals(DataSource.toDataSource(main, Uri.parse("android.resource://" + main.getPackageName() + "/" + raw)),
                shadowOf(player()).getDataSource());
    }

    /** The service's own MediaPlayer. */
    private MediaPlayer player() throws Exception {
        Field field = MusicService.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        // musicService is read from this test's instance, so players of earlier tests' services
        // are not involved.
        return (MediaPlayer) field.get(musicService);
    }

    private static View playerView(MainActivity main) {
        // Works only while the MusicPlayer fragment is attached; otherwise the lookup returns
        // null.
        return main.getFragmentManager().findFragmentByTag(MusicPlayer.TAG).getView();
    }

    private static View click(MainActivity main, int id) {
        View button = playerView(main).findViewById(id);
        button.performClick();
        // Idling after each click lets posted player and UI updates run before the caller asserts.
        idle();
        return button;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs only what is already due on the paused main looper; it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out tall enough for every row to bind, as a scrolled ListView would. */
    static ListView layOut(ListView list) {
        // An exact width of 480 and a height of 8000 pixels gives enough room for every row to be
        // created.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list;
    }
}
