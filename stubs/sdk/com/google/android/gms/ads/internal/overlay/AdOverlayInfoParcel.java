/*
 * Stand-in for the SDK's ad overlay description (Google Mobile Ads SDK internals, an ad service: not rebuilt). Only the members the
 * app's ad overlay classes call; nothing in the app starts them.
 */
package com.google.android.gms.ads.internal.overlay;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.zzm;
import com.google.android.gms.internal.zzqa;

import unnamed.AdOverlayInfoParcelCreator;
import unnamed.ObjectWrapperUtil;

public final class AdOverlayInfoParcel implements Parcelable
{
	public static final AdOverlayInfoParcelCreator CREATOR = new AdOverlayInfoParcelCreator();
	private static final String EXTRA = "com.google.android.gms.ads.internal.overlay.AdOverlayInfo";

	/** what the overlay tells the ad when it closes */
	public interface Listener
	{
		void e();
	}

	public final int a, k, l;
	public final zzc b;
	public final Listener c;
	public final Object d, e, f, j, o;
	public final String g, i, m, p;
	public final boolean h;
	public final zzqa n;
	public final zzm q;

	public AdOverlayInfoParcel(int a, zzc b, IBinder c, IBinder d, IBinder e, IBinder f, String g, boolean h, String i, IBinder j, int k, int l, String m, zzqa n, IBinder o, String p, zzm q)
	{
		this.a = a;
		this.b = b;
		Object listener = ObjectWrapperUtil.unwrap(c);
		this.c = listener instanceof Listener ? (Listener) listener : null;
		this.d = ObjectWrapperUtil.unwrap(d);
		this.e = ObjectWrapperUtil.unwrap(e);
		this.f = ObjectWrapperUtil.unwrap(f);
		this.g = g;
		this.h = h;
		this.i = i;
		this.j = ObjectWrapperUtil.unwrap(j);
		this.k = k;
		this.l = l;
		this.m = m;
		this.n = n;
		this.o = ObjectWrapperUtil.unwrap(o);
		this.p = p;
		this.q = q;
	}

	/** puts the overlay description into the intent that opens the ad activity */
	public static void a(Intent intent, AdOverlayInfoParcel info)
	{
		intent.putExtra(EXTRA, info);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		AdOverlayInfoParcelCreator.writeToParcel(this, dest, flags);
	}
}
