package com.ellaren.control.callback;

/**
 * The interface Chat select listener.
 */
public interface ChatSelectListener {
    /**
     * On chat selected.
     *
     * @param unreadMessages the unread messages
     */
    void onChatSelected(int unreadMessages);
}
