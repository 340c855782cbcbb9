/*
 * Returns null when AdsSettings reports overlays unsupported or the app targets an SDK below 11; a
 * missing ApplicationInfo skips the SDK test. Otherwise it builds a zzd from the context, the
 * app-open flag, the request's overlay flag and an OverlayVideoConfig made from the request's
 * version, id, config and tracker.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.ads.internal.overlay.zzd;
import com.google.android.gms.ads.internal.overlay.zzj;

@AdsComponent
public final class OverlayHostFactory extends AdOverlayFactory
{
  @Override
  public final zzj createAdOverlay( Context context, AdRequestInfo adRequestInfo, boolean isCreatedByAppOpenSignal, AdConfig adConfig )
  {
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    if ( ( !AdsSettings.isOverlaySupported() ) || ( ( applicationInfo != null ) && ( applicationInfo.targetSdkVersion < 11 ) ) )
    {
      return null;
    }
    return new zzd( context, isCreatedByAppOpenSignal, adRequestInfo.getViewSettings().overlayFlag, new OverlayVideoConfig( context, adRequestInfo.getVersionInfo(), adRequestInfo.getRequestId(), adConfig, adRequestInfo.getPerformanceTracker() ) );
  }
}
