// Stand-in for the analytics service's tracker, which can't be had here: it logs each hit and
// sends nothing.
package v2;

import android.util.Log;

import java.util.Map;

public class j_2 {

    private static final String TAG = "Analytics";

    private final String trackingId;
    private String screenName;

    j_2(String trackingId) {
        this.trackingId = trackingId;
    }

    // Exception reporting, advertising id collection and automatic activity tracking: options of
    // hits that are never sent, so they change nothing here
    public void s(boolean enabled) {
    }

    public void c(boolean enabled) {
    }

    public void h(boolean enabled) {
    }

    // Sets the screen name sent with later hits
    public void C(String name) {
        screenName = name;
    }

    // Logs the hit with the screen name
    public void t(Map<String, String> hit) {
        Log.d(TAG, trackingId + " screen=" + screenName + " hit=" + hit);
    }
}
