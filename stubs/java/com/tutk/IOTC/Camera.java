// Stand-in for the TUTK IOTC SDK's Camera (not served; a device SDK): no device ever answers here, so a connect
// reports "connecting" and then a failed session to the registered listeners. Member names are the app's bundled copy's.
package com.tutk.IOTC;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Camera {
    /** Session states reported to the listeners. */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECT_FAILED = 8;

    private static boolean initialized;

    protected final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();

    /** Initializes the SDK. */
    public static int K() {
        initialized = true;
        return 0;
    }

    /** Whether the SDK is initialized. */
    public static boolean M() {
        return initialized;
    }

    /** Releases the SDK. */
    public static int e0() {
        initialized = false;
        return 0;
    }

    /** Session id; -1 while there is no session. */
    public int J() {
        return -1;
    }
}
