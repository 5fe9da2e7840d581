/*
 * Top bar of a timeline screen that shows the date of the timeline's current position, an alert
 * button and a chat button. A host builds it with a Timeline, then calls bindTimeline to show the
 * date and follow scrolling, and updateControls to apply the timeline parameters to the buttons.
 * Holding the alert button runs a countdown that reports each step to the timeline's listener and
 * reloads records at the end, while releasing early clears the listener state.
 */
package com.alvobex.timeline.topbar;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.grupoft.R;
import com.alvobex.timeline.Timeline;

import java.text.DateFormat;
import java.util.Calendar;

public class TimelineTopBar extends RelativeLayout {
    /**
     * Null until the two-argument constructor assigns it, after initViews has run; the touch and
     * update paths check for null, but bindTimeline and the chat click dereference it directly, so
     * they need a bar built with a Timeline.
     */
    private Timeline timeline;
    private TextSwitcher dateSwitcher;
    private Button alertButton;
    private Button chatButton;

    private DateFormat dateFormat;
    /**
     * Formatted date last written by setTimelineDateText, kept even while a Today or Yesterday
     * label is displayed, so scroll updates compare dates rather than label text.
     */
    private String shownDate;

    private String todayText;
    private String yesterdayText;

    private CountDownTimer holdTimer = null;
    /**
     * Set once a countdown completes; while it is true, pressing the alert button starts no new
     * timer.
     */
    private boolean holdFinished = false;
    
    public TimelineTopBar(final Context context) {
        super(context);

        this.initViews(context);
    }

    public TimelineTopBar(final Context context, final Timeline timeline) {
        this(context);

        this.timeline = timeline;
    }

    /**
     * Days match only when both day-of-year and year match, so the same day-of-year in another
     * year counts as a different day.
     */
    private boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    private void initViews(final Context context) {
        inflate(context, R.layout.timeline_top_bar, this);

        this.todayText = this.getResources().getString(R.string.today);
        this.yesterdayText = this.getResources().getString(R.string.yesterday);

        final Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_animation);
        final Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down_animation);

        this.dateSwitcher = findViewById(R.id.dateText);

        this.dateSwitcher.setInAnimation(inAnimation);
        this.dateSwitcher.setOutAnimation(outAnimation);

        this.dateSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                final TextView textView = new TextView(getContext());

                textView.setTextColor(TimelineTopBar.this.getResources().getColor(R.color.timeline_topbar_text_color));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TimelineTopBar.this.getResources().getDimension(R.dimen.timeline_top_bar_daytext_font_size));
                textView.setAllCaps(true);

                return textView;
            }
        });

        // Short date format in the first configured locale on API 24 and up, otherwise in the
        // configuration's older single locale field.
        this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                this.getResources().getConfiguration().getLocales().get(0) : this.getResources().getConfiguration().locale);

        this.alertButton = findViewById(R.id.alert);
        this.chatButton = findViewById(R.id.chat);

        this.alertButton.setOnTouchListener(alertTouchListener);
        this.chatButton.setOnClickListener(chatClickListener);
    }

    private void setTimelineDateText(String timeAsString) {
        final Calendar today = Calendar.getInstance();

        if(isSameDay(this.timeline.getTime(), today)) {
            this.dateSwitcher.setText(this.todayText);
        } else {
            // Moves the today calendar back one day so the second check tests for yesterday,
            // across year boundaries too: January 1 becomes December 31 of the previous year.
            today.add(Calendar.DATE, -1);

            if(isSameDay(this.timeline.getTime(), today)) {
                this.dateSwitcher.setText(this.yesterdayText);
            } else {
                this.dateSwitcher.setText(timeAsString);
            }
        }
        this.shownDate = timeAsString;
    }

    public void bindTimeline() {
        // Without a time, no date is shown yet; the scroll listener below fills it in once the
        // timeline has one.
        if(this.timeline.getTime() != null) {
            final String newTimeAsString = this.dateFormat.format(this.timeline.getTime().getTimeInMillis());
            this.setTimelineDateText(newTimeAsString);

        }

        final RecyclerView.OnScrollListener dateScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(timeline.getTime() != null) {
                    final String newTimeAsString = dateFormat.format(timeline.getTime().getTimeInMillis());

                    // Scrolling within one day yields the same formatted string, so the text and
                    // its slide animation are only replaced when the date changes.
                    if(shownDate == null || !shownDate.equals(newTimeAsString)) {
                        setTimelineDateText(newTimeAsString);
                    }
                }
            }
        };

        // Each call registers another listener on the scroller, so calling this more than once
        // adds duplicate listeners.
        this.timeline.getScroller().addOnScrollListener(dateScrollListener);
    }

    public void updateControls() {
        final Resources resources = this.getResources();

        if(this.timeline == null) {
            return;
        }
        if(this.timeline.getParameters() == null) {
            return;
        }
        // When the date is hidden, the switcher shows the live text instead; when it is shown, the
        // switcher keeps whatever bindTimeline last set.
        if(!this.timeline.getParameters().isDateShown()) {
            this.dateSwitcher.setText(this.getResources().getString(R.string.timeline_is_live));
        }
        this.alertButton.setVisibility(this.timeline.getParameters().isAlertVisible() ? View.VISIBLE : View.GONE);
        this.chatButton.setVisibility(this.timeline.getParameters().isChatVisible() ? View.VISIBLE : View.GONE);

        if(this.timeline.getParameters().isAlertDisabled()) {
            this.alertButton.setEnabled(true);
            this.alertButton.setPressed(false);

            this.alertButton.setTextColor(resources.getColor(R.color.timeline_topbar_disabled_text_color));
            this.alertButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_warning_disabled), null, null);
        }
        if(this.timeline.getParameters().isChatDisabled()) {
            this.chatButton.setEnabled(false);
            this.chatButton.setPressed(false);

            this.chatButton.setTextColor(resources.getColor(R.color.timeline_topbar_disabled_text_color));
            this.chatButton.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_chat_disabled), null, null);
        }
    }

    // Holding the alert button counts down for five seconds before the alert fires
    private View.OnTouchListener alertTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning true consumes the event, so with no timeline, no parameters or the alert
            // disabled, the button shows no pressed state and no countdown starts.
            if(timeline == null) {
                return true;
            }
            if(timeline.getParameters() == null) {
                return true;
            }
            if(timeline.getParameters().isAlertDisabled()) {
                return true;
            }

            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if(!holdFinished) {
                        // Five-second countdown ticking about every 850 ms; each tick reports the
                        // current secondsLeft to the listener and then decrements it, starting
                        // from 5.
                        holdTimer = new CountDownTimer(5000, 850) {
                            private int secondsLeft = 5;

                            @Override
                            public void onTick(long millisUntilFinished) {
                                timeline.notifyListenerWith(String.valueOf(secondsLeft--));
                            }

                            @Override
                            public void onFinish() {
                                // Marking completion first makes the release branch skip clearing
                                // the listener state, so the final 0 stays reported after records
                                // are reloaded.
                                holdFinished = true;
                                timeline.notifyListenerWith(String.valueOf(0));
                                timeline.reloadRecords();
                            }
                        };
                        holdTimer.start();
                    }
                    // Returning false lets the button's own touch handling run as well, which
                    // keeps its pressed feedback.
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Release, cancel and outside events all stop the countdown; if it had not
                    // completed, the listener state is cleared so the partial count is dropped.
                    if(holdTimer != null) {
                        holdTimer.cancel();
                        holdTimer = null;

                        if(!holdFinished) {
                            timeline.clearListenerState();
                        }
                    }
                    break;
            }
            return false;
        }
    };

    private View.OnClickListener chatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(timeline.getListener() != null) {
                timeline.getListener().onPositionReset();
            }
        }
    };
}
