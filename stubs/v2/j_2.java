// Stand-in for the analytics service's tracker, which can't be had here: it logs each hit and
// sends nothing.
package v2;

import android.util.Log;

import java.util.Map;

public class j_2 {

    private static final String TAG = "Analytics";

    private final String trackingId;
    private String screenName;
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;

    j_2(String trackingId) {
        this.trackingId = trackingId;
    }

    public void s(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void c(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void h(boolean enabled) {
        autoActivityTracking = enabled;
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
