/*
 * Parcels a key, value and integer priority, written and read in the same fixed order so CREATOR
 * can rebuild the tag.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Tag implements Parcelable {

    private String key;

    private String value;

    private int priority;

    public Tag() {
    }

    /**
     * Reads key, value, then priority, matching writeToParcel; null strings written there come
     * back as null.
     */
    protected Tag(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
        this.priority = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeInt(this.priority);
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

}
