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
    void onChatsLoaded(List<ChatGroup> chatGroups);


    /**
     * On error.
     *
     * @param error the error
     */
    void onError(String error);

    /**
     * On empty.
     */
    void onEmpty();

    /**
     * The interface Base callback.
     */
    interface BaseCallback {
        /**
         * On done.
         */
        void onDone();
    }

    /**
     * The interface Group callback.
     */
    interface GroupCallback extends BaseCallback {
        /**
         * On group selected.
         *
         * @param group the group
         */
        void onGroupSelected(ChatGroup group);

        /**
         * On group changed.
         *
         * @param newName  the new name
         * @param newGroup the new group
         */
        void onGroupChanged(String newName, ChatGroup newGroup);
    }

    /**
     * The interface Send callback.
     */
    interface SendCallback extends BaseCallback {
        /**
         * On sent.
         */
        void onSent();

        /**
         * On send result.
         *
         * @param sent the sent
         */
        void onSendResult(boolean sent);

        /**
         * On progress.
         *
         * @param progress the progress
         */
        void onProgress(long progress);
    }


}
