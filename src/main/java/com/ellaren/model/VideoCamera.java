/*
 * Camera summary attached to a video, stored by ORMLite in video_camera and read from JSON by
 * Jackson. It has two ids: myId is the local generated primary key, and id is the camera id from
 * the JSON key id. Only title, stream_name and slug are read from JSON besides that id.
 */
package com.ellaren.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.db.Dao;

@DatabaseTable(tableName = "video_camera")
public class VideoCamera extends Dao<VideoCamera> {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, canBeNull = false, columnName = "_id")
    int myId;

    /**
     * Required non-null in the table. It is kept apart from the primary key, so one camera id can
     * appear in several rows.
     */
    @DatabaseField(canBeNull = false)
    @JsonProperty("id")
    int id;

    @DatabaseField(columnName = "title")
    @JsonProperty("title")
    String title;

    @DatabaseField(columnName = "stream_name")
    @JsonProperty("stream_name")
    String streamName;

    @DatabaseField(columnName = "slug")
    @JsonProperty("slug")
    String slug;


    public VideoCamera() {
        super(VideoCamera.class);
    }

    public int getId() {
        return id;
    }

    /**
     * Returns "" for null, for an empty string, or for the four-letter text null, so callers never
     * get null or that placeholder text.
     */
    public String getStreamName() {
        if (this.streamName != null && !this.streamName.equals("null") && !this.streamName.isEmpty()) {
            return this.streamName;
        } else {
            return "";
        }
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
