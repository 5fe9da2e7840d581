/*
 * Resets a password with a token through NewPasswordService, acting as its own response callback
 * and forwarding the outcome to the stored ActionCallback.
 */
package com.ellaren.auth;

import android.app.Activity;

import com.ellaren.domain.service.NewPasswordService;
import com.ellaren.network.ControllerClient;

public class ServiceRequestHandler implements ControllerClient.ResponseCallback {

    private ActionCallback listener;

    public void requestService(Activity aActivity, ActionCallback aListener, String aToken, String aNewPass){
        // The listener field is replaced on every call, so results of an earlier request still in
        // flight reach the newest listener.
        this.listener = aListener;
        try {
            NewPasswordService.resetPassword(aActivity, aToken, aNewPass, this);
        } catch (Exception e) {
            // A synchronous failure is reported as UNKNOW_ERROR.
            if(aListener != null) aListener.onError(ResponseStatus.UNKNOW_ERROR);
        }
    }

    @Override
    public void onError(Object reason) {
        if(listener != null) listener.onError(reason);
    }

    @Override
    public void onSuccess(Object responseObject) {
        if(listener != null) listener.onComplete();
    }

}
