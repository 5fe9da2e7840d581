/*
 * Carries the download dialog's labels and timing settings as one Serializable object, so
 * VideoDownloadDialog.newInstance can store it in the fragment arguments under "configureTimer"
 * and onViewCreated can read it back. The title strings name the dialog, the time pickers and the
 * two range buttons. The description strings become picker button labels and the empty-description
 * error. timeSelected, minutesDifference and selectedHours give TimerController its base time and
 * the gap between start and end.
 */
package com.ellaren.videodownload;

import java.io.Serializable;
import java.util.Calendar;

public class TimerConfig implements Serializable {

    private String titleFragment;
    /**
     * Confirm label of the end-time picker; the start picker shows descriptionNext instead.
     */
    private String descriptionOK;
    private String descriptionCancel;
    /**
     * Cancel label of the end-time picker, whose cancel steps back to the start picker;
     * descriptionCancel labels the start picker's cancel.
     */
    private String descriptionBack;
    private String descriptionNext;
    private String titleInitial;
    private String titleFinal;
    private String descriptionErrorEmpty;
    /**
     * Base time for the range; TimerController copies it into its own calendars rather than
     * changing this one.
     */
    private Calendar timeSelected;
    private int minutesDifference;
    /**
     * When false, the first range uses a fixed two-minute gap instead of minutesDifference; the
     * pickers always use minutesDifference.
     */
    private boolean selectedHours;

    public String getDescriptionCancel() {
        return descriptionCancel;
    }

    public String getDescriptionBack() {
        return descriptionBack;
    }

    public String getDescriptionNext() {
        return descriptionNext;
    }

    public String getDescriptionOK() {
        return descriptionOK;
    }

    public String getDescriptionErrorEmpty() {
        return descriptionErrorEmpty;
    }

    public int getMinutesDifference() {
        return minutesDifference;
    }

    public String getTitleFragment() {
        return titleFragment;
    }

    public Calendar getTimeSelected() {
        return timeSelected;
    }

    public String getTitleInitial() {
        return titleInitial;
    }

    public String getTitleFinal() {
        return titleFinal;
    }

    public void setTitleFragment(String title) {
        this.titleFragment = title;
    }

    public void setDescriptionOK(String titleLeft) {
        this.descriptionOK = titleLeft;
    }

    public void setTitleInitial(String titleInitial) {
        this.titleInitial = titleInitial;
    }

    public void setTitleFinal(String titleFinal) {
        this.titleFinal = titleFinal;
    }

    public void setTimeSelected(Calendar timeSelected) {
        this.timeSelected = timeSelected;
    }

    public void setDescriptionBack(String descriptionBack) {
        this.descriptionBack = descriptionBack;
    }

    public void setDescriptionNext(String descriptionNext) {
        this.descriptionNext = descriptionNext;
    }

    public void setDescriptionErrorEmpty(String descriptionErrorEmpty) {
        this.descriptionErrorEmpty = descriptionErrorEmpty;
    }

    public void setMinutesDifference(int minutesDifference) {
        this.minutesDifference = minutesDifference;
    }

    public void setDescriptionCancel(String descriptionCancel) {
        this.descriptionCancel = descriptionCancel;
    }

    public boolean isSelectedHours() {
        return selectedHours;
    }

    public void setSelectedHours(boolean selectedHours) {
        this.selectedHours = selectedHours;
    }
}
