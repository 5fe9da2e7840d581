// Stand-in for the TUTK IOTC SDK's IOTCAPIs (not served; a device SDK): a connect by UID takes a moment and opens a
// session with a camera that is on a network (see Device); sessions are numbered from 0 in the order they open, until the SDK is released.
package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.List;

public class IOTCAPIs {
    /** Returned when no device answers for a UID. */
    public static final int IOTC_ER_DEVICE_NOT_FOUND = -1;
    /** Returned for a session id that is not open. */
    public static final int IOTC_ER_INVALID_SID = -14;

    /** The UID each open session reaches, by session id. */
    static final List<String> sessions = new ArrayList<>();

    /** Blocks while the camera is looked for over the network (a moment), as a device's connect does. */
    public static int IOTC_Connect_ByUID(String uid) {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (IOTCAPIs.class) {
            if (!Device.of(uid).online()) {
                return IOTC_ER_DEVICE_NOT_FOUND;
            }
            sessions.add(uid);
            return sessions.size() - 1;
        }
    }

    /** Stops a connect in progress; a connect here answers at once. */
    public static void IOTC_Connect_Stop() {
    }

    /** Closes an open session; its id then reaches no camera. */
    public static synchronized void IOTC_Session_Close(int sessionId) {
        if (uidOf(sessionId) != null) {
            sessions.set(sessionId, null);
        }
    }

    public static int IOTC_Session_Check(int sessionId, St_SInfo info) {
        return uidOf(sessionId) != null ? 0 : IOTC_ER_INVALID_SID;
    }

    static synchronized String uidOf(int sessionId) {
        return sessionId >= 0 && sessionId < sessions.size() ? sessions.get(sessionId) : null;
    }
}
