/*
 * Drives the app end to end under Robolectric. Before each case the stub feed files are copied to
 * a temporary folder, a FeedServer serves them, and MainActivity is built and its first load
 * awaited. A case can rewrite a copied file to change what the next load returns. After each
 * action that reloads, list is fetched again through Screens.awaitLoad, which gets the adapter
 * shown before the action.
 */
package com.solrenor.scoreslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.scores.EuroPlayersDb;
import app.scores.LadiesPlayersDb;
import app.scores.PlayersDb;
import app.scores.SeniorsPlayersDb;

import com.solrenor.scores.live.MyPreferencesActivity;
import com.solrenor.scores.live.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import feed.FeedServer;

/**
 * Runs the app's jobs as a user does them: the drawer, the screens' menus, row taps, the retry
 * button and the swipe, over a copy of the feed's data that a test may change.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File data;
    private FeedServer feed;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;

    @Before
    public void startApp() throws Exception {
        data = folder.newFolder("data");
        // The copies let a case rewrite the data without touching the stubs. The relative path is
        // resolved from the working directory.
        for (File file : new File("stubs/feed/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        // The server must run before the activity is built, because the first load begins during
        // setup.
        feed = Screens.startFeed(data);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = Screens.awaitLoad(activity, null);
    }

    @After
    public void stopFeed() {
        // Runs even when a case fails, so no server is left running for the next one.
        feed.stop();
    }

    // The app opens on the PGA Tour's scores: every golfer of the feed in feed order, under the
    // tournament and round.
    @Test
    public void startsOnPgaTourScores() throws Exception {
        assertEquals("PGA Tour", activity.getTitle().toString());
        assertTrue(shown() instanceof PgaScoresFragment);
        assertEquals("  Harbour Pines Classic - Round 2",
                ((TextView) activity.findViewById(R.id.textView6)).getText().toString());
        // The expected order comes from the copied feed data rather than from fixed names.
        JSONArray golfers = new JSONObject(read("getusa")).getJSONArray("pos");
        List<String> rows = Screens.rows(list);
        assertEquals(golfers.length(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            // contains is used because each row string joins several columns.
            assertTrue(rows.get(i), rows.get(i).contains(golfers.getJSONObject(i).getString("golfer")));
        }
    }

    // A tap on a section in the drawer opens that section.
    @Test
    public void drawerOpensSection() throws Exception {
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        // Position 7 goes through the drawer's click listener to displayView(7), which opens
        // DubaiFragment. The view built by the adapter is only passed along.
        drawer.performItemClick(drawer.getAdapter().getView(7, null, drawer), 7, 7);
        list = Screens.awaitLoad(activity, list.getAdapter());
        assertTrue(shown() instanceof DubaiFragment);
        assertEquals("Race to Dubai", activity.getTitle().toString());
        assertTrue(Screens.rows(list).get(0).contains("Anders Lindqvar"));
    }

    // The calendars, the rankings, Rate app and the US and European stats each open a sibling
    // section from their menu.
    @Test
    public void menusSwitchSections() throws Exception {
        // Each case gives the section to open, the menu item, the expected fragment and its title.
        // For example, from section 12 (Rate app) the men's item opens MensRankingsFragment,
        // titled Mens Rankings.
        Object[][] cases = {
                {2, R.id.action_eucal, EuroScheduleFragment.class, "European Events"},
                {6, R.id.action_women, WomensRankingsFragment.class, "Womens Rankings"},
                {12, R.id.action_men, MensRankingsFragment.class, "Mens Rankings"},
                {19, R.id.action_golfgreen, PgaGreenFragment.class, "US: Putt Avg"},
                {10, R.id.action_golfball, EuropeanGirFragment.class, "EU: GIR %"}};
        for (Object[] c : cases) {
            open((Integer) c[0]);
            select((Integer) c[1]);
            // Idling runs the pending fragment transaction before shown() is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], shown().getClass());
            list = Screens.awaitLoad(activity, list.getAdapter());
            assertEquals(c[3], activity.getTitle().toString());
        }
    }

    // On each tour that keeps favourites, a tapped golfer is stored and pinned on top with a
    // tick, a second tap unpins them, and Clear favourites empties the tour's list.
    @Test
    public void favouritesPinTappedGolfers() throws Exception {
        // Sections 0, 1, 3 and 4 map to PlayersDb, EuroPlayersDb, LadiesPlayersDb and
        // SeniorsPlayersDb in favourites.
        for (int section : new int[] {0, 1, 3, 4}) {
            open(section);
            List<String> before = Screens.rows(list);
            assertTrue(before.toString(), before.size() > 2);
            List<String> pinned = new ArrayList<String>(before);
            // Row 2 moves to the top with the tick prefix. [a, b, c, d] becomes ["[x] | c", a, b,
            // d].
            pinned.add(0, "[x] | " + pinned.remove(2));

            tap(2);
            assertEquals(pinned, Screens.rows(list));
            assertEquals(1, favourites(section));
            // The favourite's ticked view, reused for the next row, loses its tick there
            View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
            assertFalse(((CheckBox) reused.findViewById(R.id.checkBox1)).isChecked());
            // Tapping the pinned row at the top removes the favourite, so the list returns to its
            // original order.
            tap(0);
            assertEquals(before, Screens.rows(list));
            assertEquals(0, favourites(section));

            tap(2);
            Adapter old = list.getAdapter();
            select(R.id.action_add);
            // The count is checked before the wait: the clear is stored at once, and the list
            // catches up on the reload.
            assertEquals(0, favourites(section));
            list = Screens.awaitLoad(activity, old);
            assertEquals(before, Screens.rows(list));
        }
    }

    // The retry button, the swipe and the Refresh item each load the feed again and show what
    // changed in it.
    @Test
    public void refreshesShowChangedFeed() throws Exception {
        // Each pass replaces the name in the original text, so pass 1 writes only "Changed Golfer
        // 1", not a chain of earlier changes.
        String scores = read("getusa");
        for (int i = 0; i < 3; i++) {
            String golfer = "Changed Golfer " + i;
            Files.write(new File(data, "getusa.json").toPath(),
                    scores.replace("Wade Harrelson", golfer).getBytes(StandardCharsets.UTF_8));
            Adapter old = list.getAdapter();
            // Pass 0 uses the retry button, pass 1 the swipe and pass 2 the Refresh item.
            if (i == 0) {
                ((Button) activity.findViewById(R.id.buttonRetry)).performClick();
            } else if (i == 1) {
                Screens.swipe(activity);
            } else {
                select(R.id.menu_load);
            }
            list = Screens.awaitLoad(activity, old);
            List<String> rows = Screens.rows(list);
            // The replaced name must appear in the first row after the reload.
            assertTrue(rows.toString(), !rows.isEmpty() && rows.get(0).contains(golfer));
        }
    }

    // A swipe and then a retry, both before the feed answers, show each golfer once.
    @Test
    public void overlappingRefreshesShowEachGolferOnce() throws Exception {
        List<String> before = Screens.rows(list);
        List<Runnable> loads = new ArrayList<Runnable>();
        // Loads are queued instead of run, so both refreshes start before either completes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Screens.swipe(activity);
        ((Button) activity.findViewById(R.id.buttonRetry)).performClick();
        for (Runnable load : loads) {
            // Each load runs and then the main looper is idled, so its result is posted before the
            // next load runs. Rows equal to before mean no golfer was added twice.
            load.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before, Screens.rows(list));
    }

    // Turning the device while a retry's dialog shows closes that dialog, and the new screen
    // loads the scores again.
    @Test
    public void rotatingWhileLoadingClosesDialog() throws Exception {
        List<Runnable> loads = new ArrayList<Runnable>();
        // The retry's load is held back so its dialog is still showing at the rotation.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ((Button) activity.findViewById(R.id.buttonRetry)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        controller.recreate();
        activity = controller.get();
        // The index loop rereads size, so a load queued by the new activity while earlier ones run
        // is also run. A for-each loop would fail on an ArrayList that grows during iteration.
        for (int i = 0; i < loads.size(); i++) {
            loads.get(i).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        // list still holds the pre-rotation view, and its rows are compared with the new screen's
        // list.
        assertEquals(Screens.rows(list), Screens.rows((ListView) activity.findViewById(R.id.list)));
    }

    // With no network a reload says so and stops the swipe's spinner.
    @Test
    public void offlineReloadSaysCouldNotConnect() throws Exception {
        // A null active network makes isNetworkConnected return false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Screens.swipe(activity);
        assertEquals("Could not connect!", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swiperefresh)).isRefreshing());
    }

    // The Settings item opens the settings screen, which shows its preferences.
    @Test
    public void settingsItemOpensSettings() throws Exception {
        select(R.id.action_settings);
        // Robolectric records the started intent without launching anything, so the settings
        // activity is built from that intent next.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyPreferencesActivity.class.getName(), intent.getComponent().getClassName());
        MyPreferencesActivity settings = Robolectric.buildActivity(MyPreferencesActivity.class, intent).setup().get();
        assertTrue(hasText(settings.getWindow().getDecorView(), "Scores Live"));
    }

    // The shown screen is tracked by name, and the fifth load shows the large ad.
    @Test
    public void tracksScreenAndShowsLargeAdEveryFifthLoad() throws Exception {
        boolean tracked = false;
        // Looks for any Analytics log line naming the PGA screen.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Analytics")) {
            tracked |= log.msg.contains("screen=PGA");
        }
        assertTrue(tracked);
        // The first load was the start's; four retries make five
        for (int i = 1; i <= 4; i++) {
            // None of loads 1 to 4 may show the ad; only the fifth reaches the interval.
            assertFalse("ad after load " + i, showsAd(ShadowDialog.getLatestDialog()));
            Adapter old = list.getAdapter();
            ((Button) activity.findViewById(R.id.buttonRetry)).performClick();
            list = Screens.awaitLoad(activity, old);
        }
        assertTrue(showsAd(ShadowDialog.getLatestDialog()));
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(data, name + ".json").toPath()), StandardCharsets.UTF_8);
    }

    private void open(int section) throws Exception {
        activity.displayView(section);
        shadowOf(Looper.getMainLooper()).idle();
        // Rate app (12) loads no list
        if (section != 12) {
            list = Screens.awaitLoad(activity, list.getAdapter());
        }
    }

    // Picks the item from the menu the activity and the shown screen build, as the user would
    private void select(int id) {
        // onCreatePanelMenu runs the onCreateOptionsMenu of the activity and of the shown
        // fragment, so each item's visibility matches what that screen chose.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(id);
        // A hidden item fails the case instead of being selected.
        assertTrue(item.getTitle() + " is shown", item.isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    private void tap(int row) throws Exception {
        Adapter old = list.getAdapter();
        list.performItemClick(old.getView(row, null, list), row, old.getItemId(row));
        // Waits for the reload the tap causes and takes the new list.
        list = Screens.awaitLoad(activity, old);
    }

    private long favourites(int section) {
        switch (section) {
        case 0:
            return new PlayersDb(activity).countPlayers();
        case 1:
            return new EuroPlayersDb(activity).countPlayers();
        case 3:
            return new LadiesPlayersDb(activity).countPlayers();
        // default covers section 4 and any other section with SeniorsPlayersDb.
        default:
            return new SeniorsPlayersDb(activity).countPlayers();
        }
    }

    private static boolean showsAd(Dialog dialog) {
        // getLatestDialog gives null before any dialog has been shown.
        return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), "Ad");
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals needs the whole text of one view to match, so "Ad" is not found inside
            // a longer text.
            return text.contentEquals(((TextView) view).getText());
        }
        // Searches children depth-first and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
