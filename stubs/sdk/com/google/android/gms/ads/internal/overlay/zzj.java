/*
 * Stand-in for the SDK's ad overlay (Google Mobile Ads SDK internals, an ad service: not rebuilt). Only the members the
 * app's ad overlay classes call; nothing in the app starts them.
 */
package com.google.android.gms.ads.internal.overlay;

public interface zzj
{
}
