/*
 * Exercises the splash-to-main launch path, notification routing, the update prompt, dashboard
 * navigation and the rating prompt under Robolectric, against a local Parse Server that the tests
 * can change over REST. The first test syncs guide messages into the local datastore. It then
 * checks that the splash shows one of them, waits at least two seconds and forwards
 * NotificationType to MainActivity. It also checks that MainActivity and onNewIntent choose their
 * screen from that extra. The config test raises the server's version code and puts it back in a
 * finally block, so the change cannot reach other tests. assertScreen and rest are static and
 * package-private.
 */
package com.talleria.bapsnityagaan;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.talleria.bapsnityagaan.fragments.Dashboard;
import com.talleria.bapsnityagaan.fragments.GalleryViewFragmnet;
import com.talleria.bapsnityagaan.fragments.NityaGaanList;
import com.talleria.bapsnityagaan.fragments.NityaPrarna;
import com.talleria.bapsnityagaan.fragments.NiyamReminderFragment;
import com.talleria.bapsnityagaan.fragments.OnlineMusicCategory;
import com.talleria.bapsnityagaan.global.AppRater;
import com.talleria.bapsnityagaan.objects.GuideMessage;
import com.talleria.bapsnityagaan.parse.ParseManager;
import com.talleria.bapsnityagaan.utils.SharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Splash, main screen, notification intents and the rating prompt.
 */
public class SplashAndMainTest extends AppTestBase {

    @Test
    public void splashShowsSyncedMessageAndPassesNotificationToMain() throws Exception {
        // The sync runs in the background, so the local datastore is polled until its set of
        // messages equals exactly the two active ones.
        new ParseManager().syncGuideMessage();
        final Set<String> active = new HashSet<>(Arrays.asList(
                "Chant the Swaminarayan mahamantra every morning.", "Do your daily puja before breakfast."));
        waitFor("guide messages synced", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Set<String> local = new HashSet<>();
                for (GuideMessage message : ParseQuery.getQuery(GuideMessage.class).fromLocalDatastore().find()) {
                    local.add(message.getMessage());
                }
                // Set equality fails both when a message is missing and when an extra message was
                // copied.
                return local.equals(active);
            }
        });

        // Taken before the splash is built, so the gap measured below covers the whole hand-off
        // delay, which must be at least 2000 ms.
        long created = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("NotificationType", 3)).setup().get();
        assertTrue(active.contains(((TextView) splash.findViewById(R.id.text_guide_message)).getText().toString()));
        Intent next = nextStarted(splash);
        assertTrue(System.currentTimeMillis() - created >= 2000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A default of -1 makes a dropped extra fail instead of passing as 3.
        assertEquals(3, next.getIntExtra("NotificationType", -1));
        assertTrue(splash.isFinishing());

        MainActivity main = startMain(next);
        // NotificationType 3 opens NityaGaanList rather than the dashboard.
        assertScreen(main, NityaGaanList.TAG);
        // First run: the note shows until its button hides it.
        assertTrue(shown(main, R.id.relative_advertise_message));
        main.findViewById(R.id.btn_ads_ok).performClick();
        // Advances the main looper clock by one second, so delayed work posted by the click runs
        // before the visibility check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(R.id.relative_advertise_message).getVisibility());
        // The same click clears FirstTime, so the note does not show on a later start.
        assertFalse(new SharedPreference(main).getBool("FirstTime"));

        // On a running MainActivity, NotificationType 2 switches to the gallery, and an intent
        // without that extra leaves the current screen as it is.
        main.onNewIntent(new Intent().putExtra("NotificationType", 2));
        assertScreen(main, GalleryViewFragmnet.TAG);
        main.onNewIntent(new Intent().putExtra("Source", "other"));
        assertScreen(main, GalleryViewFragmnet.TAG);

        // A fresh MainActivity started with NotificationType 6 opens the Niyam reminder screen.
        assertScreen(startMain(new Intent().putExtra("NotificationType", 6)), NiyamReminderFragment.TAG);
    }

    @Test
    public void newerServerVersionShowsUpdateDialogOnly() throws Exception {
        // Raises CurrentVersionCodeAndroid on the server to 12; the finally block puts back 11.
        rest("PUT", "config", "{\"params\":{\"CurrentVersionCodeAndroid\":12}}");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor("update dialog", new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null;
                }
            });
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update Available", shadowOf(dialog).getTitle().toString());
            // Waits past the splash delay and then runs queued main-thread work, showing that the
            // dialog holds back the start of MainActivity rather than delaying it.
            Thread.sleep(2500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(splash).getNextStartedActivity());

            // The positive button starts an ACTION_VIEW intent for the update URL on the local
            // backend.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://127.0.0.1:1338/update", view.getDataString());
        } finally {
            rest("PUT", "config", "{\"params\":{\"CurrentVersionCodeAndroid\":11}}");
        }
    }

    @Test
    public void dashboardButtonsOpenScreensAndDoubleBackExits() throws Exception {
        // Without a NotificationType extra, MainActivity opens on the Dashboard.
        MainActivity main = startMain();
        assertScreen(main, Dashboard.TAG);
        int[] buttons = {R.id.btn_dashboard_nitya_gaan, R.id.btn_dashboard_nitya_niyams,
                R.id.btn_dashboard_nitya_gaan_list, R.id.btn_dashboard_nitya_prerna, R.id.btn_dashboard_niyam_reminder};
        String[] screens = {OnlineMusicCategory.TAG, OnlineMusicCategory.TAG, NityaGaanList.TAG,
                NityaPrarna.TAG, NiyamReminderFragment.TAG};
        // Each button must open its screen, and back must return to the Dashboard; the first two
        // buttons both open OnlineMusicCategory and differ only in which argument flag is true.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Fragment screen = assertScreen(main, screens[i]);
            if (i < 2) {
                assertEquals(i == 0, screen.getArguments().getBoolean("Nitya Gaan"));
                assertEquals(i == 1, screen.getArguments().getBoolean("Niyam Reminder"));
            }
            main.onBackPressed();
            assertScreen(main, Dashboard.TAG);
        }
        // Leaving a screen with back must not show the exit toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // The first back on the Dashboard only shows a toast; the second finishes the activity.
        main.onBackPressed();
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingPromptAfterSevenLaunchesOverThreeDays() throws Exception {
        MainActivity main = startMain();
        SharedPreferences prefs = main.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Three days is 259,200,000 ms; the first launch is dated one extra minute earlier, so the
        // day limit is already passed.
        long threeDays = 3 * 24 * 60 * 60 * 1000L;
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - threeDays - 60000).commit();
        // The counter numbers these calls 2 to 6, counting the start of main as launch 1, so six
        // launches show no dialog and the seventh does.
        for (int launch = 2; launch <= 6; launch++) {
            AppRater.app_launched(main);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppRater.app_launched(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Nitya Satsang", shadowOf(dialog).getTitle().toString());

        // "Remind me later" counts again from now: seven launches within the days ask nothing.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the neutral button's queued handling before counting launches again.
        shadowOf(Looper.getMainLooper()).idle();
        for (int launch = 1; launch <= 7; launch++) {
            AppRater.app_launched(main);
        }
        // assertSame shows no new dialog was created during the seven later launches.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Waits for the next activity the given one starts. */
    /** Runs pending transactions and checks that the fragment with this tag is on screen. */
    static Fragment assertScreen(MainActivity main, String tag) {
        // Idles first so that committed fragment transactions have run before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getFragmentManager().findFragmentByTag(tag);
        // A fragment that is added but hidden fails here, because it must also be visible.
        assertTrue(tag + " shown", fragment != null && fragment.isVisible());
        return fragment;
    }

    /** A master-key REST call to the local Parse Server; returns the response body. */
    static String rest(String method, String path, String body) throws Exception {
        // Sends the application id and master key headers to the local Parse Server's REST root,
        // which the config change above needs.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "bapsnityagaan");
        connection.setRequestProperty("X-Parse-Master-Key", "bapsnityagaanMasterKey");
        // With a null body no output stream is opened, so the request carries no content.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // With the \A delimiter the whole response is one token; an empty response returns an
        // empty string instead of throwing.
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
