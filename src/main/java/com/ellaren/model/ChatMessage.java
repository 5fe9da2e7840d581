/*
 * A chat message built from a Firestore document snapshot and shown as a list item. Sender fields
 * decide whether it uses the sent or the received layout and whether the sender's name is shown.
 * The status is kept as the text token of a MessageStatus constant.
 */
package com.ellaren.model;

import app.holder.item.HolderItem;

import com.ellaren.grupoft.R;
import com.google.firebase.firestore.DocumentSnapshot;

import java.io.Serializable;
import java.util.Map;

public class ChatMessage implements HolderItem, Serializable {

    /**
     * Each status carries a text token. toString returns that token, and the token, not the
     * constant, is what messageStatus stores.
     */
    public enum MessageStatus {
        WAITING("{gmd-cached}"),
        SENT("{gmd-done}"),
        RECEIVED("{gmd-done_all}"),
        ERROR("{gmd-error-outline}");

        public final String text;

        MessageStatus(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private String id;
    private int groupId;
    private int userId;
    private String userName;
    private int whiteLabel;
    private String message;
    private long timestamp;
    /**
     * This holds MessageStatus.text, not the enum, and it may be null until a reader or setter
     * fills it.
     */
    private String messageStatus;
    private String title;
    private boolean isMyMessage = false;
    private boolean isVisibleName;

    public ChatMessage() {

    }

    /**
     * For example, with myUserId 5 and topicOwner 9, a message from 5 is mine and shows no name. A
     * message from 9 hides the name because 9 owns the topic, and a message from 7 shows it. A
     * topicOwner of 0 turns off the owner check.
     */
    public ChatMessage(DocumentSnapshot messageSnapshot, int myUserId, int topicOwner) {
        readSnapshot(messageSnapshot);
        isMyMessage = userId == myUserId;
        isVisibleName = !isMyMessage;
        if (!isMyMessage && topicOwner != 0 && topicOwner == userId) {
            isVisibleName = false;
        }
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A missing status is reported as WAITING and stored, so later calls return the same token.
     */
    public String getMessageStatus() {

        if (messageStatus == null) {
            messageStatus = MessageStatus.WAITING.toString();
        }

        return messageStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public int getLayoutId(int p) {
        // Own messages use the sender layout and all others use the receiver layout; p is ignored.
        return isMyMessage() ? R.layout.chat_user_sender : R.layout.chat_user_receiver;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isMyMessage() {
        return isMyMessage;
    }

    public boolean isVisibleName() {
        return isVisibleName;
    }

    public void readSnapshot(DocumentSnapshot messageSnapshot) {
        // Firestore returns whole numbers as Long, so each one is cast to long and then narrowed
        // to int. groupId, userId, whitelabelId and timestamp must be present, because unboxing a
        // null fails.
        Map<String, Object> map = messageSnapshot.getData();
        id = messageSnapshot.getId();
        groupId = (int) (long) map.get("groupId");
        userId = (int) (long) map.get("userId");
        userName = (String) map.get("userName");
        title = (String) map.get("groupTitle");
        whiteLabel = (int) (long) map.get("whitelabelId");
        timestamp = (long) map.get("timestamp");
        message = (String) map.get("message");
        // The status is RECEIVED only when the "received" key exists and is true, and SENT
        // otherwise. Reading a snapshot never yields WAITING or ERROR.
        messageStatus = (map.containsKey("received") && (boolean) map.get("received") ? MessageStatus.RECEIVED : MessageStatus.SENT).toString();
    }

    public void setGroupId(int id) {
        this.groupId = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * This takes any Enum, but only the four MessageStatus constants pass the check. Constants of
     * any other enum leave the status unchanged, and the argument must be non-null because equals
     * is called on it.
     */
    public void setMessageStatus(Enum messageStatus) {
        if (messageStatus.equals(MessageStatus.WAITING) || messageStatus.equals(MessageStatus.SENT) || messageStatus.equals(MessageStatus.ERROR) || messageStatus.equals(MessageStatus.RECEIVED)) {
            this.messageStatus = ((MessageStatus) messageStatus).toString();
        }
    }

    public void setMyMessage(boolean myMessage) {
        isMyMessage = myMessage;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVisibleName(boolean showName) {
        this.isVisibleName = showName;
    }
}
