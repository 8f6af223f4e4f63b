package com.solrenor.scoreslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenor.scores.live.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import feed.FeedServer;

/**
 * Opens each section of the drawer through displayView and checks that it shows its own feed.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SectionsTest {

    // The feed each section reads, by section number; Rate app (12) reads none
    private static final String[] FEEDS = {"getusa", "geteuro", "getpgaschedule", "getwomen",
            "getseniors", "pullfedex", "getrankings", "getdubai", "getmatchplay", "getpgatop10",
            "geteurotop10", "getryder", null, "geteuroschedule", "getrankingswomen",
            "getpgastatsdrive", "getpgastatsgreen", "geteurostatsdrives", "geteurostatsgreen",
            "getpgastatsgir", "geteurostatsgir"};

    /**
     * The runner builds one test per returned array, and index i becomes the constructor's
     * section, so 21 entries give runs "section 0" to "section 20".
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "section {0}")
    public static Collection<Object[]> sections() {
        List<Object[]> sections = new ArrayList<Object[]>();
        for (int i = 0; i < FEEDS.length; i++) {
            sections.add(new Object[] {i});
        }
        return sections;
    }

    private final int section;
    private FeedServer feed;

    public SectionsTest(int section) {
        this.section = section;
    }

    @Before
    public void startFeed() throws Exception {
        // The path is relative to the working directory, the same folder the expected JSON is read
        // from below.
        feed = Screens.startFeed(new File("stubs/feed/data"));
    }

    @After
    public void stopFeed() {
        feed.stop();
    }

    // The section shows its name as title, one row per feed entry with the first entry on top,
    // and a header from the feed, and a swipe's load that ends after the user has left for
    // another section leaves that section shown; Rate app sends the user to the store page
    // instead, and its menu keeps just Settings, Men and Women.
    @Test
    public void sectionShowsItsFeed() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Section 0 loads on start; its adapter is kept so the later wait can tell the chosen
        // section's load apart from it.
        ListView start = Screens.awaitLoad(activity, null);
        activity.displayView(section);
        if (FEEDS[section] == null) {
            // Idling lets any work that displayView posted run before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            String store = shadowOf(activity).getNextStartedActivity().getDataString();
            assertTrue(store, store.startsWith("market://details?id=com.solrenor.scores.live"));
            // Only items left visible count, in menu order, so an extra visible item or a
            // different order fails.
            Menu menu = new RoboMenu(activity);
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            List<Integer> items = new ArrayList<Integer>();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.add(menu.getItem(i).getItemId());
                }
            }
            assertEquals(Arrays.asList(R.id.action_settings, R.id.action_men, R.id.action_women), items);
            return;
        }
        List<String> rows = Screens.rows(Screens.awaitLoad(activity, start.getAdapter()));
        JSONObject json = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/feed/data", FEEDS[section] + ".json").toPath()), StandardCharsets.UTF_8));
        // Entries sit under "pos", or under "dates" when there is no "pos"; a file with 10 entries
        // must give exactly 10 rows.
        JSONArray entries = json.has("pos") ? json.getJSONArray("pos") : json.getJSONArray("dates");

        assertEquals(activity.getResources().getStringArray(R.array.nav_sections)[section],
                activity.getTitle().toString());
        assertEquals(rows.toString(), entries.length(), rows.size());
        JSONObject first = entries.getJSONObject(0);
        // The first row must contain the first entry's golfer, or its tour where the entry has no
        // golfer.
        String shown = first.getString(first.has("golfer") ? "golfer" : "tour");
        assertTrue(rows.get(0) + " shows " + shown, rows.get(0).contains(shown));

        String header = ((TextView) activity.findViewById(R.id.textView6)).getText().toString();
        JSONObject last = entries.getJSONObject(entries.length() - 1);
        boolean fromFeed = false;
        // The check passes when any value of the last entry, trimmed and longer than 3 characters,
        // appears in the header; shorter values such as "12" are ignored, so they cannot match by
        // chance.
        for (Iterator<String> keys = last.keys(); keys.hasNext(); ) {
            String value = last.getString(keys.next()).trim();
            fromFeed |= value.length() > 3 && header.contains(value);
        }
        assertTrue("header " + header, fromFeed);

        List<Runnable> loads = new ArrayList<Runnable>();
        // Background loads are queued instead of run, so the swipe's load can be held until the
        // user has moved to Rate app (12) and then finished by hand.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Screens.swipe(activity);
        activity.displayView(12);
        shadowOf(Looper.getMainLooper()).idle();
        // The first queued runnable is the swipe's load, and the idle after it delivers its result
        // on the main thread.
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The title must still be Rate app's, so the late result did not bring back the section it
        // was loading for.
        assertEquals("Rate app", activity.getTitle().toString());
    }
}
