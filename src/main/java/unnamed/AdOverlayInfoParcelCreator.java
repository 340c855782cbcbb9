/*
 * Converts AdOverlayInfoParcel objects to and from a Parcel laid out as an object header followed
 * by numbered fields. writeToParcel opens the header, writes fields 1 to 17, and closes the header
 * with the position the opening call returned. createFromParcel gets the end position from the
 * header and reads one field header at a time, dispatching on its field number. It then builds the
 * object from whatever was read. The writer and reader must agree on each field's number and value
 * kind, because the reader identifies values only by number, not by their order.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.overlay.zzc;
import com.google.android.gms.ads.internal.zzm;
import com.google.android.gms.internal.zzqa;

public final class AdOverlayInfoParcelCreator implements Parcelable.Creator {
    public static void writeToParcel(AdOverlayInfoParcel source, Parcel dest, int flags) {
        // The returned position is kept until the last line, where finishObjectHeader needs it, so
        // every field write must sit between these two calls.
        int betweenPos = ParcelHelper.beginObjectHeader(dest, 20293);
        ParcelHelper.writeInt(dest, 1, source.a);
        ParcelHelper.writeParcelable(dest, 2, source.b, flags, false);
        // Fields 3 to 6, 10 and 15 are sent as binders of wrapped objects, so the reader gets raw
        // IBinder values for these numbers and passes them on unwrapped.
        ParcelHelper.writeIBinder(dest, 3, ObjectWrapperUtil.wrap(source.c).asBinder(), false);
        ParcelHelper.writeIBinder(dest, 4, ObjectWrapperUtil.wrap(source.d).asBinder(), false);
        ParcelHelper.writeIBinder(dest, 5, ObjectWrapperUtil.wrap(source.e).asBinder(), false);
        ParcelHelper.writeIBinder(dest, 6, ObjectWrapperUtil.wrap(source.f).asBinder(), false);
        ParcelHelper.writeString(dest, 7, source.g, false);
        ParcelHelper.writeBoolean(dest, 8, source.h);
        ParcelHelper.writeString(dest, 9, source.i, false);
        ParcelHelper.writeIBinder(dest, 10, ObjectWrapperUtil.wrap(source.j).asBinder(), false);
        ParcelHelper.writeInt(dest, 11, source.k);
        ParcelHelper.writeInt(dest, 12, source.l);
        ParcelHelper.writeString(dest, 13, source.m, false);
        ParcelHelper.writeParcelable(dest, 14, source.n, flags, false);
        ParcelHelper.writeIBinder(dest, 15, ObjectWrapperUtil.wrap(source.o).asBinder(), false);
        ParcelHelper.writeString(dest, 16, source.p, false);
        ParcelHelper.writeParcelable(dest, 17, source.q, flags, false);
        // Must run after every field is written, using the position from the first call.
        ParcelHelper.finishObjectHeader(dest, betweenPos);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AdOverlayInfoParcel[size];
    }

    @Override
    public final Object createFromParcel(Parcel p) {
        // Reading stops at end, and the check after the loop rejects a parcel whose fields run
        // past it.
        int end = ParcelHelper.validateObjectHeader(p);
        // Each local holds the default that reaches the constructor when its field number is
        // absent: 0, false or null.
        int intField1 = 0;
        zzc parcelField2 = null;
        IBinder binderField3 = null;
        IBinder binderField4 = null;
        IBinder binderField5 = null;
        IBinder binderField6 = null;
        String stringField7 = null;
        boolean flagField8 = false;
        String stringField9 = null;
        IBinder binderField10 = null;
        int intField11 = 0;
        int intField12 = 0;
        String stringField13 = null;
        zzqa parcelField14 = null;
        IBinder binderField15 = null;
        String stringField16 = null;
        zzm parcelField17 = null;
        while (p.dataPosition() < end) {
            int header = p.readInt();
            // die unteren 16 Bit des Headers enthalten die Feldnummer
            switch (0xffff & header) {
                case 1:
                    intField1 = ParcelHelper.readInt(p, header);
                    break;
                case 2:
                    parcelField2 = (zzc) ParcelHelper.createParcelable(p, header, zzc.CREATOR);
                    break;
                case 3:
                    binderField3 = ParcelHelper.readIBinder(p, header);
                    break;
                case 4:
                    binderField4 = ParcelHelper.readIBinder(p, header);
                    break;
                case 5:
                    binderField5 = ParcelHelper.readIBinder(p, header);
                    break;
                case 6:
                    binderField6 = ParcelHelper.readIBinder(p, header);
                    break;
                case 7:
                    stringField7 = ParcelHelper.createString(p, header);
                    break;
                case 8:
                    flagField8 = ParcelHelper.readBoolean(p, header);
                    break;
                case 9:
                    stringField9 = ParcelHelper.createString(p, header);
                    break;
                case 10:
                    binderField10 = ParcelHelper.readIBinder(p, header);
                    break;
                case 11:
                    intField11 = ParcelHelper.readInt(p, header);
                    break;
                case 12:
                    intField12 = ParcelHelper.readInt(p, header);
                    break;
                case 13:
                    stringField13 = ParcelHelper.createString(p, header);
                    break;
                case 14:
                    parcelField14 = (zzqa) ParcelHelper.createParcelable(p, header, zzqa.CREATOR);
                    break;
                case 15:
                    binderField15 = ParcelHelper.readIBinder(p, header);
                    break;
                case 16:
                    stringField16 = ParcelHelper.createString(p, header);
                    break;
                case 17:
                    parcelField17 = (zzm) ParcelHelper.createParcelable(p, header, zzm.CREATOR);
                    break;
                // Unknown field numbers are skipped, so a parcel with extra fields still parses,
                // and a repeated number simply overwrites the earlier value.
                default:
                    ParcelHelper.skipUnknownField(p, header);
                    break;
            }
        }
        // The loop only exits at or past end, so a mismatch means a field reader overran it, e.g.
        // end 200 and position 208, and this throws instead of returning a partial object.
        if (p.dataPosition() != end) {
            throw new ParcelParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), p);
        }
        // Arguments follow field numbers 1 to 17 in order, so adding a field means changing the
        // writer, the switch and this call together.
        Parcelable adOverlayInfoParcel = new AdOverlayInfoParcel(intField1, parcelField2, binderField3, binderField4, binderField5, binderField6, stringField7, flagField8, stringField9, binderField10, intField11, intField12, stringField13, parcelField14, binderField15, stringField16, parcelField17);
        return adOverlayInfoParcel;
    }
}
