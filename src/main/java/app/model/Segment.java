/*
 * Parcels a labeled segment with size, weight and an active flag, reading fields back in the order
 * they were written.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Segment implements Parcelable {

    private String label;

    private int size;

    private int segmentWeight;

    private boolean active;

    public Segment() {
    }

    protected Segment(Parcel in) {
        this.label = in.readString();
        this.size = in.readInt();
        this.segmentWeight = in.readInt();
        // The boolean travels as an int: writeToParcel stores 1 or 0, and only 1 reads back as
        // true.
        this.active = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeInt(this.size);
        dest.writeInt(this.segmentWeight);
        // Must stay paired with the == 1 test in the Parcel constructor.
        dest.writeInt(this.active ? 1 : 0);
    }

    public static final Creator<Segment> CREATOR = new Creator<Segment>() {
        @Override
        public Segment createFromParcel(Parcel in) {
            return new Segment(in);
        }

        @Override
        public Segment[] newArray(int size) {
            return new Segment[size];
        }
    };

}
