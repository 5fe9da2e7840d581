/*
 * Turns touch events on one view into zoom and pan by setting that view's scale and translation.
 * onTouch updates a NONE, DRAG or ZOOM mode and handles double taps, then feeds the event to a
 * ScaleGestureDetector, which calls onScale on this object. Afterwards, in DRAG or ZOOM mode, the
 * translation is clamped to the scaled bounds and written to the view together with the scale.
 */
package com.alvobex.player;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PinchZoomLayout implements ScaleGestureDetector.OnScaleGestureListener {
   private View view;
   private PinchZoomLayout.ZoomMode mode;
   private ScaleGestureDetector detector;
   private float scale;
   private float lastScaleFactor;
   private float dragStartX;
   private float dragStartY;
   private float translateX;
   private float translateY;
   /**
    * Translation when the previous gesture ended, copied on ACTION_UP, so a new drag continues
    * from it.
    */
   private float lastTranslateX;
   private float lastTranslateY;
   private boolean tapPending;
   private long lastTapTime;
   /**
    * Set only by double taps, not by pinching; chooses whether the next double tap doubles the
    * scale or resets it to 1.
    */
   private boolean zoomed;

   public PinchZoomLayout(Context context, View view) {
      this.mode = PinchZoomLayout.ZoomMode.NONE;
      // Starts at 1, matching the unzoomed view, so a touch only enters DRAG mode once zoomed.
      this.scale = 1.0F;
      this.lastScaleFactor = 0.0F;
      this.dragStartX = 0.0F;
      this.dragStartY = 0.0F;
      this.translateX = 0.0F;
      this.translateY = 0.0F;
      this.lastTranslateX = 0.0F;
      this.lastTranslateY = 0.0F;
      this.tapPending = false;
      this.lastTapTime = System.currentTimeMillis();
      this.zoomed = false;
      this.view = view;
      this.detector = new ScaleGestureDetector(context, this);
   }

   private void updateTransform() {
      this.getView().setScaleX(this.scale);
      this.getView().setScaleY(this.scale);
      this.getView().setTranslationX(this.translateX);
      this.getView().setTranslationY(this.translateY);
   }

   private View getView() {
      return this.view;
   }

   public void onTouch(View v, MotionEvent event) {
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
            // A second DOWN within 300 ms of the last one is a double tap; setting ZOOM makes the
            // block after the switch apply the new scale at once.
            if (this.tapPending && System.currentTimeMillis() - this.lastTapTime <= 300L) {
               if (this.zoomed) {
                  this.scale = 1.0F;
                  this.zoomed = false;
               } else {
                  this.scale *= 2.0F;
                  this.zoomed = true;
               }

               this.mode = PinchZoomLayout.ZoomMode.ZOOM;
               this.tapPending = false;
            } else {
               if (this.scale > 1.0F) {
                  this.mode = PinchZoomLayout.ZoomMode.DRAG;
                  // Subtracting the saved translation makes each MOVE give saved plus finger
                  // travel: saved 100 and a press at x 300 give start 200, and a move to 350 then
                  // gives 150.
                  this.dragStartX = event.getX() - this.lastTranslateX;
                  this.dragStartY = event.getY() - this.lastTranslateY;
               }

               this.tapPending = true;
               this.lastTapTime = System.currentTimeMillis();
            }
            break;
         case MotionEvent.ACTION_UP:
            Log.i("ZoomLayout", "UP");
            this.mode = PinchZoomLayout.ZoomMode.NONE;
            this.lastTranslateX = this.translateX;
            this.lastTranslateY = this.translateY;
            break;
         case MotionEvent.ACTION_MOVE:
            if (this.mode == PinchZoomLayout.ZoomMode.DRAG) {
               this.translateX = event.getX() - this.dragStartX;
               this.translateY = event.getY() - this.dragStartY;
            }
            break;
         case MotionEvent.ACTION_POINTER_DOWN:
            this.mode = PinchZoomLayout.ZoomMode.ZOOM;
            break;
         case MotionEvent.ACTION_POINTER_UP:
            this.mode = PinchZoomLayout.ZoomMode.NONE;
      }

      // Fed after the switch so onScale runs with the mode already set by POINTER_DOWN and its new
      // scale reaches the clamp below.
      this.detector.onTouchEvent(event);
      if ((this.mode == PinchZoomLayout.ZoomMode.DRAG && this.scale >= 1.0F) || this.mode == PinchZoomLayout.ZoomMode.ZOOM) {
         // Largest offset that keeps the scaled view over its bounds, width·(scale−1)/2: width
         // 1000 at scale 2 gives (1000−500)/2·2 = 500, so translateX stays in [−500, 500]; at
         // scale 1 it is 0 and any offset is removed.
         float maxX = ((float)this.getView().getWidth() - (float)this.getView().getWidth() / this.scale) / 2.0F * this.scale;
         float maxY = ((float)this.getView().getHeight() - (float)this.getView().getHeight() / this.scale) / 2.0F * this.scale;
         this.translateX = Math.min(Math.max(this.translateX, -maxX), maxX);
         this.translateY = Math.min(Math.max(this.translateY, -maxY), maxY);
         Log.i("ZoomLayout", "Width: " + this.getView().getWidth() + ", scale " + this.scale + ", dx " + this.translateX + ", max " + maxX);
         this.updateTransform();
      }

   }

   @Override
   public boolean onScale(ScaleGestureDetector detector) {
      float scaleFactor = detector.getScaleFactor();
      Log.i("ZoomLayout", "onScale" + scaleFactor);
      // A factor whose sign differs from the last applied one is dropped and the memory cleared,
      // so the following factor is applied.
      if (this.lastScaleFactor != 0.0F && Math.signum(scaleFactor) != Math.signum(this.lastScaleFactor)) {
         this.lastScaleFactor = 0.0F;
      } else {
         this.scale *= scaleFactor;
         // Keeps scale in [1, 4], e.g. 3 × 1.5 = 4.5 becomes 4.
         this.scale = Math.max(1.0F, Math.min(this.scale, 4.0F));
         this.lastScaleFactor = scaleFactor;
      }

      return true;
   }

   @Override
   public boolean onScaleBegin(ScaleGestureDetector detector) {
      Log.i("ZoomLayout", "onScaleBegin");
      return true;
   }

   @Override
   public void onScaleEnd(ScaleGestureDetector detector) {
      Log.i("ZoomLayout", "onScaleEnd");
   }

   public static enum ZoomMode {
      NONE,
      DRAG,
      ZOOM;
   }
}
