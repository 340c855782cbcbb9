/*
 * Stand-in for the SDK's ad overlay activity helper (Google Mobile Ads SDK internals, an ad service: not rebuilt). Only the members the
 * app's ad overlay classes call; nothing in the app starts them.
 */
package com.google.android.gms.ads.internal.overlay;

import android.app.Activity;

public class zze
{
	/** the overlay's description */
	public AdOverlayInfoParcel b;
	private Activity activity;

	/** the activity that shows the overlay */
	public static Activity a(zze overlay)
	{
		return overlay.activity;
	}
}
