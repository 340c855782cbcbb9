/*
 * Stand-in for the SDK's interstitial look of an overlay (Google Mobile Ads SDK internals, an ad service: not rebuilt). Only the members the
 * app's ad overlay classes call; nothing in the app starts them.
 */
package com.google.android.gms.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzm implements Parcelable
{
	public static final Parcelable.Creator<zzm> CREATOR = new Parcelable.Creator<zzm>() {
		@Override
		public zzm createFromParcel(Parcel source)
		{
			zzm m = new zzm();
			m.e = source.readInt() != 0;
			m.f = source.readFloat();
			m.g = source.readInt();
			return m;
		}

		@Override
		public zzm[] newArray(int size)
		{
			return new zzm[size];
		}
	};

	/** the background is drawn as it is, its transparency, the key of its picture */
	public boolean e;
	public float f;
	public int g;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(e ? 1 : 0);
		dest.writeFloat(f);
		dest.writeInt(g);
	}
}
