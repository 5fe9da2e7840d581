/*
 * Text label for timeline times whose color and size come from resources at construction; the
 * Timeline passed to the second constructor is ignored after delegation.
 */
package com.alvobex.timeline.timebar;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.ellaren.grupoft.R;
import com.alvobex.timeline.Timeline;

public class TimeTextView extends AppCompatTextView {
    public TimeTextView(final Context context) {
        super(context);

        this.applyTextStyle(context);
    }

    public TimeTextView(final Context context, final Timeline timeline) {
        this(context);
    }

    /**
     * Apply text color and style settings for this time text.
     */
    @SuppressWarnings("deprecation")
    private void applyTextStyle(final Context context) {
        final Resources resources = context.getResources();
        this.setTextColor(resources.getColor(R.color.timeline_timetext_color));
        // The dimension is already resolved to whole pixels, so it is applied in PX units to avoid
        // being scaled a second time.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.timeline_timetext_text_size));
    }
}
