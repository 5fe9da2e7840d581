/*
 * Carries a notification schedule for one camera: its id and name, a notification type string, and
 * a start and finish time. Times are exposed raw, as UTC strings through Utils.getDateUtcFormat,
 * or as short localized display text, and isEmpty reports whether nothing has been filled in. It
 * is Serializable, so its field types must stay serializable too.
 */
package com.ellaren.model;

import com.ellaren.core.view.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraNotificationSchedule implements Serializable {

    private int cameraId = 0;
    private String cameraName = null;
    private String typeNotification = null;
    private Date timeStart = null;
    private Date timeFinish = null;

    public CameraNotificationSchedule() {

    }

    /**
     * Copies field by field; the Date objects are shared with item, not cloned, so changing one in
     * place changes both. A null item throws NullPointerException.
     */
    public CameraNotificationSchedule(CameraNotificationSchedule item) {
        this.cameraId = item.getCameraId();
        this.cameraName = item.getCameraName();
        this.typeNotification = item.getTypeNotification();
        this.timeStart = item.getTimeStart();
        this.timeFinish = item.getTimeFinish();
    }

    public int getCameraId() {
        return this.cameraId;
    }

    public String getCameraName() {
        return this.cameraName;
    }

    public String getTimeFinishUtc() {
        return Utils.getDateUtcFormat(this.timeFinish);
    }

    public Date getTimeFinish() {
        return this.timeFinish;
    }

    public String getTimeFinishFormatted() {
        if (this.timeFinish == null) {
            return null;
        }
        // The pattern gives abbreviated weekday, abbreviated month and day of month separated by
        // commas, in the device locale; building a formatter per call means no SimpleDateFormat,
        // which is not thread-safe, is shared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM, d", Locale.getDefault());
        return simpleDateFormat.format(this.timeFinish);
    }

    public String getTimeStartUtc() {
        return Utils.getDateUtcFormat(this.timeStart);
    }

    public Date getTimeStart() {
        return this.timeStart;
    }

    public String getTimeStartFormatted() {
        if (this.timeStart == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM, d", Locale.getDefault());
        return simpleDateFormat.format(this.timeStart);
    }

    public String getTypeNotification() {
        return this.typeNotification;
    }

    /**
     * True only when every field is still at its default, with the blank test on the two strings
     * left to Utils.validateStringEmpty.
     */
    public boolean isEmpty() {
        return this.cameraId == 0 &&
                Utils.validateStringEmpty(this.cameraName) &&
                this.timeStart == null &&
                this.timeFinish == null &&
                Utils.validateStringEmpty(this.typeNotification);
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setTimeFinish(Date timeFinish) {
        this.timeFinish = timeFinish;
    }

    public void setTimeStart(Date timeStart) {
        this.timeStart = timeStart;
    }

    public void setTypeNotification(String typeNotification) {
        this.typeNotification = typeNotification;
    }
}
