// Stand-in for the Hikvision STUN client (not served; a native network library). Nothing to set up here.
package com.hik.stunclient;

public class StunClient {

    private static final StunClient INSTANCE = new StunClient();

    public static StunClient a() {
        return INSTANCE;
    }

    public void initCrashReport() {
    }

    public void setLogPrint(boolean print) {
    }

    public void stunInit() {
    }
}
