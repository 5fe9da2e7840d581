/*
 * A notification record that is both an ORMLite row in "notification_history" and a Jackson target
 * keyed by capitalized JSON names. CarPosition and PlatePosition are JSON nodes with no
 * DatabaseField, so only JSON fills them, and their getters turn them into JSON text. Body holds a
 * JSON array of strings that getBodyItems unpacks.
 */
package com.ellaren.model;

import app.db.Dao;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

@DatabaseTable(tableName = "notification_history")
public class NotificationHistory extends Dao<NotificationHistory> {

    /**
     * A local generated key, separate from rowKey and partitionKey, with no JSON name.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, columnName = "_id", canBeNull = false)
    public int id;

    @DatabaseField
    @JsonProperty("RowKey")
    public String rowKey;

    @DatabaseField
    @JsonProperty("PartitionKey")
    public String partitionKey;

    @DatabaseField
    @JsonProperty("UserId")
    public int userId;

    @DatabaseField
    @JsonProperty("Date")
    public Date historyDate;

    @DatabaseField
    @JsonProperty("Image")
    public String ImageUrl;

    @DatabaseField
    @JsonProperty("CameraId")
    public int cameraId;
    /**
     * This node is not a column, so an object loaded from the database has it null and
     * getCarPosition returns "".
     */
    @JsonProperty("CarPosition")
    public ObjectNode CarPosition;

    @DatabaseField
    @JsonProperty("TitleKey")
    public String titleKey;

    @DatabaseField
    @JsonProperty("BodyKey")
    public String bodyKey;

    @DatabaseField
    @JsonProperty("Body")
    public String body;

    /**
     * A second Date field, mapped from "Timestamp" and kept apart from historyDate ("Date").
     */
    @DatabaseField
    @JsonProperty("Timestamp")
    public Date timesTamp;

    @DatabaseField
    @JsonProperty("Read")
    public boolean read;

    @DatabaseField
    @JsonProperty("NotificationType")
    public String notificationType;

    /**
     * Like CarPosition, this is filled only from JSON.
     */
    @JsonProperty("PlatePosition")
    public ArrayNode PlatePosition;

    public NotificationHistory() {
        super(NotificationHistory.class);
    }

    public String getBody() {
        return body;
    }

    /**
     * Body must be the text of a JSON array; for example, ["a",null] yields {"a", ""}.
     */
    public String[] getBodyItems() throws JSONException {
        JSONArray json = new JSONArray(getBody());
        String[] stringArray = new String[json.length()];
        for(int i = 0; i < stringArray.length; i++) {
            // org.json's NULL placeholder equals null, so JSON nulls become "". Any other
            // non-string entry fails the String cast.
            stringArray[i] = !json.get(i).equals(null) ? (String) json.get(i) : "";
        }
        return stringArray;
    }

    public String getBodyKey() {
        return bodyKey;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Returns the node's JSON text, or "" when the node is absent.
     */
    public String getCarPosition() {
        return this.CarPosition != null ? this.CarPosition.toString() : "";
    }

    public Date getHistoryDate() {
        return historyDate;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getPlatePosition() {
        return this.PlatePosition != null ? this.PlatePosition.toString() : "" ;
    }

    public String getRowKey() {
        return rowKey;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
