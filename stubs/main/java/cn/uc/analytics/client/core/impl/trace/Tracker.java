// Stand-in for the analytics client's Tracker, which is not served: it only logs each event.
package cn.uc.analytics.client.core.impl.trace;

import android.util.Log;

public class Tracker {
    public static void track(int event) {
        Log.i("Tracker", "track " + event);
    }
}
