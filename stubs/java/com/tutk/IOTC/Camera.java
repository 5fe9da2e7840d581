// Stand-in for the TUTK IOTC SDK's Camera (not served; a device SDK): the SDK's start and release, and the listeners a
// camera reports to (see MyCamera). Member names are the app's bundled copy's.
package com.tutk.IOTC;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Camera {
    /** Session states reported to the listeners. */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_WRONG_PASSWORD = 5;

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

    /** Releases the SDK, closing its sessions. */
    public static int e0() {
        synchronized (IOTCAPIs.class) {
            IOTCAPIs.sessions.clear();
        }
        initialized = false;
        return 0;
    }

    /** Session id; -1 while there is no session. */
    public int J() {
        return -1;
    }
}
