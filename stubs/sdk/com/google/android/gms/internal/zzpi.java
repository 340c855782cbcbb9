/*
 * Stand-in for the SDK's main-thread utilities (Google Mobile Ads SDK internals, an ad service: not rebuilt). Only the members the
 * app's ad overlay classes call; nothing in the app starts them.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class zzpi
{
	/** a handler on the main thread */
	public static final Handler a = new Handler(Looper.getMainLooper());

	/** starts the activity of intent */
	public static void a(Context context, Intent intent)
	{
		context.startActivity(intent);
	}
}
