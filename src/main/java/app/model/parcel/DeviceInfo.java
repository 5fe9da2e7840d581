/*
 * Holds one device's identity (serial, name, model, channel count, version) and its connection
 * data (address, port, access token, frame width and height), and can be sent through an Android
 * Parcel. The Parcel constructor rebuilds an instance from the values that writeToParcel wrote,
 * and CREATOR is how the platform reaches that constructor.
 */
package app.model.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {
    private String serial;
    private String name;
    private String model;
    private int channelCount;
    private String version;

    private String ipAddress;
    private int port;
    private String accessToken;
    private int width;
    private int height;


    public DeviceInfo() {
    }

    /**
     * Reads must follow the exact order writeToParcel writes, which is not the order the fields
     * are declared in: port comes before ipAddress, and accessToken comes last. If the two methods
     * drift apart, values land in the wrong fields or the read fails.
     */
    protected DeviceInfo(Parcel in) {
        this.serial = in.readString();
        this.name = in.readString();
        this.model = in.readString();
        this.channelCount = in.readInt();
        this.version = in.readString();
        this.port = in.readInt();
        this.ipAddress = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.accessToken = in.readString();
    }

    /**
     * The platform calls this to rebuild a DeviceInfo from a parcel, or to size an array of them.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serial);
        dest.writeString(this.name);
        dest.writeString(this.model);
        dest.writeInt(this.channelCount);
        dest.writeString(this.version);
        dest.writeInt(port);
        dest.writeString(ipAddress);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(accessToken);
    }




}
