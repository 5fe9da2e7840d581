/*
 * Reserves a strip below every row and fills it with the config line color. getItemOffsets makes
 * the room and onDraw paints into that same room, so both read the one height field.
 */
package com.ellaren.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.grupoft.R;

/**
 * Draws a thin line under each row of a settings list.
 */
public class ConfigLineDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public ConfigLineDecoration(Resources resources) {
        paint.setColor(resources.getColor(R.color.config_line));
        // Roughly one dp in whole pixels, rounded down but never below 1. For example, density
        // 2.75 gives 2 and density 0.75 gives 1.
        height = Math.max(1, (int) resources.getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Each line spans the list's width inside its horizontal padding. It starts at the
            // child's laid-out bottom, which ignores translationY, so a row that is animating
            // leaves its line at the laid-out spot.
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
        }
    }

}
