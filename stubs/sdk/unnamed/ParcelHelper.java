/*
 * Stand-in for the SDK's numbered-field parcel format (Google Mobile Ads SDK internals under the app's package, an ad service: not
 * rebuilt). Only the members the app's ad overlay classes call; nothing in the app starts them.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/** each field: a header int (size << 16 | id, or 0xffff << 16 | id and then the size), then its content */
public final class ParcelHelper
{
	private static int begin(Parcel dest, int id)
	{
		dest.writeInt(0xffff0000 | id);
		dest.writeInt(0);
		return dest.dataPosition();
	}

	private static void finish(Parcel dest, int start)
	{
		int end = dest.dataPosition();
		dest.setDataPosition(start - 4);
		dest.writeInt(end - start);
		dest.setDataPosition(end);
	}

	/** the content size of the field whose header was read */
	private static int size(Parcel p, int header)
	{
		return (header & 0xffff0000) != 0xffff0000 ? header >>> 16 : p.readInt();
	}

	public static int beginObjectHeader(Parcel dest, int id)
	{
		return begin(dest, id);
	}

	public static void finishObjectHeader(Parcel dest, int start)
	{
		finish(dest, start);
	}

	/** reads the object header: the position where the object ends */
	public static int validateObjectHeader(Parcel p)
	{
		int header = p.readInt();
		int size = size(p, header);
		if ((header & 0xffff) != 20293) throw new ParcelParseException("Expected object header, got " + Integer.toHexString(header), p);
		return p.dataPosition() + size;
	}

	public static void writeInt(Parcel dest, int id, int value)
	{
		int start = begin(dest, id);
		dest.writeInt(value);
		finish(dest, start);
	}

	public static void writeBoolean(Parcel dest, int id, boolean value)
	{
		writeInt(dest, id, value ? 1 : 0);
	}

	public static void writeString(Parcel dest, int id, String value, boolean writeNull)
	{
		if (value == null && !writeNull) return;
		int start = begin(dest, id);
		dest.writeString(value);
		finish(dest, start);
	}

	public static void writeIBinder(Parcel dest, int id, IBinder value, boolean writeNull)
	{
		if (value == null && !writeNull) return;
		int start = begin(dest, id);
		dest.writeStrongBinder(value);
		finish(dest, start);
	}

	public static void writeParcelable(Parcel dest, int id, Parcelable value, int flags, boolean writeNull)
	{
		if (value == null && !writeNull) return;
		int start = begin(dest, id);
		if (value != null) value.writeToParcel(dest, flags);
		finish(dest, start);
	}

	public static int readInt(Parcel p, int header)
	{
		int end = size(p, header) + p.dataPosition();
		int value = p.readInt();
		p.setDataPosition(end);
		return value;
	}

	public static boolean readBoolean(Parcel p, int header)
	{
		return readInt(p, header) != 0;
	}

	public static String createString(Parcel p, int header)
	{
		int end = size(p, header) + p.dataPosition();
		String value = p.readString();
		p.setDataPosition(end);
		return value;
	}

	public static IBinder readIBinder(Parcel p, int header)
	{
		int end = size(p, header) + p.dataPosition();
		IBinder value = p.readStrongBinder();
		p.setDataPosition(end);
		return value;
	}

	public static Object createParcelable(Parcel p, int header, Parcelable.Creator<?> creator)
	{
		int size = size(p, header), end = size + p.dataPosition();
		Object value = size == 0 ? null : creator.createFromParcel(p);
		p.setDataPosition(end);
		return value;
	}

	public static void skipUnknownField(Parcel p, int header)
	{
		p.setDataPosition(size(p, header) + p.dataPosition());
	}
}
