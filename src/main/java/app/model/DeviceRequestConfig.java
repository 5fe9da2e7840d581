/*
 * Extends the base request settings with device and screen details, appending its own fields to
 * the Parcel after the parent's so one stream holds both. The Parcel constructor and writeToParcel
 * mirror each other field by field, and CREATOR rebuilds the subclass type.
 */
package app.model;

import android.os.Parcel;

public class DeviceRequestConfig extends RequestConfig {

    private String vendor = null;

    private String product = null;

    private String build = null;

    private String firmware = null;

    private int screenWidth = 0;

    private int screenHeight = 0;

    private int orientation;

    private int dpi = -1;

    private int density = -1;

    private int depthBits = 0;

    private int colorDepth = 0;

    private String userAgent = "";

    private long timestamp = 0;

    private int bootCount = -1;

    protected int uptime = -1;

    private String deviceId;

    private String deviceName;

    private long lastSeen;

    private String[] tags;

    public DeviceRequestConfig() {
    }

    protected DeviceRequestConfig(Parcel in) {
        // The parent's fields come first in the stream, so the parent must consume them before any
        // device field is read.
        super(in);
        this.vendor = in.readString();
        this.product = in.readString();
        this.build = in.readString();
        this.firmware = in.readString();
        this.screenWidth = in.readInt();
        this.screenHeight = in.readInt();
        // Read order here follows writeToParcel, not declaration order: the ids sit between the
        // screen size and orientation.
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.orientation = in.readInt();
        this.dpi = in.readInt();
        this.density = in.readInt();
        this.depthBits = in.readInt();
        this.colorDepth = in.readInt();
        this.userAgent = in.readString();
        this.timestamp = in.readLong();
        this.bootCount = in.readInt();
        this.uptime = in.readInt();
        this.lastSeen = in.readLong();
        // Length prefix written by writeToParcel; zero means the array was null or empty, and tags
        // then stays null, so an empty array comes back as null.
        int len = in.readInt();
        if(len > 0) {
            // The target array is pre-sized from the prefix before readStringArray fills it.
            this.tags = new String[len];
            in.readStringArray(this.tags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.vendor);
        dest.writeString(this.product);
        dest.writeString(this.build);
        dest.writeString(this.firmware);
        dest.writeInt(this.screenWidth);
        dest.writeInt(this.screenHeight);
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeInt(this.orientation);
        dest.writeInt(this.dpi);
        dest.writeInt(this.density);
        dest.writeInt(this.depthBits);
        dest.writeInt(this.colorDepth);
        dest.writeString(this.userAgent);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.bootCount);
        dest.writeInt(this.uptime);
        dest.writeLong(this.lastSeen);
        // Writes a count before the array so the reader can size it; null and zero-length arrays
        // both write just 0.
        if(this.tags != null && this.tags.length != 0) {
            dest.writeInt(tags.length);
            dest.writeStringArray(this.tags);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Creator<DeviceRequestConfig> CREATOR = new Creator<DeviceRequestConfig>() {
        @Override
        public DeviceRequestConfig createFromParcel(Parcel in) {
            return new DeviceRequestConfig(in);
        }

        @Override
        public DeviceRequestConfig[] newArray(int size) {
            return new DeviceRequestConfig[size];
        }
    };
}
