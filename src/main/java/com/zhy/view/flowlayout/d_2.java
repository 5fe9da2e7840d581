/*
 * Frame that wraps one tag view at child index 0 and adds the checked state to its drawable state,
 * so state-list drawables on it follow setChecked and toggle.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class d_2 extends FrameLayout implements Checkable {

    /**
     * State set merged into the drawable state only while the frame is checked.
     */
    private static final int[] d = {
            android.R.attr.state_checked};

    public d_2(Context context) {
        super(context);
    }

    /**
     * Gets the internal tag view.
     * @return the view of this tag.
     * */
    public View getTagView() {
        return getChildAt(0);
    }

    private boolean c;

    @Override
    public boolean isChecked() {
        return c;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the checked state
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, d);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change calls refreshDrawableState, which runs onCreateDrawableState again to
        // add or drop the checked state.
        if (this.c != checked) {
            this.c = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!c);
    }
}
