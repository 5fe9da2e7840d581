// Stand-in for the EZVIZ stream SDK's client manager (not served; a device stream SDK): hands out the stream clients.
package com.ezviz.stream;

import android.content.Context;

public class EZStreamClientManager {

    private static EZStreamClientManager instance;

    /** Header-timeout flag read by the players; off here. */
    public boolean b;

    private final com.ezviz.stream.b taskManager = new com.ezviz.stream.b();

    /** Receives stream client errors. */
    public interface b {
        void a(int errorCode, String errorDesc);
    }

    public static synchronized EZStreamClientManager c(Context context) {
        if (instance == null) {
            instance = new EZStreamClientManager();
        }
        return instance;
    }

    /** Sets debug logging; nothing to log here. */
    public void l(boolean debug) {
    }

    /** Sets the error listener; the stream clients here report their errors by their results. */
    public void k(b listener) {
    }

    public com.ezviz.stream.b i() {
        return taskManager;
    }

    /** Creates a stream client for the stream id. */
    public c_2 f(String streamId) {
        return new c_2(streamId);
    }

    /** Clears the cached tokens; none are kept here. */
    public void b() {
    }
}
