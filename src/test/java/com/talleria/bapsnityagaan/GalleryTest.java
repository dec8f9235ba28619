/*
 * Checks the gallery opened from the drawer and the download of a gallery image to external
 * storage. openGallery waits until the list has rows, and download clicks a row's Download button
 * through the adapter. Saved files are read back from one fixed directory under external storage.
 * The permission is either granted up front through the application shadow or answered by calling
 * onRequestPermissionsResult directly. drainAsyncTasks provides a point after which earlier
 * AsyncTask work has finished, so the test can check that nothing was saved.
 */
package com.talleria.bapsnityagaan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery from the drawer, and an image saved as JPEG on storage once the permission is
 * there.
 */
public class GalleryTest extends AppTestBase {

    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void drawerGalleryShowsImagesAndDownloadSavesJpeg() throws Exception {
        MainActivity main = openGallery();
        ListAdapter adapter = list(main).getAdapter();
        // The adapter items are the image URLs served by the local test server, in server order.
        assertEquals(Arrays.asList("http://127.0.0.1:1338/images/gallery-1.png", "http://127.0.0.1:1338/images/gallery-2.png"),
                Arrays.asList(adapter.getItem(0), adapter.getItem(1)));
        assertEquals(2, adapter.getCount());
        // Row 1's ImageView is captured so the wait can poll it until Picasso sets a drawable.
        final ImageView image = (ImageView) list(main).getChildAt(1).findViewById(R.id.image_gallery);
        waitFor("image shown", new Callable<Boolean>() {
            public Boolean call() {
                // Picasso batches its results for 200 ms of the (paused) system clock.
                shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
                return image.getDrawable() != null;
            }
        });

        // With the permission granted first, the download saves at once and no permission request
        // is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        download(main, 0);
        // The first file in the date folder is the saved image, and the wait ends only when
        // exactly one file exists.
        File saved = waitForFiles(1)[0];
        byte[] head = new byte[2];
        FileInputStream in = new FileInputStream(saved);
        in.read(head);
        in.close();
        // The two leading bytes are compared with the JPEG start marker, so the file is checked as
        // JPEG whatever its extension.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image Downloaded @"));
    }

    @Test
    public void downloadAsksPermissionAndSavesOnlyWhenGranted() throws Exception {
        final MainActivity main = openGallery();
        // No permission has been granted here, so the click must end in a permission request
        // rather than a file.
        download(main, 1);
        waitFor("permission request", new Callable<Boolean>() {
            public Boolean call() {
                ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
                // Both the request code and the first requested permission must match before the
                // result callbacks below are simulated.
                return asked.requestCode == MainActivity.REQUEST_WRITE_STORAGE && PERMISSION.equals(asked.requestedPermissions[0]);
            }
        });
        // Refused: the hint shows and nothing is saved.
        main.onRequestPermissionsResult(MainActivity.REQUEST_WRITE_STORAGE, new String[]{PERMISSION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please provide this permission to store images into your sd card", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files().length);
        // Granted in answer to the request: the held image is saved.
        main.onRequestPermissionsResult(MainActivity.REQUEST_WRITE_STORAGE, new String[]{PERMISSION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting in reply saves the image held from the earlier click, without a second click.
        waitForFiles(1);

        // An image that cannot be fetched ends in onError: nothing more is saved, even with the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        // The image URL points to a path the server does not have, so the fetch fails even though
        // the permission is now present.
        main.downloadImage("http://127.0.0.1:1338/images/missing.png", "Nitya Satsang", "Images", "16-12-2026");
        // Without this drain, the count below could be taken before the failed download ran, and
        // the test would pass regardless of the result.
        drainAsyncTasks();
        assertEquals(1, files().length);
    }

    private MainActivity openGallery() throws Exception {
        final MainActivity main = startMain();
        selectDrawerItem(main, R.id.nav_gallery);
        waitFor("gallery rows", new Callable<Boolean>() {
            public Boolean call() {
                return list(main).getAdapter().getCount() > 0;
            }
        });
        return main;
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.list_gallery_view);
    }

    /** Clicks the Download button of a row of the gallery list. */
    private static void download(MainActivity main, int row) {
        ListView list = list(main);
        list.getAdapter().getView(row, null, list).findViewById(R.id.btn_download_image).performClick();
    }

    private static File[] files() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Nitya Satsang/Images/16-12-2026").listFiles();
        // listFiles returns null when the directory does not exist yet, which is counted as zero
        // files.
        return files == null ? new File[0] : files;
    }

    private static File[] waitForFiles(final int count) throws Exception {
        waitFor(count + " saved image(s)", new Callable<Boolean>() {
            public Boolean call() {
                return files().length == count;
            }
        });
        // The listing is taken again after the wait, so callers get the files that met the count.
        return files();
    }

    /** Waits until every AsyncTask queued so far has finished and posted its result. */
    private static void drainAsyncTasks() throws Exception {
        final boolean[] done = new boolean[1];
        // AsyncTask.execute runs tasks one at a time in submission order, so this empty task
        // finishes only after every task queued before it.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                return null;
            }

            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        // onPostExecute runs on the main thread, so done becomes true only once the looper has
        // processed the post, which waitFor is expected to drive.
        waitFor("queued background work", new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }
}
