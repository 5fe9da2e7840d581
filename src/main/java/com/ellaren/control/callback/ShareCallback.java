package com.ellaren.control.callback;

import com.ellaren.model.CameraInfo;

import java.util.ArrayList;

/**
 * The interface Share callback: results of the camera sharing requests (CameraShareService).
 *
 */
public interface ShareCallback {
    void onUnauthorized();

    void onNoPermission();

    void onError();

    /**
     * On users loaded.
     *
     * @param data    the users the camera is shared with
     * @param hasChat whether the camera chat is on
     */
    void onUsersLoaded(ArrayList<CameraInfo> data, boolean hasChat);

    void onShareRemoved(CameraInfo info);

    void onChatUpdated(boolean enabled);

    /**
     * The chat change failed; enabled is the state to restore.
     */
    void onChatRevert(boolean enabled);

    /**
     * The interface Share invite callback.
     */
    interface ShareInviteCallback {
        void onUnauthorized();

        void onNoPermission();

        void onAlreadyRegistered();

        void onOtherWhitelabel();

        void onError();

        void onInvited(CameraInfo info);
    }

    /**
     * The interface Shared email listener.
     *
     */
    interface SharedEmailListener{
        /**
         * On trash click.
         *
         * @param position the position
         */
        void onTrashClick(int position);
    }
}
