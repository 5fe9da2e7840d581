/*
 * Carries a numeric code and three strings across Android Parcels, writing and reading them in one
 * fixed order so the CREATOR can rebuild an equal object.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Badge implements Parcelable {

    private int code;

    private String title;

    private String subtitle;

    private String url;

    public Badge() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    protected Badge(Parcel in) {
        this.code = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.url);
    }

    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

}
