// Stand-in for the Hikvision HCNetSDK (not served; a native device SDK). The SDK cannot be created here.
package com.hikvision.netsdk;

public class HCNetSDK {

    /** The SDK instance; null when it cannot be created. */
    public static HCNetSDK a() {
        return null;
    }
}
