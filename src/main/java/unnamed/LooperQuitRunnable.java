/*
 * Quits the Looper of the thread that runs it, ending that thread's message loop.
 */
package unnamed;

import android.os.Looper;

final class LooperQuitRunnable implements Runnable
{

@Override
 public final void run()
 {
  Looper.myLooper().quit();
 }
}
