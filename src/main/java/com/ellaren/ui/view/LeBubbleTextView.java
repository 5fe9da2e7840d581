package com.ellaren.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaren.grupoft.R;

/**
 * LeBubbleTextView
 * Text bubble with an arrow next to it
 */
public class LeBubbleTextView extends LinearLayout implements Runnable {

	/** arrow positioning */
	public enum Direction {
		LEFT, TOP, RIGHT, BOTTOM;
	}

	/** variable attributes */
	private Context context;

	private RelativeLayout bubbleLayout;

	private TextView textView;
	private ImageView arrrowView;
	private String text;

	private Direction arrowDirection;
	private float arrowPosition;

	/**
	 * Constructor
	 * @param context context
	 * @param attrs attribute set
	 */
	public LeBubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}

	/**
	 * Helper method to turn density pixels into pixels
	 * @param densityPixels density pixels
	 * @return  pixels
	 */
	private int dpToPx(float densityPixels) {
		// Adding 0.5 rounds to the nearest pixel before truncating: 3dp at density 1.5 gives 4.5 +
		// 0.5, so 5 rather than 4.
		return (int) (densityPixels * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Builds the bubble with its text and the arrow view
	 * @param cornerRadius corner radius
	 * @param bubbleColor color of bubble
	 * @param textColor color of text
	 * @param textSize size of text
	 * @param text text to draw
	 */
	private void buildViews(float cornerRadius, int bubbleColor, int textColor, float textSize, String text) {
		int sdk = Build.VERSION.SDK_INT;

		textView = new TextView(context);
		textView.setTextColor(textColor);
		// textSize comes from getDimension, already in pixels, so the PX unit keeps it from being
		// scaled again.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setText(text);

		int horizontalPadding = dpToPx(22);
		int verticalPadding = dpToPx(16);
		textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);	

		bubbleLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams paramLayout = 
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		BubbleDrawable bubble = new BubbleDrawable(bubbleColor, cornerRadius);
		bubbleLayout.setBackgroundDrawable(bubble);
		bubbleLayout.addView(textView);

		arrrowView = new ImageView(context);
		LinearLayout.LayoutParams paramArrowView = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		paramArrowView.gravity = Gravity.CENTER_VERTICAL;

		Bitmap bmpArrowView = 
				BitmapFactory.decodeResource(getResources(), R.mipmap.ic_action_le_bubble_arrow_light);

		// The arrow is drawn at 0 degrees, as stored in the resource, whatever the direction
		// attribute says.
		arrrowView.setImageBitmap(rotateBitmap(bmpArrowView, 0));
		setGravity(Gravity.CENTER_VERTICAL);

		addView(bubbleLayout, paramLayout);
		addView(arrrowView, paramArrowView);

		// Posted so run() sees the bubble's laid-out width and height; before layout both are 0.
		bubbleLayout.post(this);
	}

	/**
	 * Helper method to read attributes passed via XML
	 * @param context context
	 * @param attrs attribute set
	 * @param defStyle style to apply
	 */
	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		this.context = context;
		TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.LeBubbleTextView, defStyle, 0);

		float cornerRadius = attrsArray.getDimension(R.styleable.LeBubbleTextView_lbtv_cornerRadius, 0.0f);
		int bubbleColor = attrsArray.getColor(R.styleable.LeBubbleTextView_lbtv_bubbleColor, 0);
		int textColor = attrsArray.getColor(R.styleable.LeBubbleTextView_lbtv_textColor, 0);
		float textSize = attrsArray.getDimension(R.styleable.LeBubbleTextView_lbtv_textSize, 0.0f);
		text = attrsArray.getString(R.styleable.LeBubbleTextView_lbtv_text);
		// The default 3 selects RIGHT in setCurDirection.
		setCurDirection(attrsArray.getInt(R.styleable.LeBubbleTextView_lbtv_arrowDirection, 3));
		// A fraction of 0.3 is used when the attribute is unset, then clamped by
		// setRelativePosition.
		setRelativePosition(attrsArray.getFraction(R.styleable.LeBubbleTextView_lbtv_arrowPosition, 1, 1, 0.3f));
		// Recycled before buildViews, so every value needed there is copied into locals first.
		attrsArray.recycle();
		buildViews(cornerRadius, bubbleColor, textColor, textSize, text);
	}

	/**
	 * Set the arrow direction from its attribute index, unknown indexes are ignored
	 * @param curDirIndex index to be set
	 */
	private void setCurDirection(int curDirIndex) {
		// Indexes outside 1..4 leave the previous direction unchanged.
		Direction curDirection;
		switch (curDirIndex) {
		case 1:
			curDirection = Direction.LEFT;
			break;

		case 2:
			curDirection = Direction.TOP;
			break;

		case 3:
			curDirection = Direction.RIGHT;
			break;

		case 4:
			curDirection = Direction.BOTTOM;
			break;

		default:
			return;
		}

		this.arrowDirection = curDirection;
	}

	/**
	 * Set the relative position
	 * @param position position
	 */
	private void setRelativePosition(float position) {
		// Keeps the position within 0.2..0.8: 0.1 becomes 0.2 and 0.95 becomes 0.8.
		if (position < 0.2f) {
			position = 0.2f;
		} else if (position > 0.8f) {
			position = 0.8f;
		}
		this.arrowPosition = position;
	}

	// Rotates the given bitmap by the given degrees
	public Bitmap rotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	@Override
	public void run() {

		int wBG = bubbleLayout.getWidth();
		int hBG = bubbleLayout.getHeight();

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrrowView.getLayoutParams();
		switch (arrowDirection) {
		case TOP:
		case BOTTOM:
			// Centres the arrow at the fraction along the bubble: width 300, position 0.3 and an
			// arrow 20 wide give 90 - 10 = 80.
			layoutParams.setMargins((int) (wBG * arrowPosition - arrrowView.getWidth() / 2), 0, 0, 0);
			break;

		case LEFT:
		case RIGHT:
			layoutParams.setMargins(0, (int) (hBG * arrowPosition - arrrowView.getHeight() / 2), 0, 0);

		default:
			break;
		}
		arrrowView.setLayoutParams(layoutParams);
	}

}
