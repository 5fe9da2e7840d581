// Stand-in for the TUTK IOTC SDK's IOTCAPIs (not served; a device SDK): no device is ever found.
package com.tutk.IOTC;

public class IOTCAPIs {
    /** Returned when no device answers for a UID. */
    public static final int IOTC_ER_DEVICE_NOT_FOUND = -1;
    /** Returned for a session id that is not open. */
    public static final int IOTC_ER_INVALID_SID = -14;

    public static int IOTC_Connect_ByUID(String uid) {
        return IOTC_ER_DEVICE_NOT_FOUND;
    }

    public static void IOTC_Connect_Stop() {
    }

    public static int IOTC_Session_Check(int sessionId, St_SInfo info) {
        return IOTC_ER_INVALID_SID;
    }
}
