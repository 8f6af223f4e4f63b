// Stand-in for the analytics service's client, which can't be had here: it keeps the calls the
// app makes and sends nothing.
package v2;

import android.content.Context;

public class d_2 {

    private static d_2 instance;

    // Returns the one instance
    public static d_2 k(Context context) {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    // Sets the dispatch period in seconds; nothing is dispatched here
    public void o(int seconds) {
    }

    // Returns a new tracker for the tracking id
    public j_2 m(String trackingId) {
        return new j_2(trackingId);
    }
}
