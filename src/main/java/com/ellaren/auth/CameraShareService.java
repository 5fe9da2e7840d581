/*
 * Manages the people a camera is shared with through a remote controller API: listing them,
 * removing one, switching shared chat on or off and inviting someone by email. Each method builds
 * a camera-specific request, sends it through ControllerClient and reports back asynchronously
 * through a share callback. Server failures are sorted in the same order each time: unauthorized
 * first, then missing permission, then anything else. The only state is the Android context handed
 * to ControllerClient, which stays null when the no-argument constructor is used.
 */
package com.ellaren.auth;

import android.content.Context;

import com.ellaren.control.callback.ShareCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.model.CameraInfo;
import com.ellaren.network.ApiRequest;
import com.ellaren.network.ControllerClient;
import com.ellaren.util.BreadcrumbLogger;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import org.json.JSONObject;

public class CameraShareService {

    /**
     * Passed to every ControllerClient call; null unless the Context constructor was used.
     */
    private Context context = null;

    public CameraShareService(){
    }

    public CameraShareService(Context mContext){
        this.context = mContext;
    }

    /**
     * A camera id of zero returns at once, without contacting the server or invoking any callback.
     */
    public void loadShareUsers(int aCameraId, ShareCallback aCallback){
        if(aCameraId == 0) return;
        ControllerClient.get(context, "https://portal.example/api/mobile/cameras/" + aCameraId + "/share", new ControllerClient.ResponseCallback() {
            @Override
            public void onError(Object reason) {
                if(aCallback == null) return;
                if(Utils.isUnauthorized(reason)){
                    aCallback.onUnauthorized();
                }else if(Utils.isNotHasPermission(reason)) {
                    aCallback.onNoPermission();
                }else {
                    aCallback.onError();
                }
            }

            @Override
            public void onSuccess(Object responseObject) {
                // Each shared user becomes a CameraInfo with id as index, name as hint, email as
                // label and accepted as enabled, defaulting to 0, empty text or false when a field
                // is absent. The top-level chat flag is copied onto every entry and also passed
                // alongside the list. A response that is not a JsonNode yields an empty list and
                // chat false.
                ArrayList<CameraInfo> mUsers = new ArrayList<>();
                boolean mHasChat = false;
                if(responseObject instanceof JsonNode){
                    JsonNode mNode = (JsonNode) responseObject;
                    JsonNode mShared = mNode.get("users");
                    mHasChat = mNode.has("chat") ? mNode.get("chat").asBoolean() : false;
                    for (JsonNode iNode : mShared) {
                        CameraInfo mShareInfo = new CameraInfo();
                        mShareInfo.setFlag(mHasChat);
                        mShareInfo.setIndex(iNode.has("id") ? iNode.get("id").asInt() : 0);
                        mShareInfo.setHint(iNode.has("name") ? iNode.get("name").asText() : "");
                        mShareInfo.setLabel(iNode.has("email") ? iNode.get("email").asText() : "");
                        mShareInfo.setEnabled(iNode.has("accepted") ? iNode.get("accepted").asBoolean() : false);
                        mUsers.add(mShareInfo);
                    }
                }

                if(aCallback != null) aCallback.onUsersLoaded(mUsers, mHasChat);
            }
        });
    }

    /**
     * The selected entry's index is used as the user id in the request path; a null selection
     * returns silently, but a zero camera id is not checked here.
     */
    public void removeShareUser(int aCameraId, CameraInfo aSelected, ShareCallback aCallback){
        if(aSelected == null) return;
        int uid = aSelected.getIndex();
        ControllerClient.send(context, "https://portal.example/api/mobile/cameras/" + aCameraId + "/share/" + uid, null, ApiRequest.HttpMethod.DELETE, new ControllerClient.ResponseCallback() {
            @Override
            public void onError(Object reason) {
                if(aCallback == null) return;
                if(Utils.isUnauthorized(reason)){
                    aCallback.onUnauthorized();
                }else if(Utils.isNotHasPermission(reason)) {
                    aCallback.onNoPermission();
                }else {
                    aCallback.onError();
                }
            }

            @Override
            public void onSuccess(Object responseObject) {
                // Hands back the same object that was passed in, so the caller can drop it from
                // its own list.
                if(aCallback != null) aCallback.onShareRemoved(aSelected);
            }
        });
    }

    /**
     * Sends a PUT whose body holds only the chat flag; a zero camera id returns without any
     * callback.
     */
    public void setChatEnabled(int aCameraId, boolean aEnabled, ShareCallback aCallback){
        if(aCameraId == 0) return;
        try {
            JSONObject dataToSend = new JSONObject();
            dataToSend.put("chat", aEnabled);
            ControllerClient.send(context, "https://portal.example/api/mobile/cameras/" + aCameraId + "/share", dataToSend, ApiRequest.HttpMethod.PUT, new ControllerClient.ResponseCallback() {
                @Override
                public void onError(Object reason) {
                    if(aCallback == null) return;
                    if(Utils.isUnauthorized(reason)){
                        aCallback.onUnauthorized();
                    }else if(Utils.isNotHasPermission(reason)) {
                        aCallback.onNoPermission();
                    }else {
                        // Generic failures report the opposite of the requested value so a toggle
                        // can return to its prior state; for example, asking for true and failing
                        // yields onChatRevert(false).
                        aCallback.onChatRevert(!aEnabled);
                    }
                }

                @Override
                public void onSuccess(Object responseObject) {
                    if(aCallback != null) aCallback.onChatUpdated(aEnabled);
                }
            });
        } catch (Exception e) {
            // Reached when JSONObject.put or the send call throws synchronously; it logs and
            // reverts the same way a server failure does.
            BreadcrumbLogger.logException(e);
            aCallback.onChatRevert(!aEnabled);
        }
    }

    /**
     * Returns silently for a zero camera id or an empty email.
     */
    public void inviteShareUser(int aCameraId, String aEmail, ShareCallback.ShareInviteCallback aCallback) {
        if(aCameraId == 0 || aEmail.isEmpty()) return;
        try {
            JSONObject dataToSend = new JSONObject();
            dataToSend.put("email", aEmail);
            ControllerClient.sendAuto(context, "https://portal.example/api/mobile/cameras/" + aCameraId + "/share", dataToSend, new ControllerClient.ResponseCallback() {
                @Override
                public void onSuccess(Object responseObject) {
                    // The response is cast to JsonNode without a type check; userId falls back to
                    // 0 and accepted to false when their values can't be converted. The label is
                    // the email that was sent, not a value from the response, and no hint is set.
                    CameraInfo mShareInfo = new CameraInfo();
                    JsonNode iNode = (JsonNode) responseObject;
                    mShareInfo.setIndex(iNode.get("userId").asInt(0));
                    mShareInfo.setLabel(aEmail);
                    mShareInfo.setEnabled(iNode.get("accepted").asBoolean(false));
                    if(aCallback != null) aCallback.onInvited(mShareInfo);
                }

                @Override
                public void onError(Object reason) {
                    if(aCallback == null) return;
                    // The two email-specific outcomes are checked only after the unauthorized and
                    // permission cases, so those take priority.
                    if(Utils.isUnauthorized(reason)){
                        aCallback.onUnauthorized();
                    }else if(Utils.isNotHasPermission(reason)) {
                        aCallback.onNoPermission();
                    }else if(Utils.isEmailAlreadyRegister(reason)) {
                        aCallback.onAlreadyRegistered();
                    }else if(Utils.isEmailAlreadyRegisterOtherWhitelabel(reason)) {
                            aCallback.onOtherWhitelabel();
                    }else {
                        aCallback.onError();
                    }
                }
            });
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
            aCallback.onError();
        }
    }
}
