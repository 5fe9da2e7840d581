/*
 * A chat group row that ORMLite persists in the "chatgroup" table through Dao and that a list
 * adapter shows as a HolderItem. The public annotated fields are the database columns.
 */
package com.ellaren.model;

import app.db.Dao;

import app.holder.item.HolderItem;

import com.ellaren.grupoft.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "chatgroup")
public class ChatGroup extends Dao<ChatGroup> implements HolderItem {

    /**
     * The id is generated on insert, and allowGeneratedIdInsert also lets a row keep an id that
     * was set beforehand, as the four-argument constructor does.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, columnName = "_id", canBeNull = false)
    public int id;
    @DatabaseField
    public String title;
    @DatabaseField
    public String topic;
    @DatabaseField
    public String titleCamera;
    /**
     * The message count is stored and returned as a String, not a number.
     */
    @DatabaseField
    public String messageCount;
    @DatabaseField
    public String lastMessage;

    /**
     * ORMLite builds rows from the database through this no-argument constructor.
     */
    public ChatGroup() {
        super(ChatGroup.class);
    }

    public ChatGroup(int id, String title, String topic, String titleCamera) {
        super(ChatGroup.class);
        this.id = id;
        this.title = title;
        this.topic = topic;
        this.titleCamera = titleCamera;
    }

    public int getId() {
        return id;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getMessageCount() {
        return messageCount;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleCamera() {
        // A null camera title is replaced by "" and written back to the field, so later calls and
        // saves see "".
        if (titleCamera == null) {
            titleCamera = "";
        }
        return titleCamera;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setMessageCount(String messageCount) {
        this.messageCount = messageCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getLayoutId(int p) {
        // Every position gets the same layout, because p is not used.
        return R.layout.adapter_chat_group;
    }
}
