/*
 * Stand-in for the SDK's version info of an overlay (Google Mobile Ads SDK internals, an ad service: not rebuilt). Only the members the
 * app's ad overlay classes call; nothing in the app starts them.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzqa implements Parcelable
{
	public static final Parcelable.Creator<zzqa> CREATOR = new Parcelable.Creator<zzqa>() {
		@Override
		public zzqa createFromParcel(Parcel source)
		{
			zzqa v = new zzqa();
			v.e = source.readInt() != 0;
			return v;
		}

		@Override
		public zzqa[] newArray(int size)
		{
			return new zzqa[size];
		}
	};

	/** the overlay runs from the client's own library */
	public boolean e;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(e ? 1 : 0);
	}
}
