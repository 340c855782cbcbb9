/*
 * Starts an ad overlay from an AdOverlayInfoParcel in one of two ways. When field l is 4 and d is
 * null, it calls c.e() if c is set, then passes b and j to the launcher from AdsServices and
 * returns. In every other case it builds an explicit intent for the AdActivity class name, writes
 * the parcel into it, adds flags as needed and starts it through zzpi.a.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.internal.zzpi;

@KeepAnnotation
public final class AdOverlayLauncher
{
    public static void launchAdOverlay(Context context, AdOverlayInfoParcel overlayInfo, boolean deferLoadURL)
    {
        // This is the only case that skips the intent; any other value of l, or a non-null d,
        // falls through to the intent path.
        if (overlayInfo.l == 4 && overlayInfo.d == null)
        {
            if (overlayInfo.c != null)
            {
                overlayInfo.c.e();
            }

            AdsServices.getLauncher().launch(context, overlayInfo.b, overlayInfo.j);
            return;
        }

        Intent intent = new Intent();
        intent.setClassName(context, "com.google.android.gms.ads.AdActivity");
        intent.putExtra("com.google.android.gms.ads.internal.overlay.useClientJar",
                        overlayInfo.n.e);
        intent.putExtra("shouldCallOnOverlayOpened", deferLoadURL);
        // The parcel is written in after the two extras, so all three travel in the same intent.
        AdOverlayInfoParcel.a(intent, overlayInfo);

        if (!AdsSettings.isEnabled())
        {
            intent.addFlags(524288);
        }

        if (!(context instanceof Activity))
        {
            intent.addFlags(268435456);
        }
        AdsServices.getUtils();
        zzpi.a(context, intent);
    }
}
