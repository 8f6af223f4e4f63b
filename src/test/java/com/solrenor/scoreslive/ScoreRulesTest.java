/*
 * Writes getusa.json (or the European stats feeds) into a temporary folder, serves it through
 * FeedServer, starts MainActivity on the PGA section and reads one column from the list's row
 * views. The tee-time case changes the default time zone, and tearDown restores it. start launches
 * the server only on its first call, so one server serves every restart in a loop.
 */
package com.solrenor.scoreslive;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenor.scores.live.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import feed.FeedServer;

/**
 * How the PGA screen shows the rows of its feed: tee times, flags, missing names and a missing
 * feed; and how the European stat screens take a round that is not a number.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreRulesTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Captured when JUnit creates the instance for each case, before any case changes the zone.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private FeedServer feed;

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        if (feed != null) {
            feed.stop();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // A getusa row with the given golfer, tee time and country
    private static String row(String pos, String golfer, String thur, String country) {
        // Only pos, golfer, thur (the tee time) and country vary; tour, date, round and score are
        // the same in every row.
        return String.format("{\"pos\": \"%s\", \"tour\": \"Test Open\", \"date\": \"Round 2\", \"golfer\": \"%s\","
                + " \"thur\": \"%s\", \"round\": \"-2\", \"score\": \"-6\", \"country\": \"%s\"}", pos, golfer, thur, country);
    }

    private static void writeFeed(File dir, String... rows) throws Exception {
        // Two rows give {"pos": [row1,\nrow2]}.
        String body = "{\"pos\": [" + String.join(",\n", rows) + "]}";
        Files.write(new File(dir, "getusa.json").toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    // Starts the app (section 0, PGA Tour) and waits for its first load
    private MainActivity start(File dir) throws Exception {
        if (feed == null) {
            feed = Screens.startFeed(dir);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.awaitLoad(activity, null);
        return activity;
    }

    // The text shown in the given view of each row
    private static String[] column(MainActivity activity, int viewId) {
        ListView list = activity.findViewById(R.id.list);
        String[] texts = new String[list.getAdapter().getCount()];
        for (int i = 0; i < texts.length; i++) {
            // A null view to reuse builds every row fresh, so each row's text is its own.
            View row = list.getAdapter().getView(i, null, list);
            texts[i] = ((TextView) row.findViewById(viewId)).getText().toString();
        }
        return texts;
    }

    // New York tee times are moved by the local zone's offset from New York, half hours and
    // negative remainders included; values of two characters or fewer are shown as sent.
    @Test
    public void teeTimesShownInLocalZone() throws Exception {
        writeFeed(data.getRoot(), row("1", "Al Brand", "1:45 PM", "475851.gif"),
                row("2", "Bo Crane", "F", "475851.gif"), row("3", "Cy Dale", "16", "475851.gif"));
        TimeZone newYork = TimeZone.getTimeZone("America/New_York");
        for (String id : new String[] {"Europe/London", "America/Los_Angeles", "Asia/Kolkata", "Pacific/Marquesas"}) {
            TimeZone zone = TimeZone.getTimeZone(id);
            TimeZone.setDefault(zone);
            long now = System.currentTimeMillis();
            // The offset in minutes is taken at the current instant, so daylight saving counts.
            // Kolkata at +330 against New York at -300 gives 630, so 1:45 PM becomes 12:15 AM.
            // Marquesas at -570 gives -270, so it becomes 9:15 AM.
            int minutes = (zone.getOffset(now) - newYork.getOffset(now)) / 60000;
            String moved = LocalTime.of(13, 45).plusMinutes(minutes)
                    .format(DateTimeFormatter.ofPattern("h:mm a", Locale.US));

            MainActivity activity = start(data.getRoot());

            // "F" and "16" are two characters or fewer, so they are expected unchanged.
            assertEquals(id, Arrays.asList(moved, "F", "16"), Arrays.asList(column(activity, R.id.mail)));
        }
    }

    // Flag file names become country codes; unknown names are blanked, short values kept.
    @Test
    public void flagsShownAsCountryCodes() throws Exception {
        writeFeed(data.getRoot(), row("1", "Al Brand", "F", "475851.gif"), row("2", "Bo Crane", "F", "999999.gif"),
                row("3", "Cy Dale", "F", "ZZ"), row("4", "Di Eyre", "F", "ABCD"));

        MainActivity activity = start(data.getRoot());

        // "475851.gif" becomes USA and "999999.gif" is blanked, while "ZZ" and "ABCD" are shown as
        // sent.
        assertEquals(Arrays.asList("USA", "", "ZZ", "ABCD"), Arrays.asList(column(activity, R.id.country)));
    }

    // A blank golfer name is shown as "--".
    @Test
    public void blankGolferShownAsDashes() throws Exception {
        // Both the empty name and the spaces-only name must show as dashes.
        writeFeed(data.getRoot(), row("1", "", "F", "475851.gif"), row("2", "   ", "F", "475851.gif"),
                row("3", "Cy Dale", "F", "475851.gif"));

        MainActivity activity = start(data.getRoot());

        assertEquals(Arrays.asList("--", "--", "Cy Dale"), Arrays.asList(column(activity, R.id.subject)));
    }

    // On EU: Drive Acc % and EU: GIR % a round that is not a number ends the list there, as a
    // missing field does, and the rows before it are shown.
    @Test
    public void roundNotANumberEndsEuropeanStats() throws Exception {
        // The second row has an empty round and score.
        String stats = "{\"pos\": [{\"pos\": \"1\", \"tour\": \"Stats\", \"date\": \"Week 9\", \"golfer\": \"Al Brand\","
                + " \"thur\": \"40\", \"round\": \"0.7421\", \"score\": \"457\"}, {\"pos\": \"2\", \"tour\": \"Stats\","
                + " \"date\": \"Week 9\", \"golfer\": \"Bo Crane\", \"thur\": \"38\", \"round\": \"\", \"score\": \"\"}]}";
        for (String name : new String[] {"geteurostatsdrives", "geteurostatsgir"}) {
            Files.write(new File(data.getRoot(), name + ".json").toPath(), stats.getBytes(StandardCharsets.UTF_8));
        }
        MainActivity activity = start(data.getRoot());

        // Sections 17 and 20 are EuroDriveAccuracyFragment and EuropeanGirFragment.
        for (int section : new int[] {17, 20}) {
            ListView shown = activity.findViewById(R.id.list);
            activity.displayView(section);
            ListView list = Screens.awaitLoad(activity, shown.getAdapter());
            // Only the first row shows. Its round "0.7421" is shown as 74.21, after score 457 and
            // thur 40.
            assertEquals(Arrays.asList("1 | Al Brand | 457 | 40 | 74.21"), Screens.rows(list));
        }
    }

    // Without the feed the list is empty, its empty view and the retry button are shown.
    @Test
    public void missingFeedShowsEmptyList() throws Exception {
        // No getusa.json is written in this case, so the load gets no rows.
        MainActivity activity = start(data.getRoot());

        ListView list = activity.findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(activity.findViewById(android.R.id.empty), list.getEmptyView());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonRetry).getVisibility());
    }
}
