// Stand-in for the SMS sign-in service that verifies a phone number (a sign-in service, not rebuilt).
// No SMS can be delivered from here: each send issues a new code for the number, kept here (codeFor);
// exactly that code is accepted, and the verified number is then signed in at the app's server.
package com.ellaren.data.remote;

import android.app.Activity;
import android.location.Location;

import com.ellaren.auth.ResponseStatus;
import com.ellaren.network.ApiRequest;
import com.ellaren.network.ControllerClient;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAuthService {

    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** The code last issued for the number (what its SMS would carry), or null. */
    public static String codeFor(String phoneNumber) {
        return codes.get(phoneNumber);
    }

    private static void issueCode(String phoneNumber) {
        codes.put(phoneNumber, String.format("%06d", random.nextInt(1000000)));
    }

    public void sendSms(Activity activity, String phoneNumber, Location location, PhoneAuthCallback callback) {
        issueCode(phoneNumber);
        callback.onSmsSent();
    }

    public void resendCode(Activity activity, String phoneNumber, Object latitude, Object longitude,
                           PhoneAuthCallback.CodeCallback callback) {
        issueCode(phoneNumber);
        callback.onCodeSent();
    }

    public void validateCode(Activity activity, String phoneNumber, String code, final PhoneAuthCallback.CodeCallback callback) {
        if (code == null || !code.equals(codes.get(phoneNumber))) {
            callback.onError(ResponseStatus.NOTIFY_INVALID_TOKEN);
            return;
        }
        codes.remove(phoneNumber);
        try {
            ControllerClient.send(activity, "https://videoportal.example/auth/phone",
                    new JSONObject().put("phone", phoneNumber), ApiRequest.HttpMethod.POST, new ControllerClient.ResponseCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            callback.onCodeValidated();
                        }

                        @Override
                        public void onError(Object error) {
                            callback.onError(error);
                        }
                    });
        } catch (JSONException e) {
            callback.onError(ResponseStatus.UNKNOW_ERROR);
        }
    }
}
