/*
 * RecyclerView that turns the scroll position into a time on the timeline. onScrolled converts the
 * offset to a time ten minutes earlier and pulls scrolling past the present back into live mode.
 * It also loads records in two-hour windows, updates the shown time and tells the timeline's
 * listener which segment lies under that time. Touch events set the user-scrolling flag, and
 * onScrollStateChanged reports the final selection once scrolling settles. Everything depends on
 * the Timeline passed to the two-argument constructor and on a TimelineAdapter being set as the
 * adapter.
 */
package com.alvobex.timeline.view;

import android.content.Context;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.alvobex.timeline.Timeline;
import com.alvobex.timeline.callbacks.TimelineCallback;
import com.alvobex.timeline.model.HourMarker;
import com.alvobex.timeline.model.TimelineItem;
import com.alvobex.timeline.model.TimelineSegment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * gerencia a recycleview que compõe a timeline a partir do adapter. não chamar diretamente
 * exclude
 */
public class TimelineView extends RecyclerView {

  private TimelineSegment selectedSegment;
  private boolean userScrolling;
  private boolean shouldUpdateTimer = false;
  private boolean skipLoad = false;
  private boolean liveScrolling = false;
  private float lastTouchY = 0;
  private long lastLoadedTime = 0;
  private Timeline timeline;


  public TimelineView(Context context) {
    super(context);
  }

  public TimelineView(Context context, Timeline timeline) {
    this(context);
    this.timeline = timeline;
  }

  private boolean isSameDay(Calendar cal1, Calendar cal2) {
    return (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
            cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));

  }

  /**
   * Fetches only when the target falls on a different calendar day from timeline.getTime(). On
   * success it refreshes the 24 rows before the index findHourIndex returns for that day's
   * midnight, clamped at 0, and posts the change to the view's queue.
   */
  private void loadAroundDate(final Calendar now) {
    if (!isSameDay(timeline.getTime(), now)) {
      timeline.fetchRecords(now, new TimelineCallback() {
        @Override public void onSuccess(String m) {
          now.set(Calendar.HOUR_OF_DAY, 0);
          final TimelineAdapter adapter = (TimelineAdapter) getAdapter();
          if (adapter != null) {
            int hourIndex = adapter.findHourIndex(now.getTimeInMillis());
            if (hourIndex >= 0) {
              final int startIndex = hourIndex - 24;
              post(new Runnable() {
                @Override public void run() {
                  adapter.notifyItemRangeChanged(startIndex < 0 ? 0 : startIndex, 24);
                }
              });
            }
          }
        }

        @Override public void onError(String error) {}

        @Override public void onWarning(String warning) {}

        @Override public void onPending() {
          timeline.notifyStart();
        }

        @Override public void onDone() {
          timeline.notifyNoRecords();
        }
      });
    }
  }

  /**
   * Each probe gets a fresh Calendar, because loadAroundDate's callback later changes the hour of
   * the one it was given.
   */
  public void loadAroundTime(double time) {
    final Calendar past = Calendar.getInstance();
    past.setTimeInMillis((long) time);
    past.add(Calendar.HOUR_OF_DAY, -12);
    loadAroundDate(past);

    final Calendar future = Calendar.getInstance();
    future.setTimeInMillis((long) time);
    future.add(Calendar.HOUR_OF_DAY, 12);
    loadAroundDate(future);

  }

  /**
   * Posted to the view's queue; nothing happens if no adapter is set.
   */
  public void clearRecords() {
    post(new Runnable() {
      @Override public void run() {
        if (getAdapter() == null) {
          return;
        }
        TimelineAdapter adapter = (TimelineAdapter) getAdapter();
        adapter.setItems(new ArrayList<TimelineItem>());
        adapter.notifyDataSetChanged();
      }
    });
  }

  /**
   * preenche a timeline com as horas
   */
  public void populateHours(int daysOffset) {

    // Adds one marker per hour, from the current hour minus daysOffset days up to the current hour
    // plus 24 hours inclusive, then reverses them so the newest hour comes first. With daysOffset
    // 1 that is 49 markers. The adapter must already be set, since it is cast and used without a
    // check.
    TimelineAdapter adapter = (TimelineAdapter) getAdapter();
    List<TimelineItem> items = new ArrayList<>();

    //inicio da construcao (ha daysOffset dias atras)
    Calendar currentTime = Calendar.getInstance();
    currentTime.set(Calendar.MINUTE, 0);
    currentTime.set(Calendar.SECOND, 0);
    currentTime.set(Calendar.MILLISECOND, 0);
    currentTime.add(Calendar.DATE, -daysOffset);

    //borda final da construcao (agora + 24h)
    Calendar maxTime = Calendar.getInstance();
    maxTime.set(Calendar.MINUTE, 0);
    maxTime.set(Calendar.SECOND, 0);
    maxTime.set(Calendar.MILLISECOND, 0);
    maxTime.add(Calendar.HOUR, 24);

    while (maxTime.getTimeInMillis() >= currentTime.getTimeInMillis()) {
      items.add(new HourMarker(currentTime.getTimeInMillis()));
      currentTime.add(Calendar.HOUR, 1);
    }

    Collections.reverse(items);
    adapter.setItems(items);
    adapter.notifyDataSetChanged();
  }

  public boolean isScrolling() {
    return getScrollState() != SCROLL_STATE_IDLE;
  }

  public boolean isUserScrolling() {
    return userScrolling;
  }

  /**
   * Landing again on the segment already selected only fires onRecordFocused. Any other result,
   * including null for a gap, replaces the selection and fires onRecordProgress with the time.
   */
  public void selectSegmentAt(double time) {

    TimelineSegment record = timeline.findRecordContaining(time);

    if (record != null) {
      if (record.equals(selectedSegment)) {
        timeline.getListener().onRecordFocused(record);
        return;
      }
    } else {
      record = null;
    }

    //notifica o listener.
    //notifica tambem quando record for nulo (Gap)
    selectedSegment = record;
    timeline.getListener().onRecordProgress(selectedSegment,time);
  }

  @Override public void onScrollStateChanged(int state) {
    if (timeline != null && timeline.isInitialized()) {
      if (state == SCROLL_STATE_IDLE) {
        liveScrolling = false;
        skipLoad = false;
        // Both flags are read before the setters clear them. The selection is therefore reported
        // only when a user drag, or a scroll flagged through setShouldUpdateTimer, has just ended
        // while the timeline is not live.
        boolean userScrolling = isUserScrolling();
        boolean previousShouldUpdateTimer = this.shouldUpdateTimer;
        setUserScroll(false);
        setShouldUpdateTimer(false);
        if ((previousShouldUpdateTimer || userScrolling) && timeline.getListener() != null
            && !timeline.isLive()) {
          timeline.getListener().onRecordSelected(selectedSegment, false);
        }
      }
    }
  }

  @Override public void onScrolled(int dx, int dy) {
    if (timeline != null && timeline.isInitialized()) {
      int offset = computeVerticalScrollOffset();
      double scrollTime = timeline.pixelToTime((float) offset);
      // The shown time is 600000 ms, ten minutes, before the time at the scroll offset.
      double time = scrollTime - 600000.0;
      if (isUserScrolling() || shouldUpdateTimer) {
        // Scrolling up past now plus ten minutes is pulled back by the excess pixels. The first
        // time in a drag, this sets the timeline live and calls onLiveChanged(false).
        if (dy < 0 && System.currentTimeMillis() + 600000L < scrollTime) {
          //rolou alem do agora
          scrollBy(0, -Math.round(
              offset - timeline.timeToPixels(System.currentTimeMillis() + 600000L)));
          if (!liveScrolling && !timeline.isLive()) {
            timeline.setLive(true);
            timeline.getListener().onLiveChanged(false);
          }
          liveScrolling = true;

        } else {
          if (timeline.getParameters() != null && timeline.getParameters().isTimelineEnabled()) {
            // A downward scroll leaves live mode unless this drag has just been pulled back into
            // live.
            if (!liveScrolling && timeline.isLive() && dy > 0) {
              timeline.setLive(false);
            }
            boolean shouldReload = true;
            boolean reset = false;
            // Records are reloaded in two-hour windows. A previous load at or before the time is
            // reused until the time reaches two hours past it. A previous load after the time is
            // reused unless the time is two or more hours before it, in which case records reload
            // with reset. Example, last load 10:00: 11:30 reuses, 12:00 reloads, 9:00 reuses, 7:59
            // reloads with reset.
            if (lastLoadedTime != 0 && lastLoadedTime <= time) {
              if (lastLoadedTime + 7200000 > (long) time) {
                shouldReload = false;
              }
            } else {
              shouldReload = lastLoadedTime - 7200000 >= (long) time;
              reset = true;
            }
            if (lastLoadedTime == 0 || shouldReload) {
              lastLoadedTime = (long) time;
              timeline.loadRecordsAround(lastLoadedTime, reset);
            }
            timeline.getTime().setTimeInMillis((long) time);
            timeline.getTimetext().setText(timeline.formatTime(time));
          }
        }
        if (!timeline.isLive()) {
          selectSegmentAt(time);
        }
        timeline.getListener().onSeekStart();
        // skipLoad is cleared when scrolling settles, so it suppresses the twelve-hour fetches
        // only for the current scroll.
        if (!skipLoad) {
          loadAroundTime(time);
        }
      }
    }
  }

  @Override public boolean onTouchEvent(MotionEvent e) {
    if (timeline != null && timeline.isInitialized()) {
      int action = e.getAction();
      switch (action) {
        case MotionEvent.ACTION_MOVE:
          setUserScroll(true);
          // Moving the finger up while pulled back into live ends live scrolling, so a later
          // downward scroll can leave live mode.
          if (liveScrolling && lastTouchY > e.getY()){
              liveScrolling = false;
          }
          lastTouchY = e.getY();
          break;
        case MotionEvent.ACTION_DOWN:
          setUserScroll(true);
          lastTouchY = e.getY();
          break;
        case MotionEvent.ACTION_UP:
          // If a fling is still running, the flag stays set until onScrollStateChanged clears it
          // at idle.
          if (getScrollState() == SCROLL_STATE_IDLE) {
            setUserScroll(false);
          }
          break;
      }
      return super.onTouchEvent(e);
    }
    // Before the timeline is initialized, touches are consumed without scrolling.
    return true;
  }

  public void setShouldUpdateTimer(boolean shouldUpdateTimer) {
    this.shouldUpdateTimer = shouldUpdateTimer;
  }

  public void setSkipLoad(boolean skipLoad) {
    this.skipLoad = skipLoad;
  }

  public void setUserScroll(boolean userScrolling) {
    this.userScrolling = userScrolling;
  }
}
