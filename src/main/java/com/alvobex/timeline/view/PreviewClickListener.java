/*
 * Callback for a tapped preview thumbnail, which receives its segment, its shot and the drawable
 * currently shown.
 */
package com.alvobex.timeline.view;

import android.graphics.drawable.Drawable;

import com.alvobex.timeline.model.TimelineSegment;
import com.alvobex.timeline.model.TimelineShot;

/**
 * listener para click em preview
 * exclude
 */
public interface PreviewClickListener{
    void onPreviewClick(TimelineSegment segment, TimelineShot shot, Drawable preview);
}
