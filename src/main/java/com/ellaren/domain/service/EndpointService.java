/*
 * Reads and updates an app resource through two URLs held as fields on EllarenApplication, passing
 * replies straight to the callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.network.ApiRequest;
import com.ellaren.network.ControllerClient;

public class EndpointService {

    /**
     * PUT with no body to the app-resource update URL set in EllarenApplication.
     */
    public static void putAppResource(Context context, ControllerClient.ResponseCallback callback) {
        ControllerClient.sendWithMethod(context, EllarenApplication.acceptTermsUrl, ApiRequest.HttpMethod.PUT, callback);
    }

    /**
     * Sends a GET to EllarenApplication.useTermsUrl, and the reply reaches the caller only via
     * callback.
     */
    public static void getAppResource(Context context, ControllerClient.ResponseCallback callback) {
        ControllerClient.get(context, EllarenApplication.useTermsUrl, callback);
    }
}
