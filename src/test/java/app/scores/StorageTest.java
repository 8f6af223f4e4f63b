/*
 * Checks the favourites databases and the AppPrefs counters on the Robolectric application
 * context. The four databases are driven through reflection by method name, so one loop covers all
 * four. The last case starts the local feed and the main activity to show that opening the PGA
 * screen raises the times-used count.
 */
package app.scores;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrenor.scoreslive.MainActivity;
import com.solrenor.scoreslive.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feed.FeedServer;

/**
 * The favourites databases and the usage counters in the app's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    // Calls one of the favourites methods, which the four databases share by name
    private static Object call(SQLiteOpenHelper db, String method, String... name) throws Exception {
        // No name looks up a no-argument method (countPlayers, deleteAll); one name looks up a
        // single String parameter. The result comes back boxed, which is why counts are compared
        // with Long values such as 3L.
        Class<?>[] types = name.length == 0 ? new Class<?>[0] : new Class<?>[] {String.class};
        return db.getClass().getMethod(method, types).invoke(db, (Object[]) name);
    }

    // Duplicates are stored and counted, deletePlayer removes every copy of a name and says
    // whether it removed any, names with quotes are matched as they are, and deleteAll empties
    // the table.
    @Test
    public void favouritesStored() throws Exception {
        for (SQLiteOpenHelper db : new SQLiteOpenHelper[] {new PlayersDb(context), new EuroPlayersDb(context),
                new LadiesPlayersDb(context), new SeniorsPlayersDb(context)}) {
            String name = db.getClass().getSimpleName();
            call(db, "addPlayer", "Al Brand");
            call(db, "addPlayer", "Al Brand");
            call(db, "addPlayer", "Sean O'Hare");
            // Three rows: both copies of Al Brand plus Sean O'Hare.
            assertEquals(name, 3L, call(db, "countPlayers"));
            assertEquals(name, true, call(db, "hasPlayer", "Sean O'Hare"));
            // The quoted string must be matched as literal text, so it finds no stored name.
            assertEquals(name, false, call(db, "hasPlayer", "x' or '1'='1"));
            assertEquals(name, false, call(db, "hasPlayer", "Bo Crane"));

            assertEquals(name, true, call(db, "deletePlayer", "Al Brand"));
            assertEquals(name, false, call(db, "hasPlayer", "Al Brand"));
            // Only Sean O'Hare is left, since both copies of Al Brand went in the one delete.
            assertEquals(name, 1L, call(db, "countPlayers"));

            // The quoted string deletes nothing, so the count stays at 1.
            assertEquals(name, false, call(db, "deletePlayer", "x' or '1'='1"));
            assertEquals(name, 1L, call(db, "countPlayers"));
            call(db, "deletePlayer", "Sean O'Hare");
            assertEquals(name, 0L, call(db, "countPlayers"));

            call(db, "addPlayer", "Al Brand");
            call(db, "addPlayer", "Bo Crane");
            call(db, "deleteAll");
            assertEquals(name, 0L, call(db, "countPlayers"));
            assertEquals(name, false, call(db, "hasPlayer", "Bo Crane"));
        }
    }

    // Both values read as unset until written, then as written.
    @Test
    public void prefsRoundTrip() {
        // 0 and "" are the values read before anything is written in this test's fresh
        // preferences.
        assertEquals(0, AppPrefs.getTimesUsed(context));
        assertEquals("", AppPrefs.getFavsUsed(context));

        AppPrefs.setTimesUsed(context, 7);
        AppPrefs.setFavsUsed(context, "Al Brand");

        assertEquals(7, AppPrefs.getTimesUsed(context));
        assertEquals("Al Brand", AppPrefs.getFavsUsed(context));
    }

    // Opening the PGA screen adds one to the times-used counter.
    @Test
    public void pgaScreenCountsUse() throws Exception {
        // Starting at 4 means a single use must read back as 5.
        AppPrefs.setTimesUsed(context, 4);
        FeedServer feed = Screens.startFeed(data.getRoot());
        try {
            // setup runs create, start and resume, so section 0, the PGA screen, is shown and its
            // load starts.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Screens.awaitLoad(activity, null);
        } finally {
            feed.stop();
            // System properties are JVM-wide, so they are cleared here to keep them from carrying
            // over into later tests.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }

        assertEquals(5, AppPrefs.getTimesUsed(context));
    }
}
