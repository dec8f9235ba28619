/*
 * Drives the drawer's Share, Privacy policy and Feedback screens from a started MainActivity and
 * checks what each produces. Share is read back from the chooser intent the activity starts, with
 * the shadow connectivity manager switched between no network and the original network to move
 * between built-in, server and cached text. Feedback is checked against the rows in the server's
 * Feedback class, fetched over the REST helper. Rows with the test's message are deleted
 * afterwards so later runs start from the same count.
 */
package com.talleria.bapsnityagaan;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talleria.bapsnityagaan.fragments.Feedback;
import com.talleria.bapsnityagaan.fragments.PrivacyPolicy;
import com.talleria.bapsnityagaan.utils.SharedPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static com.talleria.bapsnityagaan.SplashAndMainTest.assertScreen;
import static com.talleria.bapsnityagaan.SplashAndMainTest.rest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's Share, Feedback and Privacy policy items.
 */
public class DrawerPagesTest extends AppTestBase {

    private static final String GREAT_APP = "{\"Message\":\"Great app\"}";
    private static final String SERVER_SHARE_TEXT = "Install Nitya Satsang from the server share text.";

    @Test
    public void shareTextFromServerThenCacheElseBuiltIn() throws Exception {
        // The network info present at start is kept so the test can go back online after
        // simulating no connection.
        MainActivity main = startMain();
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        NetworkInfo online = manager.getActiveNetworkInfo();

        // The order of steps matters: the first share must run offline before anything is cached,
        // or it would return cached server text instead of the built-in text.
        network.setActiveNetworkInfo(null);
        assertTrue(share(main).startsWith("Baps Nitya Satsang works as a reminder"));
        network.setActiveNetworkInfo(online);
        assertEquals(SERVER_SHARE_TEXT, share(main));
        // A successful online share stores the server text under "ShareText", and the last offline
        // share must read it back from there.
        assertEquals(SERVER_SHARE_TEXT, new SharedPreference(main).getString("ShareText"));
        network.setActiveNetworkInfo(null);
        assertEquals(SERVER_SHARE_TEXT, share(main));
    }

    @Test
    public void privacyPolicyShownAndFeedbackSaved() throws Exception {
        MainActivity main = startMain();
        selectDrawerItem(main, R.id.nav_privacy_policy);
        assertScreen(main, PrivacyPolicy.TAG);
        assertEquals(main.getString(R.string.privacy_policy),
                ((TextView) main.findViewById(R.id.text_privacy_policy)).getText().toString());

        selectDrawerItem(main, R.id.nav_feedback);
        assertScreen(main, Feedback.TAG);
        final EditText message = (EditText) main.findViewById(R.id.text_feedback_message);
        // This counts every row (an empty where clause) rather than relying on a REST count, and
        // reads it before sending so exactly one new row can be expected.
        int rowsBefore = feedback("{}").length();
        try {
            main.findViewById(R.id.btn_send_feedback).performClick();
            // Sending with an empty message must set an error on the field instead of saving
            // anything.
            assertEquals("Please enter your feedback !!", String.valueOf(message.getError()));

            message.setText("Great app");
            main.findViewById(R.id.btn_send_feedback).performClick();
            // The save completes asynchronously, so the wait polls until both the thank-you toast
            // and the cleared message field appear.
            waitFor("feedback saved", new Callable<Boolean>() {
                public Boolean call() {
                    return "Thank you for your feedback !!".equals(ShadowToast.getTextOfLatestToast())
                            && message.getText().length() == 0;
                }
            });
            // Exactly one row with this message is expected, which relies on the finally block
            // having removed any left by earlier runs.
            assertEquals(1, feedback(GREAT_APP).length());
            assertEquals(rowsBefore + 1, feedback("{}").length());
        } finally {
            // Runs even after a failed assertion, deleting every row whose Message matches by its
            // objectId.
            JSONArray rows = feedback(GREAT_APP);
            for (int i = 0; i < rows.length(); i++) {
                rest("DELETE", "classes/Feedback/" + rows.getJSONObject(i).getString("objectId"), null);
            }
        }
    }

    /** Feedback rows on the server that match the where clause (REST counts are estimates here). */
    private static JSONArray feedback(String where) throws Exception {
        // The where clause is URL-encoded JSON; with limit=1000, a class holding more matching
        // rows would be undercounted.
        return new JSONObject(rest("GET", "classes/Feedback?limit=1000&where=" + URLEncoder.encode(where, "UTF-8"), null))
                .getJSONArray("results");
    }

    /** Chooses Share in the drawer and returns the text of the intent inside the chooser. */
    private static String share(MainActivity main) {
        selectDrawerItem(main, R.id.nav_share);
        // The shadow records the started activity intent, which Share wraps in a chooser.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real share intent is the chooser's EXTRA_INTENT, and its EXTRA_TEXT is the text
        // being shared.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

}
