// Stand-in for the TUTK AV SDK's AVAPIs (not served; a device SDK): an AV client starts on an open session when the
// camera accepts the password.
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;

public class AVAPIs {
    /** Returned when the camera refuses the account or password. */
    public static final int AV_ER_WRONG_PASSWORD = -20009;
    /** Returned when no device answers in time (no open session). */
    public static final int AV_ER_TIMEOUT = -20011;

    /** Whether the AV module is loaded. */
    public static boolean a = true;
    /** Why the AV module did not load. */
    public static String b;

    /** Starts an AV client on the session's channel: the channel, or an error. */
    public static int avClientStart(int sessionId, byte[] account, byte[] password, int timeoutSeconds,
                                    int[] serviceType, int channel) {
        String uid = IOTCAPIs.uidOf(sessionId);
        if (uid == null) {
            return AV_ER_TIMEOUT;
        }
        return Device.of(uid).accepts(new String(password, StandardCharsets.UTF_8)) ? channel : AV_ER_WRONG_PASSWORD;
    }

    public static int avClientStop(int avIndex) {
        return 0;
    }
}
