/*
 * A record with five fields that Android can pass between components as a Parcel. The constructor
 * that takes a Parcel must read the fields in the same order writeToParcel writes them: key,
 * label, uri, mimeType, then timestamp.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordInfo implements Parcelable {
    public String key;
    public String label;
    public String uri;
    public String mimeType;

    public long timestamp;

    public RecordInfo() {

    }

    /**
     * Reads the values in the order writeToParcel wrote them; swapping any two strings would put
     * each value in the wrong field.
     */
    protected RecordInfo(Parcel in) {
        key = in.readString();
        label = in.readString();
        uri = in.readString();
        mimeType = in.readString();
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(label);
        dest.writeString(uri);
        dest.writeString(mimeType);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android calls this factory to rebuild records and record arrays from parcels.
     */
    public static final Creator<RecordInfo> CREATOR = new Creator<RecordInfo>() {
        @Override
        public RecordInfo createFromParcel(Parcel in) {
            return new RecordInfo(in);
        }

        @Override
        public RecordInfo[] newArray(int size) {
            return new RecordInfo[size];
        }
    };
}
