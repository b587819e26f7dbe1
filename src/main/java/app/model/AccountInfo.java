package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class AccountInfo implements Parcelable {
    /**
     * Android finds the unparcelling factory through this public static field named CREATOR.
     */
    public static final AccountInfoCreator CREATOR = new AccountInfoCreator();
    public String title = "";
    public String copyright = "";
    public String oldTestament = "";
    public String newTestament = "";
    public String path = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.title);
        parcel.writeString(this.copyright);
        parcel.writeString(this.oldTestament);
        parcel.writeString(this.newTestament);
        parcel.writeString(this.path);
    }

    public static final class AccountInfoCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            AccountInfo accountInfo = new AccountInfo();
            String readString = parcel.readString();
            // A null string read back fails this non-null check, so every field must hold a
            // non-null value when it is written.
            Intrinsics.checkNotNull(readString);
            accountInfo.title = readString;
            String readString2 = parcel.readString();
            Intrinsics.checkNotNull(readString2);
            accountInfo.copyright = readString2;
            String readString3 = parcel.readString();
            Intrinsics.checkNotNull(readString3);
            accountInfo.oldTestament = readString3;
            String readString4 = parcel.readString();
            Intrinsics.checkNotNull(readString4);
            accountInfo.newTestament = readString4;
            String readString5 = parcel.readString();
            Intrinsics.checkNotNull(readString5);
            accountInfo.path = readString5;
            return accountInfo;
        }

        @Override
        public Object[] newArray(int i) {
            return new AccountInfo[i];
        }
    }
}
