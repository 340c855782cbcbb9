/*
 * Stand-in for the SDK's video overlay view (Google Mobile Ads SDK internals, an ad service: not rebuilt). Only the members the
 * app's ad overlay classes call; nothing in the app starts them.
 */
package com.google.android.gms.ads.internal.overlay;

public class zzl
{
	/** sends an event to the ad's page; there is no page here, so it goes nowhere */
	public static void a(zzl overlay, String event, String[] params)
	{
	}
}
