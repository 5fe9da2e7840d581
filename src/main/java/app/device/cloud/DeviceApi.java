/*
 * Manages camera devices through a cloud HTTP API and the GlobalSDK singleton. Adding and deleting
 * first validate the serial, then post a multipart form with the stored user's token over OkHttp
 * asynchronously, and turn the reply's "msg" text into DeviceCallback calls; the methods return
 * before any reply arrives. Status checks call the SDK directly and translate the error code of a
 * thrown ApiException into one DeviceStatusCallback method. serverUrl lets a system property
 * redirect requests, and accessToken is static state rewritten by every add or delete call.
 */
package app.device.cloud;

import android.content.Context;
import android.text.TextUtils;

import app.data.ApiException;
import app.device.callback.ActionCallback;
import app.device.callback.DeviceCallback;
import app.device.callback.DeviceStatusCallback;
import app.message.MessageData;
import app.message.MessageFactory;
import app.sdk.GlobalSDK;
import app.sdk.InitCallback;
import camera.util.Logger;
import camera.util.SerialValidator;
import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.util.BreadcrumbLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApi {

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, the size cap of the OkHttp disk cache that each request
     * builds over the app cache directory.
     */
    private static int cacheSize = 50 * 1024 * 1024;
    public static boolean initialized;
    /**
     * Shared by add and delete; validateSerialNo returns 0 for an accepted serial, and any other
     * value becomes the error code inside the thrown ApiException.
     */
    private static SerialValidator serialChecker = new SerialValidator();
    /**
     * Overwritten from UserDao just before each add or delete request is built, so it holds the
     * token of the latest call.
     */
    private static String accessToken;

    /**
     * Any exception thrown before the request is queued, including the validation ApiException,
     * becomes exactly one onError call; failures after queuing reach the callback from the HTTP
     * callback instead.
     */
    public static void addDevice(final Context context, final String serial, final String validateCode,
                                 final DeviceCallback callback) {
        try {
            addDeviceBySerial(context, serial, validateCode, callback);
        } catch (Exception e) {
            callback.onError();
            BreadcrumbLogger.logException(e);
        }
    }

    /**
     * Returns false on every path that returns; the outcome arrives only through callback. A
     * failed serial check or an empty validateCode throws before any network work.
     */
    public static boolean addDeviceBySerial(Context context, String serial,
                                            String validateCode, final DeviceCallback callback) throws ApiException {
        Logger.logDebug("EzvizAPI", "Enter addDeviceBySerialNonTransfer: ");
        int resultCode = serialChecker.validateSerialNo(serial);
        if (resultCode != 0) {
            MessageData info = MessageFactory.create(2, resultCode);
            throw new ApiException("参数错误!", info);
        }

        // TextUtils.isEmpty is true for both null and "", so either is rejected.
        if (TextUtils.isEmpty(validateCode)) {
            Logger.logDebug("EzvizAPI", "addDeviceBySerialNonTransfer, invalid parameters deviceCode");
            MessageData info = MessageFactory.create(2, 400001);
            throw new ApiException("参数错误!", info);
        }

        // Each call builds its own client and cache, all over the same directory from
        // context.getCacheDir().
        okhttp3.Cache cache = new okhttp3.Cache(context.getCacheDir(), cacheSize);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(cache);
        OkHttpClient client = builder.build();
        Request.Builder request = new Request.Builder();
        request.get();
        request.url(serverUrl("https://open.ezvizlife.com/api/lapp/device/add"));
        MultipartBody.Builder body = new MultipartBody.Builder();
        // If getUser returns null, the NullPointerException goes to the caller, where addDevice
        // turns it into onError.
        accessToken = UserDao.getUser(context).getToken();
        body.setType(MultipartBody.FORM);
        body.addFormDataPart("accessToken", accessToken);
        body.addFormDataPart("deviceSerial", serial);
        body.addFormDataPart("validateCode", validateCode);
        // post sets the method after the earlier get(), so the request goes out as POST with this
        // form body.
        request.post(body.build());

        // enqueue returns at once; OkHttp runs onResponse or onFailure on its own background
        // thread, so callback code must not touch views directly.
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject jsonObject = Utils.responseToJsonObject(response);
                // A reply with no parsable body or no "msg" field is reported through onError.
                if (jsonObject != null && jsonObject.has("msg")) {
                    try {
                        // Matches the exact message text, case and punctuation included; any other
                        // wording falls to default and reports onError.
                        switch (jsonObject.getString("msg")) {
                            case "Operation succeeded":
                            case "The device has been added by yourself.":
                                // A new add and a device already on this account both count as
                                // found; no device object is passed, only null.
                                callback.onDeviceFound(null);
                                break;
                            case "The device is offline.":
                                // An offline device is reported through onSuccess, not
                                // onDeviceFound, so callers can tell the two apart.
                                callback.onSuccess();
                                break;
                            default:
                                callback.onError();
                                break;
                        }
                    } catch (JSONException e) {
                        callback.onError();
                        BreadcrumbLogger.logException(e);
                    }
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as no connection or a timeout end in onError without
                // logging the IOException.
                callback.onError();
            }
        });
        return false;
    }

    /**
     * Same flow as addDeviceBySerial without validateCode; an invalid serial throws before any
     * request, and the call itself is not wrapped, so callers that want onError instead use
     * deleteDeviceQuietly.
     */
    public static void deleteDevice(Context context, String serial, final DeviceCallback callback)
            throws ApiException {
        Logger.logDebug("EzvizAPI", "Enter deleteDeviceNonTransfer");
        int resultCode = serialChecker.validateSerialNo(serial);
        if (resultCode != 0) {
            MessageData info = MessageFactory.create(2, resultCode);
            throw new ApiException("参数错误!", info);
        }

        okhttp3.Cache cache = new okhttp3.Cache(context.getCacheDir(), cacheSize);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(cache);
        OkHttpClient client = builder.build();
        Request.Builder request = new Request.Builder();
        request.get();
        request.url(serverUrl("https://open.ezvizlife.com/api/lapp/device/delete"));
        MultipartBody.Builder body = new MultipartBody.Builder();
        accessToken = UserDao.getUser(context).getToken();
        body.setType(MultipartBody.FORM);
        body.addFormDataPart("accessToken", accessToken);
        body.addFormDataPart("deviceSerial", serial);
        request.post(body.build());

        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                JSONObject jsonObject = Utils.responseToJsonObject(response);
                if (jsonObject != null && jsonObject.has("msg")) {
                    try {
                        switch (jsonObject.getString("msg")) {
                            // A device the user does not own is treated like a completed delete
                            // and reported as found.
                            case "The user doesn't own the device.":
                            case "Operation succeeded":
                                callback.onDeviceFound(null);
                                break;
                            default:
                                callback.onError();
                                break;
                        }
                    } catch (JSONException e) {
                        BreadcrumbLogger.logException(e);
                        callback.onError();
                    }
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError();
            }
        });
    }

    /**
     * On an ApiException, exactly one callback method fires; if queryDevice returns without
     * throwing, no callback fires at all. Only ApiException is caught, so other exceptions reach
     * the caller's thread.
     */
    public static void checkDeviceStatus(String serial, DeviceStatusCallback callback) {
        try {
            // Without an SDK instance there is nothing to query, so the check ends at once as an
            // unknown error.
            if(getSdkInstance() == null) {
                callback.onUnknownError();
                return;
            }
            getSdkInstance().queryDevice(serial);
        } catch (ApiException e) {
            // Codes map pairwise: 120022 and 120024 give onOffline, 120023 and 120029 give
            // onOfflineUnbound, and any code not listed gives onUnknownError.
            switch (e.getErrorCode()) {
                case 120002:
                    // Device does not exist and is not added by any accounts
                    BreadcrumbLogger.logOnly("intelbras " + "Device does not exist " +
                            "and is not added by any accounts");
                    callback.onNotExist();
                    break;
                case 120021:
                    // Device online not added
                    BreadcrumbLogger.logOnly("intelbras " + "Device online not added");
                    callback.onNotAdded();
                    break;
                case 120022:
                case 120024:
                    BreadcrumbLogger.logOnly("intelbras intelbras " + "Device is offline");
                    callback.onOffline();
                    break;
                case 120023:
                case 120029:
                    // Device is offline and is not added by any accounts ||
                    // Device is offline and is added by the current account
                    BreadcrumbLogger.logOnly("intelbras " + "Device is offline and is not added by" +
                            " any accounts" + "or" +
                            "intelbras Device is offline and is added by the current account");
                    callback.onOfflineUnbound();
                    break;
                case 120020:
                    // WRONG FUNCTION
                    BreadcrumbLogger.captureWarning("Wrong function", e);
                    callback.onWrongFunction();
                    break;
                default:
                    BreadcrumbLogger.logOnly("intelbras " + "generic error");
                    callback.onUnknownError();
                    break;
            }
        }
    }

    /**
     * The setting "ellaren.server", as in network/ApiRequest: when set, it replaces scheme and host
     * of the URL.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("ellaren.server");
        // With the property set to S, the regex strips the leading scheme and host, so the add URL
        // becomes S + "/api/lapp/device/add"; a URL with no path leaves only S.
        return server == null ? url : server + url.replaceFirst("^\\w+://[^/]*", "");
    }

    public static GlobalSDK getSdkInstance() {
        // Fetches the singleton on every call, so a null check and the later use may each see a
        // fresh lookup.
        return GlobalSDK.getInstance();
    }

    public static void release() {
        // stop runs only when the public initialized flag is true and an instance exists;
        // otherwise release does nothing.
        if (initialized && getSdkInstance() != null) {
            getSdkInstance().stop();
        }
    }

    /**
     * Always returns false; the outcome comes only through callback, and any thrown exception is
     * logged before onError fires.
     */
    public static boolean deleteDeviceQuietly(Context applicationContext, String deviceSerial,
                                          DeviceCallback callback) {
        try {
            deleteDevice(applicationContext, deviceSerial, callback);
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
            callback.onError();
        }
        return false;
    }

    /**
     * Without an SDK instance the failure callback fires at once; with one, an init failure is
     * forwarded to callback.
     */
    public static void addDeviceWithKey(Context context, String key, String serial,
                                        String validateCode, final ActionCallback callback) {
        if(getSdkInstance() != null) {
            getSdkInstance().init(context, key, serial, validateCode, new InitCallback() {
                // Success is deliberately silent: callback has no success method, so only failure
                // reaches the caller.
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        } else {
            callback.onFailure();
        }

    }

    public static void logoutSdk() {
        if(getSdkInstance() != null) {
            // Calls checkReady on the SDK and nothing more; without an instance the method does
            // nothing.
            getSdkInstance().checkReady();
        }
    }
}
