/*
 * Holds one schedule entry (name, three flags, start and end times, priority, location, timestamp,
 * notes, owner and color) and passes it between Android components as a Parcelable. The parcel
 * order differs from the field declaration order: writeToParcel interleaves strings, bytes, an int
 * and a long. The nested creator must read each value with the matching type at the same position,
 * or every later value is misread.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.time.LocalDate;

import kotlin.jvm.internal.Intrinsics;

public final class ScheduleEntry implements Parcelable {
    public static final ScheduleEntryCreator CREATOR = new ScheduleEntryCreator();
    public String name = "";
    public boolean enabled;
    public boolean pinned;
    public boolean archived;
    public long timestamp;
    public int priority;
    public String startTime = "";
    public String endTime = "";
    public String location = "";
    public String notes = "";
    public String owner = "";
    public String color = "";
    
    public ScheduleEntry() {
        LocalDate referenceDate = LocalDate.now();
        Intrinsics.checkNotNullExpressionValue(referenceDate, "now()");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.name);
        // Each flag is stored as one byte, 1 for true and 0 for false, and is read back as true
        // for any nonzero byte.
        parcel.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.pinned ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.archived ? (byte) 1 : (byte) 0);
        parcel.writeString(this.startTime);
        parcel.writeInt(this.priority);
        parcel.writeString(this.endTime);
        parcel.writeString(this.location);
        // The long comes after location, so the creator calls readLong at exactly this point in
        // the sequence.
        parcel.writeLong(this.timestamp);
        parcel.writeString(this.notes);
        parcel.writeString(this.owner);
        parcel.writeString(this.color);
    }

    public static final class ScheduleEntryCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            ScheduleEntry scheduleEntry = new ScheduleEntry();
            String readString = parcel.readString();
            // Every string read here must be non-null, so a field holding null when it was written
            // makes unparcelling fail at its check.
            Intrinsics.checkNotNull(readString);
            scheduleEntry.name = readString;
            // archived starts true and is cleared only when its byte is 0. This matches the != 0
            // test used for the other two flags: byte 1 gives true and byte 0 gives false.
            boolean archived = true;
            scheduleEntry.enabled = parcel.readByte() != 0;
            scheduleEntry.pinned = parcel.readByte() != 0;
            if (parcel.readByte() == 0) {
                archived = false;
            }
            scheduleEntry.archived = archived;
            String readString2 = parcel.readString();
            Intrinsics.checkNotNull(readString2);
            scheduleEntry.startTime = readString2;
            scheduleEntry.priority = parcel.readInt();
            String readString3 = parcel.readString();
            Intrinsics.checkNotNull(readString3);
            scheduleEntry.endTime = readString3;
            String readString4 = parcel.readString();
            Intrinsics.checkNotNull(readString4);
            scheduleEntry.location = readString4;
            scheduleEntry.timestamp = parcel.readLong();
            String readString5 = parcel.readString();
            Intrinsics.checkNotNull(readString5);
            scheduleEntry.notes = readString5;
            String readString6 = parcel.readString();
            Intrinsics.checkNotNull(readString6);
            scheduleEntry.owner = readString6;
            String readString7 = parcel.readString();
            Intrinsics.checkNotNull(readString7);
            scheduleEntry.color = readString7;
            return scheduleEntry;
        }

        @Override
        public Object[] newArray(int i) {
            return new ScheduleEntry[i];
        }
    }
}
