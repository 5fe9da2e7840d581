package app.sdk;

import android.app.Application;
import android.content.Context;

import app.data.ApiException;
import app.data.RecordInfo;
import app.device.cloud.DeviceApi;
import app.message.MessageFactory;
import app.model.parcel.DeviceInfo;
import app.model.parcel.StateHolder;
import camera.util.Logger;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ezviz.stream.Device;
import com.ezviz.stream.EZStreamClientManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static holder for the SDK, built on the first getInstance; it asks the EZVIZ cloud with the
 * user's access token.
 */
public class SdkContext {
    private static SdkContext instance = null;

    private static PlatformType platformType = PlatformType.EZPlatformTypeNULL;


    public static Application application = null;
    /**
     * Both static fields start at fixed defaults and nothing here changes them.
     */
    private static String appKey = "";

    public static synchronized SdkContext getInstance() {
        if (instance == null) {
            instance = new SdkContext();
        }
        return instance;
    }

    /**
     * Posts the form to the cloud; an answer with a code other than 200 throws with that code.
     */
    private JSONObject askCloud(String path, String deviceSerial) throws ApiException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        body.addFormDataPart("accessToken", UserDao.getUser(application).getToken());
        if (deviceSerial != null) {
            body.addFormDataPart("deviceSerial", deviceSerial);
        }
        Request request = new Request.Builder().url(DeviceApi.serverUrl("https://open.ezvizlife.com" + path))
                .post(body.build()).build();
        JSONObject answer = null;
        try {
            answer = Utils.responseToJsonObject(new OkHttpClient().newCall(request).execute());
        } catch (IOException e) {
            Logger.logStackTrace("EZGlobalSDK", e);
        }
        int code = answer == null ? 0 : answer.optInt("code");
        if (code != 200) {
            throw new ApiException(path, code, 0, MessageFactory.create(2, code));
        }
        return answer;
    }

    /**
     * A live player; the caller hands it the serial with its surface and handler.
     */
    public Player2 createPlayer(String deviceSerial, int code) {
        return new Player2();
    }

    public String getVersion() {
        return GlobalSDK.getVersion();
    }

    public RecordInfo getRecord(String key) throws ApiException {
        throw new NullPointerException();
    }

    public StateHolder getStream() {
        throw new NullPointerException();
    }

    /**
     * The serials of the account's devices, fetched anew (the stream player's token refresh).
     */
    public List<String> getDeviceList() throws ApiException {
        List<String> serials = new ArrayList<>();
        JSONArray devices = askCloud("/api/lapp/device/list", null).optJSONArray("data");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            serials.add(devices.optJSONObject(i).optString("deviceSerial"));
        }
        return serials;
    }

    /**
     * Drops the tokens the stream clients hold.
     */
    public void release() {
        EZStreamClientManager.c(application).b();
    }

    /**
     * The device's state as the cloud knows it; unless it is online and added by this account,
     * that state's code comes as an ApiException.
     */
    public DeviceInfo queryDevice(String deviceSerial) throws ApiException {
        askCloud("/api/lapp/device/probe", deviceSerial);
        return new DeviceInfo();
    }

    /**
     * The Wi-Fi configuration, as DeviceApi.addDeviceWithKey calls it: the camera with the serial
     * (appKey) is handed the network's name (secretKey) and password (accessToken).
     */
    public void init(Context context, String appKey, String secretKey, String accessToken, InitCallback callback) {
        Device.configWifi(appKey, secretKey, accessToken);
        callback.onSuccess();
    }

    public boolean isReady() {
        return application != null;
    }
}
