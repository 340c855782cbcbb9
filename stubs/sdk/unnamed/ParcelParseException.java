/*
 * Stand-in for the SDK's parcel read failure (Google Mobile Ads SDK internals under the app's package, an ad service: not
 * rebuilt). Only the members the app's ad overlay classes call; nothing in the app starts them.
 */
package unnamed;

import android.os.Parcel;

public final class ParcelParseException extends RuntimeException
{
	public ParcelParseException(String message, Parcel parcel)
	{
		super(message + " (parcel size " + parcel.dataSize() + ")");
	}
}
