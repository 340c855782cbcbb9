/*
 * Stand-in for the SDK's ad click target of an overlay (Google Mobile Ads SDK internals, an ad service: not rebuilt). Only the members the
 * app's ad overlay classes call; nothing in the app starts them.
 */
package com.google.android.gms.ads.internal.overlay;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzc implements Parcelable
{
	public static final Parcelable.Creator<zzc> CREATOR = new Parcelable.Creator<zzc>() {
		@Override
		public zzc createFromParcel(Parcel source)
		{
			return new zzc();
		}

		@Override
		public zzc[] newArray(int size)
		{
			return new zzc[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	}
}
