/*
 * Drives the online-video flow under Robolectric against a local media server at MEDIA. The first
 * test opens the Videos drawer entry and waits for the list to fill one page at a time. It then
 * checks that a YouTube-id row gains a resolved stream and thumbnail, and that a row click sends
 * the right extras to BapsStreamPlayer. The second test builds BapsStreamPlayer directly, holding
 * the extractor's HTTP answers in a local relay so a recreate lands mid-extraction. It then checks
 * the saved position after a recreate and the screen left by an id the server refuses.
 */
package com.talleria.bapsnityagaan;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.talleria.bapsnityagaan.objects.OnlineMusicData;
import com.talleria.bapsnityagaan.youtubeExtractor.YouTubeExtractor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static com.talleria.bapsnityagaan.MusicPlayerTest.idle;
import static com.talleria.bapsnityagaan.MusicPlayerTest.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online videos: the drawer's Videos list, paging, YouTube ids resolved through the
 * stand-in, and BapsStreamPlayer.
 */
public class OnlineVideoTest extends AppTestBase {

    /**
     * Base URL of the local media server; every expected stream and thumbnail URL below is built
     * from it, and the relay resolves request paths against it.
     */
    private static final String MEDIA = "http://127.0.0.1:1338/";

    @Test
    public void videosPageInResolveYoutubeAndOpenTheStreamPlayer() throws Exception {
        MainActivity main = startMain();
        selectDrawerItem(main, R.id.nav_online_videos);
        idle();
        ListView list = (ListView) main.findViewById(R.id.list_music_view);
        // rows() leaves footer views out, so 10 means ten data rows with the paging footer not
        // counted.
        waitFor("first page", rows(list, 10));
        // Row 10 bound again before the second page loads asks for no third page.
        CountDownLatch busy = holdBackgroundWork();
        layOut(list);
        // Position 9 is the last row of the first page; it is bound again while the latch from
        // holdBackgroundWork is still held, before the second page has arrived.
        list.getAdapter().getView(9, null, list);
        // Once the latch is released the held work finishes, and the list must settle at exactly
        // 12 data rows, with no third page.
        busy.countDown();
        waitFor("second page", rows(list, 12));
        // The footer row opens nothing.
        list.performItemClick(null, 12, 12);
        // Data rows are 0..11, so position 12 is the footer; a null next activity shows that its
        // click started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Newest first: row 0 is "Video 12" (YouTube id ytVideo0012), row 1 "Video 11" (direct).
        final OnlineMusicData youtube = (OnlineMusicData) list.getItemAtPosition(0);
        // The id is resolved in the background, so the stream path is polled rather than read at
        // once.
        waitFor("stream of ytVideo0012", new Callable<Boolean>() {
            public Boolean call() {
                return youtube.getActualYoutubeStreamPath() != null;
            }
        });
        // Both the stream and the medium thumbnail come from MEDIA, under video/yt-<id>.mp4 and
        // youtube/vi/<id>/mqdefault.jpg.
        assertEquals(MEDIA + "video/yt-ytVideo0012.mp4", youtube.getActualYoutubeStreamPath().toString());
        assertEquals(MEDIA + "youtube/vi/ytVideo0012/mqdefault.jpg",
                youtube.getYoutubeStreamMediumThumbnail().toString());

        // Row 1 is a direct video: it passes its full media URL with IsYoutubeVideo false, while
        // row 0 passes the resolved YouTube stream with the flag true.
        list.performItemClick(null, 1, 1);
        assertStreamStarted(main, MEDIA + "video/video-11.mp4", false);
        list.performItemClick(null, 0, 0);
        assertStreamStarted(main, MEDIA + "video/yt-ytVideo0012.mp4", true);
    }

    @Test
    public void streamPlayerExtractsIdResumesAtSavedPositionAndSurvivesUnknownId() throws Exception {
        // Recreated during extraction: the new screen extracts again, the old one's answer is dropped.
        String youtube = YouTubeExtractor.youtubeUrl;
        // The relay holds each answer until this latch drops, so the extractor's request is still
        // open when the activity is recreated.
        CountDownLatch release = new CountDownLatch(1);
        ServerSocket held = holdAnswers(release);
        // youtubeUrl is static, so the relay address applies to every extraction until the saved
        // value is put back below.
        YouTubeExtractor.youtubeUrl = "http://127.0.0.1:" + held.getLocalPort() + "/youtube";
        // setup() starts extraction, and recreate() replaces the activity before any answer
        // arrives; controller.get() then returns the new activity, whose VideoView is the one
        // checked.
        ActivityController<BapsStreamPlayer> controller = player("ytVideo0004").recreate();
        release.countDown();
        final VideoView video = (VideoView) controller.get().findViewById(R.id.myVideo);
        // The extraction answer arrives through the relay thread, so the URI is polled for.
        waitFor("extracted stream", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(video).getVideoURIString() != null;
            }
        });
        // Closing the socket ends the relay loop: accept throws, the catch swallows it, and
        // isClosed stops the while.
        held.close();
        YouTubeExtractor.youtubeUrl = youtube;
        String stream = MEDIA + "video/yt-ytVideo0004.mp4";
        assertEquals(stream, shadowOf(video).getVideoURIString());
        // START shows the shadow saw start() called, not only a URI being set.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // A position of 4200 ms is set before the recreate, and the new VideoView must come back
        // with the same stream and that position.
        video.seekTo(4200);
        controller.recreate();
        VideoView recreated = (VideoView) controller.get().findViewById(R.id.myVideo);
        assertEquals(stream, shadowOf(recreated).getVideoURIString());
        assertEquals(4200, recreated.getCurrentPosition());

        // This id gets no stream; the test waits for the extractor's log line naming the id rather
        // than for a view change.
        BapsStreamPlayer unknown = player("unknown0000").get();
        waitFor("extraction refused", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowLog.getLogsForTag("YouTubeExtractor").toString().contains("unknown0000");
            }
        });
        // Runs main-thread work queued after the failure, so the checks below see the final
        // screen.
        idle();
        assertNull(shadowOf((VideoView) unknown.findViewById(R.id.myVideo)).getVideoURIString());
        // After a refused id, no URI is set, the loading overlay stays visible with the
        // unavailable text, and the activity is not finishing.
        assertTrue(shown(unknown, R.id.relativeLoading));
        assertEquals("This video is unavailable.",
                ((TextView) unknown.findViewById(R.id.textUpdate)).getText().toString());
        assertFalse(unknown.isFinishing());
    }

    /** Relays each request to the media stand-in, answering only once released. */
    private static ServerSocket holdAnswers(final CountDownLatch release) throws Exception {
        // Port 0 lets the system choose a free port, read back through getLocalPort; the socket is
        // bound to loopback with a backlog of 10.
        final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread relay = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        String path = new Scanner(socket.getInputStream(), "UTF-8").nextLine().split(" ")[1];
                        // Blocks until the test releases the latch; the latch never resets, so
                        // every later request passes straight through.
                        release.await();
                        byte[] body = new Scanner(new URL(new URL(MEDIA), path).openStream(), "UTF-8")
                                .useDelimiter("\\A").next().getBytes("UTF-8");
                        OutputStream out = socket.getOutputStream();
                        // The HTTP/1.0 status line and Content-Length mark where the body ends,
                        // and try-with-resources closes the socket to finish the answer.
                        out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
                        out.write(body);
                    } catch (Exception closed) {
                        // the test is done with it
                    }
                }
            }
        });
        // Daemon, so a relay still blocked in accept or await cannot keep the JVM alive.
        relay.setDaemon(true);
        relay.start();
        return server;
    }

    /**
     * setup() runs create, start and resume, with the id as MusicOnlinePath and the YouTube flag
     * set, so the player extracts the stream itself.
     */
    private static ActivityController<BapsStreamPlayer> player(String id) {
        Intent intent = new Intent().putExtra("MusicOnlinePath", id).putExtra("IsYoutubeVideo", true);
        return Robolectric.buildActivity(BapsStreamPlayer.class, intent).setup();
    }

    private static void assertStreamStarted(MainActivity main, String path, boolean youtube) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BapsStreamPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("MusicOnlinePath"));
        // The default is the opposite of the expected value, so a missing extra fails instead of
        // matching by chance.
        assertEquals(youtube, intent.getBooleanExtra("IsYoutubeVideo", !youtube));
    }

    private static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The adapter's count includes footer views, so they are subtracted to compare
                // data rows only.
                return list.getAdapter().getCount() - list.getFooterViewsCount() == count;
            }
        };
    }
}
