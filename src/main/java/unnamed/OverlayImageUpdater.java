/*
 * A background task that looks up a bitmap in the shared bitmap store under a key from the
 * overlay. When found, it builds a drawable from it and posts an AdWindowBackgroundRunnable
 * holding this task and that drawable through zzpi.a.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.internal.overlay.zze;
import com.google.android.gms.internal.zzpi;

@KeepAnnotation
public final class OverlayImageUpdater extends BackgroundTask
{
	final zze overlay;

	private OverlayImageUpdater(zze overlayInfo)
	{
		overlay = overlayInfo;
	}

	/**
	 * The byte argument is dropped; this just calls the private constructor.
	 */
	public OverlayImageUpdater(zze overlayInfo, byte ignored)
	{
		this(overlayInfo);
	}

	@Override
	public final void runTask()
	{
		Bitmap bitmap = AdsServices.getBitmapStore()
			.bitmaps.get(overlay.b.q.g);

		// When no bitmap is stored under the key, nothing is posted.
		if (bitmap != null)
		{
			Drawable drawable = AdsServices.getImageUtils().createDrawable(com.google.android.gms.ads.internal.overlay.zze.a(overlay), bitmap, overlay.b.q.e, overlay.b.q.f);
			zzpi.a.post(new AdWindowBackgroundRunnable(this, drawable));
		}
	}

	/**
	 * Stopping needs no work, since runTask keeps no state between runs.
	 */
	@Override
	public final void onStop()
	{
	}

}
