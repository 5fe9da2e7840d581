package com.ellaren.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * NonDragRecyclerView
 * To stop scrolling
 */
public class NonDragRecyclerView extends RecyclerView {

  /**
   * Constructor
   * @param context context
   * @param attrs attribute set
   */
  public NonDragRecyclerView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent (final MotionEvent e) {
    // Every touch reaching the list itself is declined, so finger drags never scroll it.
    return false;
  }
}
