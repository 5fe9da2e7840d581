/*
 * A front end that loads two native libraries when the class is loaded, then forwards each
 * instance call to the SdkContext singleton. The constructor stores that SdkContext in a static
 * field, so getInstance must run before any other instance method. getVersion is static and
 * returns a fixed string.
 */
package app.sdk;

import android.content.Context;

import app.data.ApiException;
import app.model.parcel.DeviceInfo;
import camera.util.Logger;

public class GlobalSDK {
    private static SdkContext sdk;
    private static GlobalSDK instance = null;

    private GlobalSDK() {
        // getVersion reads no state, so it works here before sdk is assigned.
        Logger.logFatal("EZGlobalSDK", "construct EZGlobalSDK, version: " + getVersion());
        sdk = SdkContext.getInstance();
    }

    /**
     * The SDK, built on the first call.
     */
    public static synchronized GlobalSDK getInstance() {
        if (instance == null) {
            instance = new GlobalSDK();
        }
        return instance;
    }

    static {
        // Runs once, when the class is initialised and before any constructor; a library that
        // cannot be found raises UnsatisfiedLinkError.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("marsxlog");
    }

    /**
     * Delegates to the SDK context, which the constructor takes.
     */
    public Player2 login(String deviceSerial, int code) {
        return sdk.createPlayer(deviceSerial, code);
    }

    /**
     * Forwards to SdkContext.release, which reads SdkContext.application.
     */
    public void stop() {
        sdk.release();
    }

    public DeviceInfo queryDevice(String deviceSerial) throws ApiException {
        return sdk.queryDevice(deviceSerial);
    }

    public void init(Context context, String appKey, String secretKey, String accessToken, InitCallback callback) {
        // SdkContext.init passes the three strings to Device.configWifi and then calls
        // callback.onSuccess, so callback must not be null.
        sdk.init(context, appKey, secretKey, accessToken, callback);
    }

    public boolean checkReady() {
        // True once SdkContext.application has been set.
        return sdk.isReady();
    }

    public static String getVersion() {
        return "v4.8.3.20180530";
    }
}
