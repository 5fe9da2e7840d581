package app.sdk;

import android.app.Application;
import android.content.Context;

import app.data.ApiException;
import app.data.RecordInfo;
import app.model.parcel.DeviceInfo;
import app.model.parcel.StateHolder;

import java.util.List;

/**
 * Static holder for the SDK; getInstance returns null unless instance is assigned elsewhere.
 */
public class SdkContext {
    private static SdkContext instance = null;

    private static PlatformType platformType = PlatformType.EZPlatformTypeNULL;


    public static Application application = null;
    /**
     * Both static fields start at fixed defaults and nothing here changes them.
     */
    private static String appKey = "";

    public static SdkContext getInstance() {
        return instance;
    }

    /**
     * Every instance method here throws NullPointerException, so callers such as GlobalSDK and
     * ContentCache fail at the call.
     */
    public Player2 createPlayer(String deviceSerial, int code) {
        throw new NullPointerException();
    }

    public String getVersion() {
        throw new NullPointerException();
    }

    public RecordInfo getRecord(String key) throws ApiException {
        throw new NullPointerException();
    }

    public StateHolder getStream() {
        throw new NullPointerException();
    }

    public List<String> getDeviceList() {
        throw new NullPointerException();
    }

    public void release() {
        throw new NullPointerException();
    }

    public DeviceInfo queryDevice(String deviceSerial) throws ApiException {
        throw new NullPointerException();
    }

    public void init(Context context, String appKey, String secretKey, String accessToken, InitCallback callback) {
        throw new NullPointerException();
    }

    public boolean isReady() {
        throw new NullPointerException();
    }
}
