// Stand-in for the SMS sign-in service that verifies a phone number (a sign-in service, not rebuilt).
// It takes each request to send a code, but no SMS can be delivered from here, so every code is refused.
package com.ellaren.data.remote;

import android.app.Activity;
import android.location.Location;

import com.ellaren.auth.ResponseStatus;

public class PhoneAuthService {

    public void sendSms(Activity activity, String phoneNumber, Location location, PhoneAuthCallback callback) {
        callback.onSmsSent();
    }

    public void resendCode(Activity activity, String phoneNumber, Object latitude, Object longitude,
                           PhoneAuthCallback.CodeCallback callback) {
        callback.onCodeSent();
    }

    public void validateCode(Activity activity, String phoneNumber, String code, PhoneAuthCallback.CodeCallback callback) {
        callback.onError(ResponseStatus.NOTIFY_INVALID_TOKEN);
    }
}
