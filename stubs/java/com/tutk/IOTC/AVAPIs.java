// Stand-in for the TUTK AV SDK's AVAPIs (not served; a device SDK): the module is present, no device answers.
package com.tutk.IOTC;

public class AVAPIs {
    /** Returned when no device answers in time. */
    public static final int AV_ER_TIMEOUT = -20011;

    /** Whether the AV module is loaded. */
    public static boolean a = true;
    /** Why the AV module did not load. */
    public static String b;

    public static int avClientStart(int sessionId, byte[] account, byte[] password, int timeoutSeconds,
                                    int[] serviceType, int channel) {
        return AV_ER_TIMEOUT;
    }

    public static int avClientStop(int avIndex) {
        return 0;
    }
}
