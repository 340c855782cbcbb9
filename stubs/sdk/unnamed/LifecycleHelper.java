/*
 * Stand-in for the tracking SDK's activity lifecycle helper (an outside tracking service, not
 * rebuilt). Only the members the app calls; it records and sends nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class LifecycleHelper {
    private static final LifecycleHelper instance = new LifecycleHelper();

    public static LifecycleHelper getInstance(Context context) {
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
