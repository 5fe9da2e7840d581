/*
 * Bottom bar of buttons under a Timeline that turns taps into timeline moves or listener calls.
 * Go-live scrolls just past now, save-video and screenshot forward to the timeline's listener,
 * talk shows a highlight while pressed, and calendar opens a date picker. The picker is built
 * lazily on the first calendar tap, and only once the timeline has parameters with recording
 * enabled. Picking a day scrolls there, fetches that day's records and then reports the current
 * record. refreshButtons and updateLiveState restyle the buttons from the timeline's parameters
 * and live state, and need the timeline field set through the two-argument constructor.
 */
package com.alvobex.timeline.bottombar;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.ellaren.grupoft.R;
import com.alvobex.controller.ControllerUtils;
import com.alvobex.timeline.Timeline;
import com.alvobex.timeline.callbacks.TimelineCallback;

import java.util.Calendar;

public class TimelineBottomBar extends RelativeLayout {

    /**
     * Set only by the two-argument constructor; the one-argument form leaves it null, which
     * prepareDialog treats as a reason not to build the dialog.
     */
    private Timeline timeline;
    /**
     * Null until the first calendar tap that passes prepareDialog, then reused for every later
     * tap.
     */
    private DatePickerDialog datePickerDialog;
    private Button talkButton;
    private Button goLiveButton;
    private Button calendarButton;
    private Button screenshotButton;
    private Button saveVideoButton;

    private OnClickListener goLiveListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 10 * (60 * 1000) is 600,000 ms, so the target is ten minutes past the current clock
            // time rather than exactly now.
            timeline.scrollTo(System.currentTimeMillis() + (10 * (60 * 1000)), true, false);
        }
    };

    /**
     * Save-video and screenshot do nothing themselves; the timeline's listener decides what
     * happens, and getListener must return non-null or the tap throws.
     */
    private OnClickListener saveVideoListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            timeline.getListener().onSaveVideoRequested();
        }
    };

    private OnClickListener screenshotListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            timeline.getListener().onScreenshotRequested();
        }
    };

    private OnTouchListener talkTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getActionMasked strips the pointer index bits, so the cases below match even when
            // the event carries a pointer index.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The highlight is placed over the talk button on press and removed on
                    // release, cancel or outside touch, so it lasts only while the finger is down.
                    timeline.positionHighlight(talkButton);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    timeline.hideHighlight();
                    break;
            }

            // Returning false leaves the event unconsumed, so the button's own touch handling,
            // such as pressed state and clicks, still runs.
            return false;
        }
    };

    private OnClickListener calendarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns early when no dialog exists and none can be made, so the tap does nothing
            // while recording is off or the timeline has no parameters.
            if (!prepareDialog())
                return;

            Calendar nowCalendar = Calendar.getInstance();
            Calendar timelineCalendar = timeline.getTime();

            // The allowed range is set from a fresh "now" on each tap, but only on API 23 and
            // above; older releases get no min or max from this listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Mutates nowCalendar, moving it back by the plan's days; it is not read again
                // afterwards.
                setIntervalDateNewCalendar(nowCalendar);
            }

            // Opens the picker on the day the timeline shows; with no timeline time it keeps its
            // last date, which starts as the creation day.
            if (timelineCalendar != null) {
                int year = timelineCalendar.get(Calendar.YEAR);
                int month = timelineCalendar.get(Calendar.MONTH);
                int day = timelineCalendar.get(Calendar.DAY_OF_MONTH);

                datePickerDialog.getDatePicker().updateDate(year, month, day);
            }

            Window window = datePickerDialog.getWindow();
            // The window is made not-focusable before show and cleared only after the decor view
            // gets fullscreen and immersive-sticky flags, so showing the dialog does not bring the
            // system bars back.
            if (window != null)
                datePickerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            datePickerDialog.show();
            timeline.notifyListenerRefresh();

            if (window != null) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    };

    /**
     * Inflates and wires the buttons but leaves timeline null, so the calendar button cannot open
     * a dialog from this form.
     */
    public TimelineBottomBar(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * this(context) runs first, so the views and listeners exist before the timeline is stored.
     */
    public TimelineBottomBar(Context context, Timeline timeline) {
        this(context);
        this.timeline = timeline;
    }

    /**
     * Creates the dialog on first use only; once it exists this returns true even if the
     * parameters later disable recording.
     */
    private boolean prepareDialog() {
        if (datePickerDialog == null) {
            if (timeline == null || timeline.getParameters() == null || timeline.getParameters().isRecordingEnabled() == false) {
                return false;
            }

            createDatePicker();
        }

        return true;
    }

    /**
     * The layout must contain Button views with these five ids; a missing id gives null and a
     * NullPointerException when its listener is set.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.timeline_bottom_bar, this);

        calendarButton = (Button) findViewById(R.id.calendar);
        goLiveButton = (Button) findViewById(R.id.golive);
        saveVideoButton = (Button) findViewById(R.id.savevideo);
        screenshotButton = (Button) findViewById(R.id.screenshot);
        talkButton = (Button) findViewById(R.id.talk);

        calendarButton.setOnClickListener(calendarClickListener);
        goLiveButton.setOnClickListener(goLiveListener);
        saveVideoButton.setOnClickListener(saveVideoListener);
        screenshotButton.setOnClickListener(screenshotListener);
        talkButton.setOnTouchListener(talkTouchListener);
    }

    /**
     * Max is this instant and min is the same clock time toDays(plan) days earlier; a plan worth 7
     * gives a range starting seven days back, and Calendar.add rolls across month and year ends.
     * The passed calendar is left at the minimum.
     */
    private void setIntervalDateNewCalendar(Calendar calendar) {
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_MONTH, -ControllerUtils.toDays(timeline.getParameters().getDevice().getPlan()));
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
    }

    private void setIntervalDateOldCalendar(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMaximum(Calendar.MILLISECOND));
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_MONTH, -ControllerUtils.toDays(timeline.getParameters().getDevice().getPlan()));
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
    }

    /**
     * Also relabels the calendar button with the plan length, replacing any text refreshButtons
     * put there.
     */
    public void createDatePicker() {
        int numberOfDays = ControllerUtils.toDays(timeline.getParameters().getDevice().getPlan());
        // A count of 1 or less, 0 included, uses the singular string with no number; 30 formats
        // the plural string with 30.
        if (numberOfDays > 1) {
            calendarButton.setText(getResources().getString(R.string.timeline_plan_days,
                    numberOfDays));
        } else {
            calendarButton.setText(getResources().getString(R.string.timeline_plan_day));
        }

        final Calendar nowCalendar = Calendar.getInstance();

        // Material light dialog on API 21 and above, Holo light below.
        int style = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                android.R.style.Theme_Material_Light_Dialog : android.R.style.Theme_Holo_Light_Dialog;

        // Starts on today's date; calendarClickListener moves it to the timeline's day before each
        // show.
        datePickerDialog = new DatePickerDialog(
                getContext(),
                style,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Keeps the timeline's current time of day (or the present time of day when
                        // the timeline has none) and only swaps the date, so the view jumps to the
                        // same clock time on the chosen day.
                        final Calendar selected = Calendar.getInstance();
                        selected.set(Calendar.YEAR, year);
                        selected.set(Calendar.MONTH, monthOfYear);
                        selected.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        final Calendar timelineTime = timeline.getTime();
                        if (timelineTime != null) {
                            selected.set(Calendar.HOUR_OF_DAY, timelineTime.get(Calendar.HOUR_OF_DAY));
                            selected.set(Calendar.MINUTE, timelineTime.get(Calendar.MINUTE));
                            selected.set(Calendar.SECOND, timelineTime.get(Calendar.SECOND));
                        }
                        // Moves the view at once, before any records for that day are known.
                        timeline.scrollToTime(selected.getTimeInMillis(), true, false, true);

                        // onDone maps to the no-records notice and onPending to the start notice,
                        // while errors and warnings are dropped without feedback.
                        timeline.fetchRecords(selected, new TimelineCallback() {
                            @Override
                            public void onDone() {
                                timeline.notifyNoRecords();
                            }

                            @Override
                            public void onPending() {
                                timeline.notifyStart();
                            }

                            @Override
                            public void onError(String message) {
                            }

                            @Override
                            public void onSuccess(String message) {
                                // View.post queues the work on the UI thread, so the scroll and
                                // adapter refresh run there whatever thread delivers onSuccess.
                                timeline.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Scrolls again now that the day's records are loaded,
                                        // with different flags than the first scroll.
                                        timeline.scrollTo(selected.getTimeInMillis(), false, true);
                                        timeline.getScroller().getAdapter().notifyDataSetChanged();

                                        // 0: the scroller is idle
                                        if (timeline != null && timeline.getScroller() != null
                                                && timeline.getScroller().getScrollState() == 0) {
                                            // Reported with scrolled set to false; if the scroller
                                            // is still moving, no selection is reported from here.
                                            timeline.getListener().onRecordSelected(timeline.getCurrentRecord(), false);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onWarning(String message) {
                            }
                        });
                    }
                },
                nowCalendar.get(Calendar.YEAR),
                nowCalendar.get(Calendar.MONTH),
                nowCalendar.get(Calendar.DAY_OF_MONTH));

        // Below Lollipop the Holo dialog window gets a transparent background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && datePickerDialog.getWindow() != null) {
            datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Needs timeline and its parameters to be non-null, since both are dereferenced without
     * checks.
     */
    public void refreshButtons() {
        final Resources resources = getResources();

        // With recording off, the calendar and go-live buttons both show the live label.
        if (timeline.getParameters().isRecordingEnabled() == false) {
            calendarButton.setText(resources.getString(R.string.timeline_is_live));
            goLiveButton.setText(resources.getString(R.string.timeline_is_live));
        }

        // This branch only disables; a later updateLiveState sets go-live's enabled state, colour
        // and icon again from the live state alone.
        if (timeline.getParameters().isGoLiveDisabled()) {
            goLiveButton.setEnabled(false);
            goLiveButton.setTextColor(resources.getColor(R.color.timeline_bottombar_disabled_text_color));

            goLiveButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_ondemand_video_disabled), null, null);
        }

        // Enabled state, text colour and icon all come from isCalendarDisabled, so the three agree
        // after this call.
        calendarButton.setEnabled(!timeline.getParameters().isCalendarDisabled());
        calendarButton.setTextColor(timeline.getParameters().isCalendarDisabled() ? resources.getColor(R.color.timeline_bottombar_disabled_text_color) : resources.getColor(R.color.timeline_bottombar_text_color));

        calendarButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(timeline.getParameters().isCalendarDisabled() ? R.drawable.ic_date_range_disabled : R.drawable.ic_date_range), null, null);

        // Same rule as the calendar button, driven by isDownloadDisabled.
        saveVideoButton.setEnabled(!timeline.getParameters().isDownloadDisabled());
        saveVideoButton.setTextColor(timeline.getParameters().isDownloadDisabled() ? resources.getColor(R.color.timeline_bottombar_disabled_text_color) : resources.getColor(R.color.timeline_bottombar_text_color));

        saveVideoButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(timeline.getParameters().isDownloadDisabled() ? R.drawable.ic_video_library_disabled : R.drawable.ic_video_library), null, null);
    }

    /**
     * Calendar, save-video and screenshot are shown on every call; go-live is disabled, greyed and
     * labelled as live while the timeline is live.
     */
    public void updateLiveState() {
        boolean isLive = timeline.isLive();

        calendarButton.setVisibility(VISIBLE);
        saveVideoButton.setVisibility(VISIBLE);
        screenshotButton.setVisibility(VISIBLE);

        Resources resources = getResources();

        goLiveButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(isLive ? R.drawable.ic_ondemand_video_disabled : R.drawable.ic_ondemand_video), null, null);

        goLiveButton.setEnabled(!timeline.isLive());
        goLiveButton.setTextColor(resources.getColor(isLive ? R.color.timeline_bottombar_disabled_text_color : R.color.timeline_bottombar_text_color));
        goLiveButton.setText(getResources().getString(timeline.isLive() ? R.string.timeline_is_live : R.string.timeline_go_live));

        // While live with talk enabled, talk takes go-live's place; otherwise go-live shows and
        // talk hides, including when the parameters are null.
        if (timeline != null && timeline.getParameters() != null
                && timeline.getParameters().isTalkEnabled() && isLive) {
            goLiveButton.setVisibility(GONE);
            talkButton.setVisibility(VISIBLE);
        } else {
            goLiveButton.setVisibility(VISIBLE);
            talkButton.setVisibility(GONE);
        }
    }
}
