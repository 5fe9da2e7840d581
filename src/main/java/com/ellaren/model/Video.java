/*
 * Recorded video clip stored by ORMLite in the video table and read from JSON by Jackson, each
 * field using the same key in both. Its camera is a foreign VideoCamera row: it is inserted with
 * the video when it has no id yet, and loaded whenever the video is read. start and finish are
 * epoch milliseconds that drive the duration and start texts. createdDate is a string holding
 * either milliseconds or a timestamp; getCreatedDateTime resolves it for getCreatedDateText and
 * getTimeAgo. Videos sort by title, ignoring case, and list with a big video layout.
 */
package com.ellaren.model;

import com.ellaren.core.view.Utils;
import com.ellaren.grupoft.R;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.TimeFormatter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.db.Dao;
import app.holder.item.HolderItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@DatabaseTable(tableName = "video")
public class Video extends Dao<Video> implements HolderItem, Comparable<Video> {
    private int currentAdapter = 1;
    /**
     * One field serves as both the database key and the JSON id; allowGeneratedIdInsert keeps a
     * nonzero id from the server on insert.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, canBeNull = false, columnName = "id")
    @JsonProperty("id")
    int id;

    @DatabaseField(columnName = "title")
    @JsonProperty("title")
    String title;

    @DatabaseField(columnName = "token")
    @JsonProperty("token")
    String token;

    /**
     * The JSON key and column type map to the field typeVideo.
     */
    @DatabaseField(columnName = "type")
    @JsonProperty("type")
    String typeVideo;

    @DatabaseField(columnName = "shot")
    @JsonProperty("shot")
    String shot;

    @DatabaseField(columnName = "shotUrl")
    @JsonProperty("shotUrl")
    String shotUrl;

    @DatabaseField(columnName = "videoUrl")
    @JsonProperty("videoUrl")
    String videoUrl;

    @DatabaseField(columnName = "description")
    @JsonProperty("description")
    String description;

    @DatabaseField(columnName = "status")
    @JsonProperty("status")
    int status;

    @DatabaseField(columnName = "start")
    @JsonProperty("start")
    long start;

    @DatabaseField(columnName = "finish")
    @JsonProperty("finish")
    long finish;

    @DatabaseField(columnName = "createdDate")
    @JsonProperty("createdDate")
    String createdDate;

    private String url;

    /**
     * The column is NOT NULL, so a video without a camera cannot be inserted. The JSON key is
     * Camera with a capital C.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    @JsonProperty("Camera")
    VideoCamera myCamera;

    /**
     * Excluded from JSON and not stored; a display flag that starts false.
     */
    @JsonIgnore
    private boolean itemList = false;

    private User user;
    private boolean showAsFilter = false;

    public Video() {
        super(Video.class);
    }

    public void setShot(String shot) {
        this.shot = shot;
    }

    public void setShotUrl(String shotUrl) {
        this.shotUrl = shotUrl;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTypeVideo(String typeVideo) {
        this.typeVideo = typeVideo;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public int compareTo(Video another) {
        // Same rule as Camera2: orders by title ignoring case, and both titles must be non-null.
        return this.title.compareToIgnoreCase(another.title);
    }

    public VideoCamera getCamera() {
        return myCamera;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    /**
     * Formats start as day/month/year hours:minutes in the default time zone. A start of 0 prints
     * the epoch moment, while getStartText returns empty for it.
     */
    public String getFormattedStart() {
        Date datetime = new Date(this.getStart());
        SimpleDateFormat createdFormatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

        return createdFormatDate.format(datetime);
    }

    /**
     * First tries createdDate as a millisecond count. If that fails to parse, or
     * Utils.validateStringEmpty treats it as empty, the text pattern is used instead. The
     * pattern's Z expects a numeric offset, so a trailing Z is rewritten, for example ":30.000Z"
     * to ":30.000+0000". Text without the .SSS part throws ParseException, and a null createdDate
     * throws NullPointerException at replaceAll.
     */
    public Date getCreatedDateTime() throws ParseException {

        SimpleDateFormat reader;
        Long emMillis = null;
        try {
            if (!Utils.validateStringEmpty(getCreatedDate())) {
                emMillis = Long.parseLong(getCreatedDate());
            }
        } catch (Exception e) {
            // not a millisecond value, parsed as a date text below
        }
        if (emMillis == null) {
            reader = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            return reader.parse(getCreatedDate().replaceAll("Z$", "+0000"));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(emMillis);
            return calendar.getTime();
        }

    }

    /**
     * Returns the long weekday and date, or "" when createdDate is empty or cannot be parsed. A
     * null createdDate also throws inside the try, is logged, and gives "".
     */
    public String getCreatedDateText() {
        StringBuilder text = new StringBuilder();

        try {
            if (!createdDate.isEmpty()) {
                SimpleDateFormat createdFormatDate = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault());
                text.append(createdFormatDate.format(getCreatedDateTime()));
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }

        return text.toString();
    }

    public String getStartText() {
        StringBuilder text = new StringBuilder();


        try {
            // A start of 0 counts as unset and gives an empty string.
            if (this.getStart() != 0) {
                SimpleDateFormat createdFormatDate = new SimpleDateFormat("EEEE, dd MMMM yyyy HH:mm", Locale.getDefault());

                // SimpleDateFormat.format accepts the long as a Number and reads it as
                // milliseconds.
                text.append(createdFormatDate.format(this.getStart()));
            }
        } catch (Exception e) {
            BreadcrumbLogger.logException(e);
        }


        return text.toString();
    }

    public String getDescription() {
        return description;
    }

    /**
     * finish minus start, cast to int. A span longer than Integer.MAX_VALUE milliseconds, about
     * 24.8 days, does not fit and wraps.
     */
    public int getDurationMillis() {
        return (int) (this.finish - this.start);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_video_big;
    }

    /**
     * Example: 125,500 ms gives 125 s, shown as "2m 5s". Minutes are not folded into hours, so
     * 3,700 s gives "61m 40s".
     */
    public String getDurationText() {

        long seconds = (this.getDurationMillis() / 1000);
        long minute = seconds / 60;
        seconds = seconds % 60;
        return minute + "m " + seconds + "s";
    }

    public long getFinish() {
        return finish;
    }

    /**
     * When createdDate is null or cannot be parsed, finish is used as the reference time instead.
     * The elapsed milliseconds go to TimeFormatter.formatRemainingTime.
     */
    public String getTimeAgo() {
        long lastAt;
        long timeNow;
        try {
            Date lastDate = getCreatedDateTime();
            timeNow = new Date().getTime();
            lastAt = lastDate.getTime();
        } catch (ParseException | NullPointerException e1) {
            timeNow = new Date().getTime();
            lastAt = this.finish;
        }
        return TimeFormatter.formatRemainingTime(timeNow - lastAt);
    }

    public int getId() {
        return id;
    }

    public String getCameraTitle() {
        // Returns "" when no camera is attached.
        return getCamera() != null ? getCamera().getTitle() : "";
    }

    public String getShot() {
        return shot;
    }

    public String getShotUrl() {
        return shotUrl;
    }

    public long getStart() {
        return this.start;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getTypeVideo() {
        // Like Camera2.getFactory, it stores "" back into the field when Utils.validateStringEmpty
        // treats the value as empty.
        if (Utils.validateStringEmpty(typeVideo)) {
            this.typeVideo = "";
        }
        return typeVideo;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isItemList() {
        return itemList;
    }

    public void setCamera(VideoCamera camera) {
        this.myCamera = camera;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFinish(long finish) {
        this.finish = finish;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemList(boolean itemList) {
        this.itemList = itemList;
    }
}
