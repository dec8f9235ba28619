package com.talleria.bapsnityagaan;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.parse.ParseTestReset;
import com.talleria.bapsnityagaan.services.MusicService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's own start (its Application against the local backend) under Robolectric, with
 * helpers to wait for background work that posts back to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MusicService musicService;

    @After
    public void reset() {
        ParseTestReset.reset();
        // Animations left running keep static state that would stall the next test's (its clock
        // starts again).
        ValueAnimator.clearAllAnimations();
    }

    /** Loops the main looper until the condition holds, failing after 20 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Holds AsyncTask's serial executor until the latch is counted down, so background work queues. */
    protected static CountDownLatch holdBackgroundWork() {
        final CountDownLatch release = new CountDownLatch(1);
        AsyncTask.execute(new Runnable() {
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        return release;
    }

    /** Starts MainActivity as the splash starts it, with the music service bound. */
    protected MainActivity startMain(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        musicService = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), musicService.onBind(null));
        intent.setClass(app, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected MainActivity startMain() throws Exception {
        return startMain(new Intent());
    }

    /** Chooses a drawer item as a tap on it does. */
    protected static void selectDrawerItem(MainActivity main, int itemId) {
        NavigationView navigationView = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigationView.getMenu().findItem(itemId));
    }

    /** Waits for the activity to start the next one and finish, and returns the intent. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("started activity", new Callable<Boolean>() {
            public Boolean call() {
                // The splash finishes right after starting the next screen, on its timer thread.
                if (next[0] == null) {
                    next[0] = shadowOf(activity).getNextStartedActivity();
                }
                return next[0] != null && activity.isFinishing();
            }
        });
        return next[0];
    }

    /** Whether the view is shown. */
    protected static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
