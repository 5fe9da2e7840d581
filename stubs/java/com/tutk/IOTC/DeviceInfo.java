// Stand-in for the TUTK SDK's DeviceInfo (not served; a device SDK).
package com.tutk.IOTC;

import android.graphics.Bitmap;

public class DeviceInfo {
    public long DBID;
    public String UUID;
    public String NickName;
    public String UID;
    public String View_Account;
    public String View_Password;
    public String Status;
    public int EventNotification;
    public int ChannelIndex;
    public int VideoQuality;
    public Bitmap Snapshot;

    public DeviceInfo(long dbId, String uuid, String nickName, String uid, String viewAccount, String viewPassword,
                      String status, int eventNotification, int channelIndex, Bitmap snapshot) {
        DBID = dbId;
        UUID = uuid;
        NickName = nickName;
        UID = uid;
        View_Account = viewAccount;
        View_Password = viewPassword;
        Status = status;
        EventNotification = eventNotification;
        ChannelIndex = channelIndex;
        Snapshot = snapshot;
    }
}
