/*
 * Holds a timestamp, an enabled flag that starts true, and a timeout read once from the config
 * store and turned from milliseconds into nanoseconds: 500 ms becomes 500,000,000.
 */
package unnamed;

import android.annotation.TargetApi;

import java.util.concurrent.TimeUnit;

@AdsComponent
@TargetApi(14)
public final class TimeoutTracker
{

    public long lastTimestamp;
    public final long timeoutNanos = TimeUnit.MILLISECONDS.toNanos(((Long)AdsServices.getConfigStore().getValue(ConfigKeys.timeoutMillis)).longValue());
    public boolean enabled = true;

    public TimeoutTracker()
    {
    }
}
