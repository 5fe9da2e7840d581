package com.ellaren.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;

import com.ellaren.grupoft.R;
import com.ellaren.util.ViewUtils;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringSystemListener;

/**
 * LockScreen
 * Can be used as a lock screen for unlocking app
 */
public class LockScreen extends FrameLayout implements SpringListener, SpringSystemListener {

	/**
	 * UnlockListener
	 * To know when we are unlocked
	 */
	public interface UnlockListener {
		public void onUnlocked();
	}

	/** configurations */
	private SpringConfig snapConfig = SpringConfig.fromOrigamiTensionAndFriction(20, 3);
	/**
	 * Zero tension with low friction: after release the spring only coasts and slows down, with no
	 * pull toward an end value.
	 */
	private final SpringConfig dragConfig = SpringConfig.fromOrigamiTensionAndFriction(0, 0.5);
	{
		dragConfig.tension = 0;
	}

	/** global objects */
	private static Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * These paints are static, so every LockScreen shares them and each constructor resets their
	 * colour and text sizes.
	 */
	private static Paint ringPaint = new Paint();
	private static Paint textPaint = new Paint();
	private static Paint smallTextPaint = new Paint();

	/** string to display */
	private String text;

	/** values */
	private float currentX;
	private float centerY;
	private float centerX;
	private float lastX;
	private float radius;
	private float iconWidth;
	private float iconHeight;
	private float touchStartX;
	private float textHalfWidth;
	private float textOffset;

	/** colors */
	private int textColor;

	/** objects */
	private UnlockListener callback;
	private VelocityTracker velocityTracker;
	private Bitmap lockIcon;
	private final SpringSystem springSystem;
	private final Spring spring;

	/** states */
 	private boolean dragging;

	/**
	 * Main constructor
	 * @param context context
	 * @param attrs xml attribute set
	 */
	public LockScreen(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor
	 * @param context context
	 * @param attrs xml attribute set
	 */
	public LockScreen(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setBackgroundColor(Color.WHITE);
		springSystem = SpringSystem.create();
		springSystem.addListener(this);
		spring = springSystem.createSpring();
		spring.addListener(this);

		textColor = getResources().getColor(R.color.lock_screen_text_color);

		ringPaint.setColor(textColor);
		ringPaint.setStrokeWidth(2);
		ringPaint.setAntiAlias(true);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		ringPaint.setStyle(Paint.Style.STROKE);

		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(ViewUtils.dpToPx(12, getResources()));

		smallTextPaint.setColor(textColor);
		smallTextPaint.setAntiAlias(true);
		smallTextPaint.setTextSize(ViewUtils.dpToPx(8, getResources()));
	}

	/**
	 * Update our model based on user interaction
	 */
	private void updateSpring() {

		boolean atBound = false;
		// lock to right bounds
		if (currentX + radius >= getWidth()) {
			atBound = true;
			// At the right edge the velocity is reversed and the value is pulled back by the
			// overshoot: width 1080, radius 450 and currentX 700 move it 70 left.
			spring.setVelocity(-spring.getVelocity());
			spring.setCurrentValue(spring.getCurrentValue() - (currentX + radius - getWidth()), false);
		}

		// lock to left bounds
		if (currentX - radius <= 0) {
			atBound = true;
			spring.setVelocity(-spring.getVelocity());
			// currentX - radius is zero or negative here, so subtracting it moves the value right
			// by the overshoot: currentX 400 and radius 450 move it 50 right.
			spring.setCurrentValue(spring.getCurrentValue() - (currentX - radius), false);
		}

		// allow user to unlock only when outside the ring border or at either bound
		if (!dragging) {
			spring.setSpringConfig(snapConfig);
			spring.setEndValue(centerX);
			// The right threshold is (centerX + radius) / 1.2, the left one centerX - radius:
			// centerX 540 and radius 450 give 825 and 90. Where the bounds keep the icon short of
			// both, as there, meeting a bound in this step unlocks too.
			boolean unlock = atBound || currentX > (centerX + radius)/1.2 || currentX < (centerX - radius);
			if (callback != null && unlock) {
				// This runs after every physics step while not dragging, so the callback can fire
				// on several consecutive steps.
				callback.onUnlocked();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.facebook.rebound.SpringSystemListener#onAfterIntegrate(com.facebook.rebound.BaseSpringSystem)
	 */
	@Override
	public void onAfterIntegrate(BaseSpringSystem system) {
		// Runs after each physics step, so the bounds and unlock checks see every new value.
		updateSpring();
	}

	/*
	 * (non-Javadoc)
	 * @see com.facebook.rebound.SpringSystemListener#onBeforeIntegrate(com.facebook.rebound.BaseSpringSystem)
	 */
	@Override
	public void onBeforeIntegrate(BaseSpringSystem system) {

	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw black color
		canvas.drawColor(Color.BLACK);

		// draw ring
		canvas.drawCircle(centerX, centerY, radius, ringPaint);

		// draw lock icon
		if (lockIcon != null) {
			// The icon is centred on currentX horizontally and on centerY vertically.
			canvas.drawBitmap(lockIcon, currentX - iconWidth / 2, centerY - iconHeight / 2, iconPaint);
		}

		// draw text indicator
		if (textPaint != null && text != null) {
			canvas.drawText(text, centerX - textHalfWidth, centerY + radius + textOffset, textPaint);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Every size change recentres the spring and puts it at rest, which stops any motion in
		// progress.
		centerX = getWidth() / 2f;
		centerY = getHeight() / 2f;
		spring.setCurrentValue(centerX).setAtRest();
		// Fixed at 150dp, for example 450px at density 3.
		radius = ViewUtils.dpToPx(150, getResources());
	}

	/*
	 * (non-Javadoc)
	 * @see com.facebook.rebound.SpringListener#onSpringActivate(com.facebook.rebound.Spring)
	 */
	@Override
	public void onSpringActivate(Spring spring) {

	}

	/*
	 * (non-Javadoc)
	 * @see com.facebook.rebound.SpringListener#onSpringAtRest(com.facebook.rebound.Spring)
	 */
	@Override
	public void onSpringAtRest(Spring spring) {

	}

	/*
	 * (non-Javadoc)
	 * @see com.facebook.rebound.SpringListener#onSpringEndStateChange(com.facebook.rebound.Spring)
	 */
	@Override
	public void onSpringEndStateChange(Spring spring) {

	}

	/*
	 * (non-Javadoc)
	 * @see com.facebook.rebound.SpringListener#onSpringUpdate(com.facebook.rebound.Spring)
	 */
	@Override
	public void onSpringUpdate(Spring spring) {
		currentX = (float) this.spring.getCurrentValue();
		invalidate();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		// Raw screen coordinates are compared with currentX, which is in view coordinates. The two
		// agree only when the view starts at the screen's left edge.
		float x = event.getRawX();
		float y = event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = x;
			lastX = x;
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			// A drag starts only when the touch lands within radius of the icon horizontally; y is
			// ignored.
			if (touchStartX > currentX - radius && touchStartX < currentX + radius) {
				dragging = true;
				consumed = true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				velocityTracker.addMovement(event);
				// dx is the previous x minus the current one, so subtracting it moves the value
				// with the finger. setAtRest keeps the spring from animating while dragged.
				float dx = (lastX - x);
				spring.setCurrentValue(spring.getCurrentValue() - dx).setAtRest();
				updateSpring();
				consumed = true;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				velocityTracker.addMovement(event);
				// 1000 gives pixels per second, which is handed to the spring as its velocity.
				velocityTracker.computeCurrentVelocity(1000);
				dragging = false;
				spring.setSpringConfig(dragConfig);
				touchStartX = 0;
				spring.setVelocity(velocityTracker.getXVelocity());
				consumed = true;
			}
			break;
		}

		// Updated for every event, including ones not consumed.
		lastX = x;
		return consumed;
	}

	/**
	 * Callback setter
	 * Our callback will be notified when we unlock
	 * @param callback callback to be set
	 */
	public void setCallback(UnlockListener callback) {
		this.callback = callback;
	}

	/**
	 * Icon setter
	 * Sets the lock icon drawn at the current position
	 * @param bitmap bitmap
	 */
	public void setLockIcon(Bitmap bitmap) {
		this.lockIcon = bitmap;
		// The bitmap must not be null, because its size is read at once.
		iconWidth = lockIcon.getWidth();
		iconHeight = lockIcon.getHeight();
	}

}
