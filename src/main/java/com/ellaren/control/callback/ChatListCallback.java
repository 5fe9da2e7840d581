package com.ellaren.control.callback;

import com.ellaren.model.ChatGroup;

import java.util.List;

/**
 * The interface Chat list callback that contains several callbacks for chat purposes.
 */
public interface ChatListCallback {
    /**
     * Chats loaded.
     *
     * @param chatGroups the chat groups
     */
    void onLoaded(List<ChatGroup> chatGroups);


    /**
     * On error.
     *
     * @param error the error
     */
    void onError(String error);

    /**
     * On unauthorized.
     */
    void onUnauthorized();

    /**
     * The interface Base callback.
     */
    interface BaseCallback {
        /**
         * On unauthorized.
         */
        void onUnauthorized();
    }

    /**
     * The interface Group callback.
     */
    interface GroupCallback extends BaseCallback {
        /**
         * On group loaded.
         *
         * @param group the group
         */
        void onGroupLoaded(ChatGroup group);

        /**
         * On group error.
         *
         * @param error the error
         * @param group the group
         */
        void onGroupError(String error, ChatGroup group);
    }

    /**
     * The interface Send callback.
     */
    interface SendCallback extends BaseCallback {
        /**
         * On message sent.
         */
        void onMessageSent();

        /**
         * On internet error.
         *
         * @param isInternetError true when offline
         */
        void onInternetError(boolean isInternetError);

        /**
         * On send error.
         *
         * @param timestamp the timestamp of the failed message
         */
        void onSendError(long timestamp);
    }


}
