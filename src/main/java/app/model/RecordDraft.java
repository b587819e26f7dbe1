/*
 * Holds a draft record (title, summary, source, a ContentValues map, MIME type and path) plus a
 * FileHeader, and passes it between Android components as a Parcelable. writeToParcel writes six
 * of these fields in a fixed order, and the nested creator reads them back in that same order into
 * a fresh instance, so both sequences must be edited together.
 */
package app.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class RecordDraft implements Parcelable {
    public static final RecordDraftCreator CREATOR = new RecordDraftCreator();
    public String title = "";
    public String summary = "";
    public String source = "";
    public ContentValues values = new ContentValues();
    public String mimeType = "";
    public String path = "";
    /**
     * Starts as a default header of type 1, and a freshly unparcelled draft keeps this default
     * because the creator never sets it.
     */
    public FileHeader fileInfo = new FileHeader();

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public FileHeader getFileInfo() {
        return fileInfo;
    }

    public void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    /**
     * Unlike setTitle and setPath, this setter and setValues store their argument without a null
     * check.
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setValues(ContentValues values) {
        this.values = values;
    }

    public void setPath(String path) {
        Intrinsics.checkNotNullParameter(path, "<set-?>");
        this.path = path;
    }

    public void setFileInfo(FileHeader fileInfo) {
        Intrinsics.checkNotNullParameter(fileInfo, "<set-?>");
        this.fileInfo = fileInfo;
    }

    // fileInfo is not written to the parcel
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.title);
        parcel.writeString(this.summary);
        parcel.writeString(this.source);
        // The map is nested as a Parcelable using the caller's flags, so the creator must read it
        // back with readParcelable in this fourth position.
        parcel.writeParcelable(this.values, i);
        parcel.writeString(this.mimeType);
        parcel.writeString(this.path);
    }

    public static final class RecordDraftCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            final RecordDraft recordDraft = new RecordDraft();
            String readString = parcel.readString();
            Intrinsics.checkNotNull(readString);
            recordDraft.title = readString;
            String readString1 = parcel.readString();
            Intrinsics.checkNotNull(readString1);
            recordDraft.summary = readString1;
            String readString2 = parcel.readString();
            Intrinsics.checkNotNull(readString2);
            recordDraft.source = readString2;
            // Passing the ContentValues class loader lets the nested map be rebuilt; a null map,
            // like a null string, fails its non-null check.
            Parcelable parcelable = parcel.readParcelable(ContentValues.class.getClassLoader());
            Intrinsics.checkNotNull(parcelable);
            recordDraft.values = (ContentValues) parcelable;
            String readString3 = parcel.readString();
            Intrinsics.checkNotNull(readString3);
            recordDraft.mimeType = readString3;
            String readString4 = parcel.readString();
            Intrinsics.checkNotNull(readString4);
            recordDraft.path = readString4;
            return recordDraft;
        }

        @Override
        public Object[] newArray(int i) {
            return new RecordDraft[i];
        }
    }
}
