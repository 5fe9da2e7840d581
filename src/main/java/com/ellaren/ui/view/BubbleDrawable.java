/*
 * Fills a GradientDrawable with one solid color and rounds all four corners by the same radius, in
 * pixels.
 */
package com.ellaren.ui.view;

import android.graphics.drawable.GradientDrawable;

/**
 * Rounded-rectangle background of the bubble in LeBubbleTextView.
 */
public class BubbleDrawable extends GradientDrawable {

    public BubbleDrawable(int color, float radius) {
        setColor(color);
        setCornerRadius(radius);
    }
}
