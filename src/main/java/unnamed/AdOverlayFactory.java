/*
 * Abstract factory with one method that builds an ad overlay from a context, request info, a side
 * flag and a configuration.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.overlay.zzj;

@KeepAnnotation
public abstract class AdOverlayFactory {
  public abstract zzj  createAdOverlay(Context context, AdRequestInfo adRequestInfo, boolean isRightSide, AdConfig adConfig);
}
