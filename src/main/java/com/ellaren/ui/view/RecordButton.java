/*
 * Draws a circular record button with a filled circle, a stroked ring around it and, while
 * recording, a rounded square in the middle. Sizes, colors and opacity are read once from XML
 * attributes in the constructor. A touch down switches the fill to the pressed color, a touch up
 * switches it back, and each change redraws. The paints and rects are static, so all instances
 * share them, and onDraw sets every property it relies on before each use.
 */
package com.ellaren.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ellaren.grupoft.R;

public class RecordButton extends View {

	/** global objects */
	private static Paint fillPaint = new Paint();
	private static Paint ringPaint = new Paint();
	private static Paint squarePaint = new Paint();
	private static RectF outerRect = new RectF();
	private static RectF innerRect = new RectF();

	private boolean recording;

	/** values */
	private float centerX = -1;
	private float centerY = -1;
	private float buttonRadius;
	private float squareSize;
	private float squareCorner;

	/** color */
	private int defaultStrokeColor;
	private int normalColor;
	private int pressedColor;
	private int fillColor;
	private int strokeColor;
	private int opacity;

	/** size */
	private float strokeWidth;
	private float ringPadding;

	/**
	* Constructor
	* @param context context
	* @param attrs xml attribute set
	*/
	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0, 0);
	}

	/**
	 * Read attributes
	 * @param context context
	 * @param attrs attribute set
	 * @param defStyleAttr style
	 * @param defStyleRes style resource
	 */
	private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RecordButton, defStyleAttr, defStyleRes);
		// Opacity is a percentage, with 100 as the default; onDraw turns it into an alpha with
		// integer math, so 50 gives 50*255/100 = 127.
		opacity = array.getInt(R.styleable.RecordButton_rb_opacity, 100);
		// Pixel sizes are rounded to whole pixels, and a missing radius draws a zero-size circle.
		buttonRadius = array.getDimensionPixelSize(R.styleable.RecordButton_rb_buttonRadius, 0);
		normalColor = array.getColor(R.styleable.RecordButton_rb_normalColor, 0);
		array.getColor(R.styleable.RecordButton_rb_recordingColor, 0);
		pressedColor = array.getColor(R.styleable.RecordButton_rb_pressedColor, 0);
		defaultStrokeColor = array.getColor(R.styleable.RecordButton_rb_strokeColor, 0);
		strokeWidth = array.getDimensionPixelSize(R.styleable.RecordButton_rb_strokeWidth, 0);
		ringPadding = array.getDimensionPixelSize(R.styleable.RecordButton_rb_ringPadding, 0);
		squareSize = array.getDimensionPixelSize(R.styleable.RecordButton_rb_squareSize, 0);
		squareCorner = array.getDimensionPixelSize(R.styleable.RecordButton_rb_squareCorner, 0);
		// Only fillColor changes later, through showPressed and showNormal; the ring keeps the
		// stroke color.
		fillColor = normalColor;
		strokeColor = defaultStrokeColor;
		array.recycle();
	}

	/**
	* Initialize attributes
	*/
	private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		readAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Set our icon fill color to pressed color
	 */
	public void showPressed() {
		fillColor = pressedColor;
		invalidate();
	}

	/**
	 * Set our icon fill color to normal color
	 */
	public void showNormal() {
		fillColor = normalColor;
		invalidate();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The -1 marks an unset center, which is computed on the first draw and then kept, while
		// the rects below use getWidth()/2 on every draw; integer division gives 50 for a width of
		// 101.
		if (centerX == -1) {
			centerX = getWidth()/2;
		}

		if (centerY == -1) {
			centerY = getHeight()/2;
		}

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(fillColor);
		fillPaint.setAntiAlias(true);
		// The alpha is set after the color because setColor replaces the alpha too.
		fillPaint.setAlpha(opacity * 255 / 100);
		canvas.drawCircle(centerX, centerY, buttonRadius, fillPaint);

		// The ring's box reaches buttonRadius + ringPadding out from the middle on each side, so a
		// width of 200, radius 60 and padding 10 give a left of 30 and a right of 170.
		outerRect.set(getWidth()/2 - buttonRadius - ringPadding, getHeight()/2 - buttonRadius - ringPadding, getWidth()/2 + buttonRadius + ringPadding, getHeight()/2 + buttonRadius + ringPadding);
		ringPaint.setColor(strokeColor);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setAntiAlias(true);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setAlpha(opacity * 255 / 100);
		// The corner radii are the center coordinates, which are usually more than half the box's
		// size, so the ring draws as an oval, or as a circle when the box is square.
		canvas.drawRoundRect(outerRect, centerX, centerY, ringPaint);

		if (recording) {
			innerRect.set(getWidth()/2 - squareSize/2, getHeight()/2 - squareSize/2, getWidth()/2 + squareSize/2, getHeight()/2 + squareSize/2);
			// The square uses normalColor, not fillColor, so it keeps its color while the button
			// is pressed.
			squarePaint.setColor(normalColor);
			squarePaint.setStrokeWidth(5);
			squarePaint.setAntiAlias(true);
			squarePaint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(innerRect, squareCorner, squareCorner, squarePaint);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				showPressed();
				break;

			case MotionEvent.ACTION_UP:
				showNormal();
				break;
		}
		// Returning true keeps this view receiving the rest of the gesture, so the ACTION_UP that
		// restores the normal color arrives.
		super.onTouchEvent(event);
		return true;
	}

}
