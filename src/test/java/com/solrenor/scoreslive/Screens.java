package com.solrenor.scoreslive;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrenor.scores.live.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import feed.FeedServer;

/**
 * Runs the app's screens over the feed stand-in: the feed's hosts reach it through the JVM's
 * proxy settings, as they would reach the real server.
 */
public class Screens {

    public static FeedServer startFeed(File dataDir) throws Exception {
        FeedServer feed = new FeedServer(dataDir, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(feed.port()));
        return feed;
    }

    /** Idles the main looper until the shown list has an adapter other than the one given. */
    public static ListView awaitLoad(MainActivity activity, Adapter previous) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Running the posted main-thread tasks lets the background load deliver its adapter;
            // the 20 ms sleep gives that thread time between checks, for up to 20 seconds.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = activity.findViewById(R.id.list);
            // The adapters are compared by identity, so null takes the first adapter set and the
            // old adapter waits for a reload.
            if (list != null && list.getAdapter() != null && list.getAdapter() != previous) {
                return list;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the screen's load did not finish");
    }

    /** Pulls the shown screen's list down, as the user's swipe does. */
    public static void swipe(MainActivity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh);
        // setRefreshing(true) alone does not call the listener, so the private mListener field is
        // read by reflection and its onRefresh is called as a real swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The shown texts of each row, joined by " | ", a favourite's tick shown as "[x]". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            // Passing no view to reuse asks the adapter for a fresh row at each position.
            texts(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void texts(View view, List<String> texts) {
        // CheckBox is tested first because it is itself a TextView. An unchecked box or an empty
        // text adds nothing, and children are walked depth first in layout order.
        if (view instanceof CheckBox) {
            if (((CheckBox) view).isChecked()) {
                texts.add("[x]");
            }
        } else if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
