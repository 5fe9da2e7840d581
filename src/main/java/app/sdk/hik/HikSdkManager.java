/*
 * Creates a single HikSdkManager on first use, guarded by a static lock, but only when
 * HCNetSDK.a() returns a non-null object; until then getInstance returns null and the next call
 * tries again.
 */
package app.sdk.hik;

import com.hikvision.netsdk.HCNetSDK;

public class HikSdkManager {

    static HikSdkManager instance;
    static Object lock = new Object();

    private HikSdkManager(HCNetSDK sdk) {
    }

    public static HikSdkManager getInstance() {

        synchronized (lock) {
            if (instance == null) {

                HCNetSDK sdk =  HCNetSDK.a();
                if (sdk == null) {

                    return null;

                }

                instance = new HikSdkManager(sdk);
            }
        }

        return instance;
    }


    public void release() {
        synchronized (lock) {
            // Nothing to release.
        }
    }
}
