/*
 * Draws, on top of the rows, a copy of the header that belongs to the first visible row.
 * StickyHeaderCallbacks tell it where that header is, which layout it uses and how to fill it. One
 * header view is reused while the layout id stays the same and is inflated again when the id
 * changes. Every frame the header is bound, measured to the list width, laid out at the top and
 * shifted up by its overlap with the next visible header row.
 */
package com.ellaren.util;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header of the topmost row drawn over the top of the list; the next header pushes it
 * up as it arrives.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * isHeaderPosition tells whether a row is itself a header. getHeaderPosition maps any row to
     * its header's position, or to a negative value when the row has none.
     */
    public interface StickyHeaderCallbacks {
        boolean isHeaderPosition(int position);

        int getHeaderLayoutId(int position);

        void bindHeader(View header, int position);

        int getHeaderPosition(int itemPosition);
    }

    private final StickyHeaderCallbacks callbacks;
    private View header;
    private int headerLayoutId;

    public StickyHeaderDecoration(RecyclerView recyclerView, StickyHeaderCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        View top = parent.getChildAt(0);
        // The first child in layout order is the top row in a vertical, non-reversed list.
        int position = top != null ? parent.getChildAdapterPosition(top) : RecyclerView.NO_POSITION;
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = callbacks.getHeaderPosition(position);
        // A top row without a header draws nothing, and the previous header view stays cached.
        if (headerPosition < 0) {
            return;
        }

        int layoutId = callbacks.getHeaderLayoutId(headerPosition);
        if (header == null || headerLayoutId != layoutId) {
            header = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            headerLayoutId = layoutId;
        }
        // Bound every frame, because the header that belongs to the top row changes as the list
        // scrolls while the same view is reused.
        callbacks.bindHeader(header, headerPosition);
        header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        // The first header row below the top one pushes the drawn header up once they touch.
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition != RecyclerView.NO_POSITION && callbacks.isHeaderPosition(childPosition)) {
                // For example, a 48 px header with the next header row's top at 30 gives min(0, 30
                // - 48) = -18, pushing the drawn header 18 px up. A top at 60 gives 0.
                offset = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
        }

        // save and restore keep the translation from reaching anything drawn later on the same
        // canvas.
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }

}
