/*
 * Plain view whose only visible property is a solid background color read from the timeline color
 * resources; the Timeline passed to the second constructor is neither stored nor read.
 */
package com.alvobex.timeline.timebar;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.ellaren.grupoft.R;
import com.alvobex.timeline.Timeline;

public class TimeBarView extends View {
    public TimeBarView(final Context context) {
        super(context);

        this.applyBackground(context);
    }

    public TimeBarView(final Context context, final Timeline timeline) {
        this(context);
    }

    /**
     * Apply background settings for this view
     */
    @SuppressWarnings("deprecation")
    private void applyBackground(final Context context) {
        final Resources resources = context.getResources();
        this.setBackgroundColor(resources.getColor(R.color.timeline_timebar_color));
    }
}
