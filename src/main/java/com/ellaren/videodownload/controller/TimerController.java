/*
 * Runs a two-step time-range picker: a start picker, then an end picker, each a TimePickerDialog
 * in 24-hour mode that reports back to this object. initialTime and finalTime are its own Calendar
 * copies, handed to the DateRangeListener and then changed in place. showingInitial tracks the
 * step: onTimeSet stores the chosen time and, when isIntervalValid passes, moves the other end by
 * minuteInterval. onDismiss then advances from start to end or reports the finished range, and
 * onCancel on the end picker steps back to the start. initialize must run before showPicker so
 * both calendars exist.
 */
package com.ellaren.videodownload.controller;

import androidx.fragment.app.FragmentManager;
import android.content.DialogInterface;

import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.videodownload.listener.DateRangeListener;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimerController implements TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private TimePickerDialog timePicker;
    private DateRangeListener listener;
    private Calendar initialTime;
    private Calendar finalTime;
    private boolean showingInitial;
    private int minuteInterval;

    /**
     * Captured once, when the controller is created, and used to tell whether the picked day is
     * today.
     */
    Calendar now = Calendar.getInstance();

    /**
     * When the base falls on the same day of year as now, the picker opens at the current hour and
     * two minutes before the current minute instead of at the base time.
     */
    private void clampToNow(Calendar calendar) {
        if (calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            timePicker.setInitialSelection(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE) - 2, 0);
        }
    }

    /**
     * A positive gap passes only when its whole minutes exceed minuteInterval, and a zero or
     * negative gap always passes. With an interval of 5 and an end of 10:05, a start of 9:00
     * passes (65 minutes), 10:02 fails (3 minutes) and 11:00 passes (negative gap).
     */
    private boolean isIntervalValid() {
        long diff = finalTime.getTimeInMillis() - initialTime.getTimeInMillis();
        if (diff >= 0 && diff != 0) {
            return TimeUnit.MILLISECONDS.toMinutes(diff) > minuteInterval;
        }
        return true;
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Calendar calendar;
        if (showingInitial) {
            setTimeOfDay(hourOfDay, minute, second, initialTime);
            // On failure the other end is left as it was; otherwise the end becomes the picked
            // time plus the interval, so a start of 9:00 gives 9:05.
            if (!isIntervalValid()) return;
            calendar = finalTime;
            minute += minuteInterval;
        } else {
            setTimeOfDay(hourOfDay, minute, second, finalTime);
            if (!isIntervalValid()) return;
            // Moves the start back from the picked end by the interval.
            calendar = initialTime;
            minute -= minuteInterval;
        }
        setTimeOfDay(hourOfDay, minute, second, calendar);
    }

    public void initialize(Calendar baseTime, int minuteDifference, boolean incremental, DateRangeListener listener) {
        this.listener = listener;
        // The first range uses the configured gap only when incremental is true, and a fixed two
        // minutes otherwise.
        minuteInterval = incremental ? minuteDifference : 2;

        // Both ends are copied from baseTime only once, so later edits never reach the caller's
        // Calendar.
        if (initialTime == null) {
            initialTime = Calendar.getInstance();
            initialTime.setTime(new Date(baseTime.getTimeInMillis()));
        }
        if (finalTime == null) {
            finalTime = Calendar.getInstance();
            finalTime.setTime(new Date(baseTime.getTimeInMillis()));
        }

        setTimeOfDay(initialTime.get(Calendar.HOUR_OF_DAY), initialTime.get(Calendar.MINUTE) + minuteInterval, 0, finalTime);
        listener.onRangeSelected(initialTime, finalTime);
    }

    public void showPicker(FragmentManager fragmentManager, Calendar base, String firstLabel, String secondLabel, String title, int intervalMinutes, boolean isStart, DateRangeListener listener) {
        timePicker = new TimePickerDialog();
        timePicker.initialize(this, base.get(Calendar.HOUR_OF_DAY), base.get(Calendar.MINUTE), 0, true);
        timePicker.setOnCancelListener(this);
        timePicker.setOkText(firstLabel);
        timePicker.setTitle(title);
        timePicker.setCancelText(secondLabel);
        setDismissListener(this);
        timePicker.show(fragmentManager, "MyClock");

        // Step and interval are replaced at each opening; intervalMinutes can differ from the
        // first range's gap set in initialize.
        showingInitial = isStart;
        this.listener = listener;
        minuteInterval = intervalMinutes;
        clampToNow(base);
    }

    private void setDismissListener(DialogInterface.OnDismissListener listener) {
        timePicker.setOnDismissListener(listener);
    }

    private void setTimeOfDay(int hour, int minute, int second, Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
    }

    /**
     * Cancel on the end picker returns to the start picker, first moving the start to the end
     * minus the interval when the check passes; clearing the dismiss listener keeps this picker's
     * dismissal from also advancing a step.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        setDismissListener(null);
        if (!showingInitial) {
            showingInitial = true;
            if (isIntervalValid()) {
                setTimeOfDay(finalTime.get(Calendar.HOUR_OF_DAY),
                        finalTime.get(Calendar.MINUTE) - minuteInterval,
                        finalTime.get(Calendar.SECOND),
                        initialTime);
            }
            listener.onTimeSelected(showingInitial, initialTime);
        }
    }

    /**
     * When the start picker closes, the end picker is requested next; when the end picker closes,
     * the range is reported.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (showingInitial) {
            showingInitial = false;
            listener.onTimeSelected(false, finalTime);
        } else {
            listener.onRangeSelected(initialTime, finalTime);
        }
    }

    /**
     * Dismisses only a visible picker; any exception is logged instead of thrown, so closing the
     * dialog continues.
     */
    public void closeTimer() {
        try {
            if (timePicker != null && timePicker.isVisible()) {
                timePicker.dismiss();
            }
        } catch (Exception e) {
            BreadcrumbLogger.logExceptionWithMessage(e, "VideoDownloadController closeTimer");
        }
    }
}
