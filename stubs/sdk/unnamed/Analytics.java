/*
 * Stand-in for the tracking SDK's analytics entry point (an outside tracking service, not rebuilt;
 * the app imports it from package "unnamed"). Only the members the app calls; it records and sends
 * nothing.
 */
package unnamed;

import android.content.Context;

public class Analytics {
    private static final Analytics instance = new Analytics();

    public static void init(Context context) {
    }

    public static Analytics getInstance() {
        return instance;
    }

    public void track(TrackingSource source) {
    }
}
