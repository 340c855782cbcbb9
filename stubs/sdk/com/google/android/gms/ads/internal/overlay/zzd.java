/*
 * Stand-in for the SDK's video ad overlay (Google Mobile Ads SDK internals, an ad service: not rebuilt). Only the members the
 * app's ad overlay classes call; nothing in the app starts them.
 */
package com.google.android.gms.ads.internal.overlay;

import android.content.Context;

import unnamed.OverlayVideoConfig;

public final class zzd implements zzj
{
	public zzd(Context context, boolean createdByAppOpenSignal, boolean overlayFlag, OverlayVideoConfig config)
	{
	}
}
