// Stand-in for the EZVIZ stream SDK's task manager (not served; a device stream SDK).
package com.ezviz.stream;

import android.os.HandlerThread;
import android.os.Looper;

public class b {

    private HandlerThread thread;

    /** The looper the players post their timers to. */
    public synchronized Looper a() {
        if (thread == null) {
            thread = new HandlerThread("EZTaskMgr");
            thread.start();
        }
        return thread.getLooper();
    }
}
