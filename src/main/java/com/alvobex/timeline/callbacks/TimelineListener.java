/*
 * Events the timeline reports to its host: loading, playback, seeking, live switches, records
 * loaded, selected, focused, changed or progressing, data changes, refresh, drag end and messages,
 * plus screenshot and save-video requests. The bottom bar calls onScreenshotRequested,
 * onSaveVideoRequested and, after a date pick, onRecordSelected with scrolled set to false.
 */
package com.alvobex.timeline.callbacks;

import android.graphics.drawable.Drawable;

import com.alvobex.timeline.model.TimelineSegment;
import com.alvobex.timeline.model.TimelineShot;

import java.util.List;

public interface TimelineListener {
    void onLoadStart();

    void onLoadEnd();

    void onTimelineReset();

    void onPlayStart();

    void onPlayEnd();

    void onSeekStart();

    void onLiveChanged(final boolean isLive);

    void onRecordsLoaded(final List<TimelineSegment> timelineSegmentList);

    void onRecordSelected(final TimelineSegment timelineSegment, boolean scrolled);

    void onPositionReset();

    void onRecordChanged(TimelineSegment timelineSegment, TimelineShot timelineShot, Drawable drawable);

    void onRecordFocused(TimelineSegment timelineSegment);

    void onRecordProgress(TimelineSegment timelineSegment, double percent);

    void onDataChanged(Object identifier);

    void onRefresh();

    /**
     * Called when the user taps the screenshot button.
     */
    void onScreenshotRequested();

    /**
     * Called when the user taps the save video button.
     */
    void onSaveVideoRequested();

    void onDragEnd();

    void onLoadingChanged(boolean loading);

    void onMessage(String message);
}
