package com.ellaren.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * BottomScrollView
 * Helper class that will alert when bottom is reached
 */
public class BottomScrollView extends ScrollView {

	/** our callback */
	private BottomReachedCallback callback;

	/**
	 * Callback
	 * For the event bottom reached occurs
	 */
	public interface BottomReachedCallback {
		public void onBottomReached();
	}

	/**
	 * Constructor
	 * @param context context
	 * @param attrs attribute set
	 */
	public BottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ScrollView#onScrollChanged(int, int, int, int)
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Measured against the last child: its bottom minus the visible bottom edge. Child bottom
		// 2000, height 800 and scrollY 1200 give 0, which counts as reached.
		View view = (View) getChildAt(getChildCount() - 1);
		int distance = (view.getBottom() - (getHeight() + getScrollY()));
		if (distance <= 0) {
			// Fires on every scroll change while at the bottom, not once.
			callback.onBottomReached();
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Setter
	 * @param callback callback
	 */
	public void setBottomScrollViewCallback(BottomReachedCallback callback) {
		this.callback = callback;
	}

}
