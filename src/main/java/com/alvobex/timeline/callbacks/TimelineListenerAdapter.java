/*
 * Gives empty bodies to seven TimelineListener callbacks (live change, play start, position reset,
 * record change, selection, progress and drag end), so a subclass only implements the others. It
 * stays abstract because the remaining callbacks have no default.
 */
package com.alvobex.timeline.callbacks;

import android.graphics.drawable.Drawable;

import com.alvobex.timeline.model.TimelineSegment;
import com.alvobex.timeline.model.TimelineShot;

public abstract class TimelineListenerAdapter implements TimelineListener {
    @Override
    public void onLiveChanged(boolean isLive) {
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPositionReset() {
    }

    @Override
    public void onRecordChanged(TimelineSegment timelineSegment, TimelineShot timelineShot, Drawable drawable) {
    }

    @Override
    public void onRecordSelected(TimelineSegment timelineSegment, boolean onBinding) {
    }

    @Override
    public void onRecordProgress(TimelineSegment timelineSegment, double percent) {
    }

    @Override
    public void onDragEnd() {
    }
}
