package com.talleria.bapsnityagaan;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.talleria.bapsnityagaan.fragments.Dashboard;
import com.talleria.bapsnityagaan.fragments.MusicPlayer;
import com.talleria.bapsnityagaan.fragments.NityaPrarna;
import com.talleria.bapsnityagaan.fragments.OnlineMusicCategory;
import com.talleria.bapsnityagaan.fragments.OnlineMusicList;
import com.talleria.bapsnityagaan.fragments.OnlineMusicMonthCategory;
import com.talleria.bapsnityagaan.objects.AudioCategory;
import com.talleria.bapsnityagaan.objects.OnlineAudio;
import com.talleria.bapsnityagaan.parse.ParseManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Audio categories, months and online audio and the Nitya Prerna list, from
 * MainActivity against the local backend.
 */
public class AudioCategoryTest extends AppTestBase {

    private static final String CATEGORY = OnlineMusicCategory.TAG;
    private static final String MONTHS = OnlineMusicMonthCategory.TAG;
    private static final String AUDIO = OnlineMusicList.TAG;
    private static final int NAME = R.id.textCategoryName;
    private static final int AUDIO_NAME = R.id.textNiyamName;
    private static final List<String> ROOT = Arrays.asList("Nitya Gaan", "Bhajan", "Katha", "Prasang");

    private MainActivity main;
    private ListView list;

    /**
     * Drawer Nitya Gaan: 20 audio in pages of 10 up to an empty page, again from the first page
     * after Back from the player, months and a month's audio, a child category, a tap into the
     * player, and Back up the path to the Dashboard.
     */
    @Test
    public void drawerNityaGaanWalksCategoriesAndBack() throws Exception {
        main = startMain();
        selectDrawerItem(main, R.id.nav_nitya_gaan);
        assertEquals(ROOT, rows(CATEGORY, "Nitya Gaan", NAME));
        click(3);
        List<String> prasang = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            prasang.add(String.format("Prasang %02d", i));
        }
        assertEquals(10, await(AUDIO, "Prasang"));
        // Row 10 bound twice before the second page loads asks for it once.
        CountDownLatch busy = holdBackgroundWork();
        list.getAdapter().getView(9, null, list);
        list.getAdapter().getView(9, null, list);
        busy.countDown();
        assertEquals(prasang, scrollToEnd("Prasang"));
        // The footer row opens nothing.
        click(20);
        SplashAndMainTest.assertScreen(main, AUDIO);
        click(19);
        player("Prasang 20");
        back();
        assertEquals(10, await(AUDIO, "Prasang"));
        assertEquals(prasang, scrollToEnd("Prasang"));
        back();
        assertEquals(ROOT, rows(CATEGORY, "Nitya Gaan", NAME));
        click(2);
        assertEquals(Arrays.asList("February", "January"), sorted(rows(MONTHS, "Katha", NAME)));
        click(indexOf("January"));
        assertEquals(Arrays.asList("Katha January One", "Katha January Two"), rows(AUDIO, "Katha", AUDIO_NAME));
        back();
        assertEquals(2, rows(MONTHS, "Katha", NAME).size());
        back();
        assertEquals(ROOT, rows(CATEGORY, "Nitya Gaan", NAME));
        click(1);
        assertEquals(Arrays.asList("Kirtan"), rows(CATEGORY, "Bhajan", NAME));
        // The kept child list shows again after Back from the player opened by the bottom bar.
        main.findViewById(R.id.btn_bottom_view_player).performClick();
        player("Prasang 20");
        back();
        assertEquals(Arrays.asList("Kirtan"), rows(CATEGORY, "Bhajan", NAME));
        AudioCategory kirtan = ParseQuery.getQuery(AudioCategory.class).whereEqualTo("CategoryName", "Kirtan").getFirst();
        assertEquals(2, new ParseManager().getAllOnlineAudio(kirtan.getObjectId(), null).size());
        click(0);
        assertEquals(Arrays.asList("Kirtan One", "Kirtan Two"), rows(AUDIO, "Kirtan", AUDIO_NAME));
        click(1);
        player("Kirtan Two");
        back();
        assertEquals(Arrays.asList("Kirtan One", "Kirtan Two"), rows(AUDIO, "Kirtan", AUDIO_NAME));
        back();
        assertEquals(Arrays.asList("Kirtan"), rows(CATEGORY, "Bhajan", NAME));
        back();
        assertEquals(ROOT, rows(CATEGORY, "Nitya Gaan", NAME));
        back();
        waitFor("Dashboard", new Callable<Boolean>() {
            public Boolean call() {
                return main.getFragmentManager().findFragmentByTag(Dashboard.TAG).isVisible();
            }
        });
    }

    /** Nitya Prerna from the Dashboard: names and months, a tap opens the player. */
    @Test
    public void nityaPrernaListsNamesAndMonthsAndTapOpensPlayer() throws Exception {
        main = startMain();
        main.findViewById(R.id.btn_dashboard_nitya_prerna).performClick();
        assertEquals(Arrays.asList("Prerna Three February", "Prerna One January", "Prerna Two January"),
                rows(NityaPrarna.TAG, "Nitya Prerna", AUDIO_NAME, R.id.text_niyam_time));
        click(1);
        player("Prerna One");
    }

    /** After one online visit the categories, months, audio and Niyam categories show offline. */
    @Test
    public void offlineListsComeFromLocalStore() throws Exception {
        main = startMain();
        for (int pass = 0; pass < 2; pass++) {
            selectDrawerItem(main, R.id.nav_nitya_gaan);
            assertEquals(ROOT, rows(CATEGORY, "Nitya Gaan", NAME));
            click(2);
            rows(MONTHS, "Katha", NAME);
            click(indexOf("February"));
            assertEquals(Arrays.asList("Katha February One"), rows(AUDIO, "Katha", AUDIO_NAME));
            selectDrawerItem(main, R.id.nav_nitya_prerna);
            assertEquals(Arrays.asList("Niyam Reminder", "Morning Niyam"), rows(CATEGORY, "Nitya Niyams", NAME));
            if (pass == 0) {
                waitFor("pins", new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        return ParseQuery.getQuery(AudioCategory.class).fromLocalDatastore().count() == 6
                                && ParseQuery.getQuery(OnlineAudio.class).fromLocalDatastore().count() == 3;
                    }
                });
                ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(manager).setActiveNetworkInfo(null);
            }
        }
    }

    private void back() {
        main.onBackPressed();
    }

    /**
     * Waits for the screen of this tag and title to fill its list, binding no row (binding the
     * last of 10 asks for the next page); returns the row count.
     */
    private int await(final String tag, final String title) throws Exception {
        waitFor(tag + " " + title, new Callable<Boolean>() {
            public Boolean call() {
                Fragment fragment = main.getFragmentManager().findFragmentByTag(tag);
                list = (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
                return fragment.isVisible() && title.equals(((Toolbar) main.findViewById(R.id.toolbar)).getTitle())
                        && list.getAdapter() != null && list.getCount() > list.getFooterViewsCount();
            }
        });
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Waits as await does and returns each row's texts. */
    private List<String> rows(String tag, String title, int... textIds) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0, count = await(tag, title); i < count; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String text = "";
            for (int id : textIds) {
                text += (text.isEmpty() ? "" : " ") + ((TextView) row.findViewById(id)).getText();
            }
            rows.add(text);
        }
        return rows;
    }

    /**
     * Binds every row, which for a 10th, 20th … row asks for the next page, and waits for that
     * page, until the list stops growing; returns the audio names.
     */
    private List<String> scrollToEnd(String title) throws Exception {
        List<String> shown;
        do {
            shown = rows(AUDIO, title, AUDIO_NAME);
            waitFor("page after " + shown.size(), new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter().getView(list.getCount() - 1, null, list).getVisibility() == View.GONE;
                }
            });
        } while (await(AUDIO, title) > shown.size());
        return shown;
    }

    /** The position of the row showing this name. */
    private int indexOf(String name) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(NAME)).getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void click(int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void player(final String name) throws Exception {
        waitFor("player " + name, new Callable<Boolean>() {
            public Boolean call() {
                Fragment player = main.getFragmentManager().findFragmentByTag(MusicPlayer.TAG);
                return player.isVisible() && name.equals(((TextView) player.getView()
                        .findViewById(R.id.text_music_player_name)).getText().toString());
            }
        });
    }

    private static List<String> sorted(List<String> values) {
        Collections.sort(values);
        return values;
    }
}
