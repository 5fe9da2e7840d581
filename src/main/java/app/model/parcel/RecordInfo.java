/*
 * Holds one recorded session as a Parcelable: its id, its start and end times, the device serial,
 * the channel name and a file URL. Only the session id has a getter. The Parcel constructor and
 * writeToParcel must handle the fields in the same order.
 */
package app.model.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class RecordInfo implements Parcelable {

    private String sessionId;
    private Calendar startTime;
    private Calendar endTime;
    private String deviceSerial;
    private String channelName;
    private String fileUrl;

    public String getSessionId() {
        return sessionId;
    }

    public RecordInfo() {

    }

    /**
     * The two Calendar values cross the parcel as Serializable objects, so they come back as
     * Object and are cast to Calendar. The read order must match writeToParcel exactly.
     */
    protected RecordInfo(Parcel in) {
        this.sessionId = in.readString();
        this.startTime = (Calendar) in.readSerializable();
        this.endTime = (Calendar) in.readSerializable();
        this.deviceSerial = in.readString();
        this.channelName = in.readString();
        this.fileUrl = in.readString();
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(sessionId);
        // writeSerializable is used for the Calendars because Parcel has no typed writer for
        // Calendar.
        dest.writeSerializable(startTime);
        dest.writeSerializable(endTime);
        dest.writeString(deviceSerial);
        dest.writeString(channelName);
        dest.writeString(fileUrl);
    }

}
