/*
 * Launches the app the way the launcher does, prints what the splash, main screen and dashboard
 * show, and asserts the hand-off along the way. It checks that the splash starts MainActivity
 * after at least 1500 ms with the Source extra kept, and that the dashboard has a Nitya Gaan list
 * button. It then checks that a second launch shows a guide message present in the local store.
 * That second launch waits until the local message count reaches the count read before the wait,
 * so it runs only after MainActivity's sync.
 */
package com.talleria.bapsnityagaan;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talleria.bapsnityagaan.objects.GuideMessage;
import com.talleria.bapsnityagaan.parse.ParseManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: SplashActivity launched as the launcher launches it, against the local
 * backend, printing what the screens show. README: `mvn -q test -Dtest=StartApp`.
 */
public class StartApp extends AppTestBase {

    @Test
    public void launchFromLauncher() throws Exception {
        final SplashActivity splash = launch();
        System.out.println("Splash guide message: " + text(splash, R.id.text_guide_message));
        long started = System.currentTimeMillis();
        Intent next = nextStarted(splash);
        // Timed from after setup() returns, so only part of the splash delay is measured; at least
        // 1500 ms must still pass.
        assertTrue(System.currentTimeMillis() - started >= 1500);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launcher's Source extra must reach MainActivity unchanged.
        assertEquals("launcher", next.getStringExtra("Source"));

        MainActivity main = startMain(next);
        System.out.println("Main screen title: " + ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        ViewGroup dashboard = (ViewGroup) main.findViewById(R.id.fram_layout);
        StringBuilder entries = new StringBuilder();
        collectButtons(dashboard, entries);
        System.out.println("Dashboard entries: " + entries);
        assertTrue(entries.toString().contains("Nitya Gaan list"));

        // MainActivity copies the server's active guide messages to the local store; the next
        // launch shows one.
        final int onServer = new ParseManager().getAllGuideMessage(false).size();
        // The count from getAllGuideMessage(false) is taken once, and this polls until
        // getAllGuideMessage(true) returns the same number.
        waitFor("guide messages synced", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return new ParseManager().getAllGuideMessage(true).size() == onServer;
            }
        });
        SplashActivity second = launch();
        String message = text(second, R.id.text_guide_message);
        System.out.println("Next launch guide message: " + message);
        boolean known = false;
        for (GuideMessage guideMessage : new ParseManager().getAllGuideMessage(true)) {
            // Matches are OR-ed across all local messages, so one exact match is enough.
            known |= guideMessage.getMessage().equals(message);
        }
        assertTrue(known);
    }

    private SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("Source", "launcher");
        // setup() runs create, start and resume, as a real launch would.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertNotNull(splash);
        return splash;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void collectButtons(View view, StringBuilder out) {
        if (view instanceof Button) {
            // A depth-first walk: the text of each Button is appended with comma separators, view
            // groups are descended child by child, and other views are skipped.
            out.append(out.length() > 0 ? ", " : "").append(((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
