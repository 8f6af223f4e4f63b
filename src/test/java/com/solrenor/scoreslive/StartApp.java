/*
 * A manual run rather than a check. It starts the feed and opens a section, then prints the title,
 * header and rows, or for section 12 the address of the page it opened. It then saves a picture of
 * the window. The feed is stopped in finally even when a step throws.
 */
package com.solrenor.scoreslive;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenor.scores.live.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import feed.FeedServer;

/**
 * Starts the app in Robolectric, its host here, over the feed stand-in, opens the section that
 * -Dsection names (0 unless given) and prints what it shows; a picture of the window goes to
 * target/screens/. -Dfeed.data names another data folder than stubs/feed/data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger falls back to 0 when the property is missing or not a number.
        int section = Integer.getInteger("section", 0);
        FeedServer feed = Screens.startFeed(new File(System.getProperty("feed.data", "stubs/feed/data")));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Section 0 opens on start; its load finishes before another section replaces it.
            ListView list = Screens.awaitLoad(activity, null);
            if (section != 0) {
                activity.displayView(section);
                shadowOf(Looper.getMainLooper()).idle();
                // Section 12 shows no list, so nothing is awaited for it.
                list = section == 12 ? null : Screens.awaitLoad(activity, null);
            }
            System.out.println("== " + activity.getTitle());
            if (section == 12) {
                System.out.println("opened: " + shadowOf(activity).getNextStartedActivity().getDataString());
            }
            if (list != null) {
                System.out.println(((TextView) activity.findViewById(R.id.textView6)).getText());
                for (String row : Screens.rows(list)) {
                    System.out.println(row);
                }
            }
            View window = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes the draw
            // render real pixels.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // Each section gets its own file: -Dsection=5 writes target/screens/section-5.png,
            // replacing any earlier one, and mkdirs creates the folder when it is missing.
            File png = new File("target/screens/section-" + section + ".png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + png);
        } finally {
            feed.stop();
        }
    }
}
