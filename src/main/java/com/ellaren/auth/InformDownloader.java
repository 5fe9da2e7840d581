/*
 * Asks the server to download an inform by id as soon as the object is constructed, so creating an
 * instance is the call itself and no state is kept. A request is sent only when a user is stored
 * locally; otherwise onError(null) is reported at once. Success carries no payload.
 */
package com.ellaren.auth;

import android.app.Activity;

import com.ellaren.core.view.Utils;
import com.ellaren.database.UserDao;
import com.ellaren.model.User;
import com.ellaren.network.ControllerClient;

public class InformDownloader {



    public interface InformDownloadCallback {
        void onUnauthorized();
        void onError(Object reason);
        void onNoPermission();
        void onSuccess();
    }

    public InformDownloader(Activity aActivity, int aId, InformDownloader.InformDownloadCallback aCallback){
        User mUser = UserDao.getUser(aActivity);
        if(mUser != null) {
            ControllerClient.get(aActivity, "https://portal.example/api/mobile/inform/download/" + aId, new ControllerClient.ResponseCallback() {
                @Override
                public void onError(Object reason) {
                    if(aCallback == null) return;
                    // Permission is detected by comparing the reason's message text with the text
                    // of ResponseStatus.NO_HAS_PERMISSION, unlike the shared helper the other
                    // loaders use.
                    if(Utils.isUnauthorized(reason)){
                        aCallback.onUnauthorized();
                    }else if(Utils.getMessageString(reason).equals(ResponseStatus.NO_HAS_PERMISSION.toString())) {
                        aCallback.onNoPermission();
                    }else {
                        aCallback.onError(reason);
                    }
                }

                @Override
                public void onSuccess(Object responseObject) {
                    if(aCallback != null) aCallback.onSuccess();
                }
            });
        }else {
            aCallback.onError(null);
        }
    }
}
