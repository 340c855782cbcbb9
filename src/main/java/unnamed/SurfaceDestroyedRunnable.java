/*
 * When run, passes the stored overlay, the name "surfaceDestroyed" and an empty argument array to
 * zzl.a.
 */
package unnamed;

import com.google.android.gms.ads.internal.overlay.zzl;

public final class SurfaceDestroyedRunnable implements Runnable
{

 private zzl overlay;
 public SurfaceDestroyedRunnable( zzl zzl )
 {
  this.overlay = zzl;
 }

@Override
 public final void run()
 {
  zzl.a( this.overlay, "surfaceDestroyed", new String[0] );
 }
}
