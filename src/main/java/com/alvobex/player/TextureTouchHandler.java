/*
 * Adds pan, pinch zoom and double-tap zoom to a TextureView by editing a Matrix and passing it to
 * setTransform. onTouchEvent is the entry point: its first call copies the view's own matrix as
 * the base, and each gesture is then rebuilt from savedMatrix, captured when fingers go down, plus
 * the current finger offset or spread. An int mode ties the steps together: 0 idle, 1 drag, 2
 * pinch, 3 a clamp animation and 4 a double-tap animation, during which touches are swallowed.
 * Animations run as a Runnable reposted on the view until 400 ms pass or the mode changes.
 */
package com.alvobex.player;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.utils.exceptions.SentryException;

public class TextureTouchHandler {
   private TextureView textureView;
   private Matrix baseMatrix;
   private int mode = 0;
   private Matrix matrix = new Matrix();
   /**
    * Snapshot of matrix taken on DOWN or on a second finger; every MOVE starts again from it, so
    * changes do not pile up between events.
    */
   private Matrix savedMatrix = new Matrix();
   private PointF startPoint = new PointF();
   private PointF midPoint = new PointF();
   /**
    * Finger spread when the pinch began; the current spread is divided by it to get the zoom
    * factor.
    */
   private float oldDist = 1.0F;
   /**
    * Sizes of the TextureView (content) and of the view passed to onTouchEvent, refreshed on every
    * event by updateSizes.
    */
   private int contentWidth = 0;
   private int contentHeight = 0;
   private int viewWidth;
   private int viewHeight;
   private boolean baseApplied = false;
   /**
    * Entries of the base matrix; animateZoomReset compares against them and animates back to them.
    */
   private float[] baseValues;
   private boolean zoomed = false;
   private boolean panEnabled = true;
   private boolean snapEnabled = true;
   private boolean centerAligned = true;
   /**
    * Time of the last tap in ms; set to 0 after a double tap so a third tap starts a new pair.
    */
   private long lastTapTime = 250L;
   int doubleTapTimeout = 250;
   private float doubleTapScale = 2.0F;

   public TextureTouchHandler(TextureView textureView) {
      this.textureView = textureView;
   }

   private void onZoom(MotionEvent event) {
      float newDist = this.spacing(event);
      // Spreads of 10 px or less are ignored, which also skips the 0 that spacing returns on
      // failure.
      if (newDist > 10.0F) {
         this.matrix.set(this.savedMatrix);
         // Ratio of spreads, e.g. 200 px at the start and 300 px now scale by 1.5 around the
         // midpoint.
         float scale = newDist / this.oldDist;
         this.matrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
         if (this.textureView != null) {
            this.textureView.setTransform(this.matrix);
         }
      }

   }

   private void resetMode() {
      // Lifting one of two fingers ends a drag or pinch, but a running animation (3 or 4) keeps
      // its mode, since the animation stops once the mode changes.
      this.mode = this.mode != 4 && this.mode != 3 ? 0 : this.mode;
   }

   private float distance(float sx, float ex, float sy, float ey) {
      float x = sx - ex;
      float y = sy - ey;
      return (float)Math.sqrt((double)(x * x + y * y));
   }

   private float spacing(MotionEvent event) {
      try {
         return this.distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
      } catch (Exception e) {
         BreadcrumbLogger.captureWarning("Error to get spacing", new SentryException(e));
         return 0.0F;
      }
   }

   /**
    * Exact float comparison of all nine entries; any difference counts as changed.
    */
   private boolean matricesEqual(float[] a, float[] b) {
      return a[0] == b[0] && a[1] == b[1] && a[2] == b[2] && a[3] == b[3] && a[4] == b[4] && a[5] == b[5] && a[6] == b[6] && a[7] == b[7] && a[8] == b[8];
   }

   /**
    * How far the scaled content reaches past the view vertically; values[0] serves as the scale
    * for both axes.
    */
   private float getMinTranslateY(float[] values) {
      return (float)this.contentHeight * values[0] - (float)this.viewHeight;
   }

   private float[] getCurrentValues() {
      float[] values = new float[9];
      Matrix tempMatrix = new Matrix();
      tempMatrix.set(this.matrix);
      tempMatrix.getValues(values);
      // keep the scale at no less than 0.2
      if (values[0] < 0.2F) {
         // Works on a copy so matrix is unchanged; e.g. scale 0.1 gives factor 2 and a result of
         // 0.2, pivoting on the last pinch midpoint.
         float factor = 0.2F / values[0];
         tempMatrix.postScale(factor, factor, this.midPoint.x, this.midPoint.y);
      }

      tempMatrix.getValues(values);
      return values;
   }

   private float[] getScaledValues(float scale) {
      float[] values = new float[9];
      Matrix tempMatrix = new Matrix();
      tempMatrix.set(this.matrix);
      tempMatrix.getValues(values);
      // Pivots on the view centre; the integer division drops half a pixel for odd sizes.
      tempMatrix.postScale(scale, scale, this.viewWidth / 2, this.viewHeight / 2);
      tempMatrix.getValues(values);
      return values;
   }

   /**
    * Returns the current values with the translations (entries 2 and 5) pulled into range, leaving
    * matrix itself untouched.
    */
   private float[] getClampedValues() {
      float[] values = this.getCurrentValues();
      PointF translate = new PointF(values[2], values[5]);
      float minTx = this.getMinTranslateX(values);
      float minTy = this.getMinTranslateY(values);
      float maxTx;
      float maxTy;
      // Content at least as wide as the view keeps tx in [−(scaledWidth − viewWidth), 0] so no
      // empty edge shows, e.g. width 1000 at scale 2 turns −1200 into −1000 and 50 into 0.
      if (this.fitsHorizontally(values)) {
         if (-translate.x > minTx) {
            values[2] = -minTx;
         } else if (translate.x > 0.0F) {
            values[2] = 0.0F;
         }
      } else {
         // Narrower content: with centerAligned both branches land on maxTx, so it is always
         // centred (view 1000, content 1000 at scale 0.5 gives 250); otherwise tx stays in [0,
         // viewWidth − scaledWidth].
         maxTx = 0.0F;
         if (this.centerAligned) {
            maxTx = ((float)this.viewWidth - (float)this.contentWidth * values[0]) / 2.0F;
            minTx = -maxTx;
         }

         if (-translate.x < minTx) {
            values[2] = -minTx;
         } else if (translate.x < maxTx) {
            values[2] = maxTx;
         }
      }

      // Same rules for y, using the heights.
      if (this.fitsVertically(values)) {
         if (-translate.y > minTy) {
            values[5] = -minTy;
         } else if (translate.y > 0.0F) {
            values[5] = 0.0F;
         }
      } else {
         maxTy = 0.0F;
         if (this.centerAligned) {
            maxTy = ((float)this.viewHeight - (float)this.contentHeight * values[0]) / 2.0F;
            minTy = -maxTy;
         }

         if (-translate.y < minTy) {
            values[5] = -minTy;
         } else if (translate.y < maxTy) {
            values[5] = maxTy;
         }
      }

      return values;
   }

   private float getMinTranslateX(float[] values) {
      return (float)this.contentWidth * values[0] - (float)this.viewWidth;
   }

   private void handleTap(MotionEvent event) {
      // A release within 8 px of the press on both axes counts as a tap; anything farther is
      // treated as a drag.
      int deltaX = (int)Math.abs(event.getX() - this.startPoint.x);
      int deltaY = (int)Math.abs(event.getY() - this.startPoint.y);
      if (deltaX < 8 && deltaY < 8) {
         this.handleDoubleTap();
      }

   }

   private void handleDoubleTap() {
      // A second tap within doubleTapTimeout ms starts the zoom animation.
      if (System.currentTimeMillis() - this.lastTapTime < (long)this.doubleTapTimeout) {
         this.animateZoomReset();
         this.lastTapTime = 0L;
      } else {
         this.lastTapTime = System.currentTimeMillis();
      }

   }

   private void animateZoomReset() {
      if (this.snapEnabled) {
         float[] values = new float[9];
         this.matrix.getValues(values);
         // Mode 4 makes onTouchEvent swallow events and keeps the animation reposting until it
         // finishes.
         this.mode = 4;
         // Any transform other than the base goes back to it; an untransformed view zooms in by
         // doubleTapScale about the view centre.
         if (!this.matricesEqual(values, this.baseValues)) {
            this.animateTo(this.baseValues);
         } else {
            this.animateTo(this.getScaledValues(this.doubleTapScale));
         }

      }
   }

   private boolean fitsVertically(float[] values) {
      return values[0] * (float)this.contentHeight >= (float)this.viewHeight;
   }

   private boolean fitsHorizontally(float[] values) {
      return values[0] * (float)this.contentWidth >= (float)this.viewWidth;
   }

   private void applyBaseTransform() {
      if (this.textureView != null) {
         this.textureView.setTransform(this.matrix);
      }

      // Set even without a view, so initialisation is attempted only on the first event.
      this.baseApplied = true;
   }

   /**
    * Takes the View's own transform matrix as the starting point and keeps its nine entries in
    * baseValues.
    */
   private void saveBaseMatrix() {
      Matrix mat = this.textureView != null ? this.textureView.getMatrix() : null;
      if (mat != null) {
         this.matrix.set(mat);
         this.baseValues = new float[9];
         this.matrix.getValues(this.baseValues);
      }
   }

   /**
    * Sizes are read on every event so layout changes are seen before clamping.
    */
   private void updateSizes(View v) {
      if (v != null) {
         this.viewWidth = v.getWidth();
         this.viewHeight = v.getHeight();
      }

      if (this.textureView != null) {
         this.contentWidth = this.textureView.getWidth();
         this.contentHeight = this.textureView.getHeight();
      }

   }

   private void initMatrix() {
      this.saveBaseMatrix();
      this.applyBaseTransform();
   }

   private void animateTo(float[] values) {
      // Start and target are captured once; each frame interpolates between these, not from the
      // previous frame.
      final float[] start = new float[9];
      this.matrix.getValues(start);
      final float[] target = values;
      final Interpolator interpolator = new AccelerateDecelerateInterpolator();
      final long startTime = System.currentTimeMillis();
      final long duration = 400L;
      if (this.textureView != null) {
         this.textureView.post(new Runnable() {
            @Override
            public void run() {
               float[] newValues = new float[9];
               // Fraction of the 400 ms elapsed, capped at 1; e.g. 200 ms gives 0.5, which the
               // accelerate-decelerate curve also maps to 0.5.
               float t = (float)(System.currentTimeMillis() - startTime) / (float)duration;
               if (t > 1.0F) {
                  t = 1.0F;
               }

               float interpolatedRatio = interpolator.getInterpolation(t);

               for(int i = 0; i < 9; ++i) {
                  newValues[i] = start[i] + (target[i] - start[i]) * interpolatedRatio;
               }

               TextureTouchHandler.this.matrix.setValues(newValues);
               TextureTouchHandler.this.textureView.setTransform(TextureTouchHandler.this.matrix);
               // Reposts only while a clamp (3) or double-tap (4) animation owns the mode, so a
               // DOWN setting mode 1 stops a clamp animation after this frame; on completion the
               // mode goes back to 0 so touches are handled again.
               if (t < 1.0F && (TextureTouchHandler.this.mode == 3 || TextureTouchHandler.this.mode == 4)) {
                  TextureTouchHandler.this.textureView.post(this);
               } else if (TextureTouchHandler.this.mode == 4 || TextureTouchHandler.this.mode == 3) {
                  TextureTouchHandler.this.mode = 0;
               }

            }
         });
      }

   }

   private void computeMidPoint(PointF point, MotionEvent event) {
      // Average of the first two pointers, used as the pivot for pinch scaling.
      float x = event.getX(0) + event.getX(1);
      float y = event.getY(0) + event.getY(1);
      point.set(x / 2.0F, y / 2.0F);
   }

   private void drag(MotionEvent event) {
      // Moves under 10 px from the press are ignored so a tap does not nudge the view.
      float newDist = this.distance(event.getX(), this.startPoint.x, event.getY(), this.startPoint.y);
      if (!(newDist < 10.0F)) {
         this.matrix.set(this.savedMatrix);
         this.matrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
         if (this.textureView != null) {
            this.textureView.setTransform(this.matrix);
         }
      }

   }

   private void clampAfterDrag() {
      // Runs only when both panEnabled and zoomed are true; mode 3 lets the animation run and lets
      // a new press stop it.
      if (this.panEnabled && this.zoomed) {
         this.mode = 3;
         this.animateTo(this.getClampedValues());
      }

   }

   private void clampWhileDragging() {
      // When not zoomed, the clamp is applied at once on every MOVE instead of being animated.
      if (this.panEnabled && !this.zoomed) {
         float[] newValues = this.getClampedValues();
         this.matrix.setValues(newValues);
         if (this.textureView != null) {
            this.textureView.setTransform(this.matrix);
         }
      }

   }

   public boolean onTouchEvent(View v, MotionEvent event) {
      this.updateSizes(v);
      // The base is captured on the first touch rather than in the constructor.
      if (!this.baseApplied) {
         this.initMatrix();
      }

      if (this.mode == 4) {
         return true;
      } else {
         switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
               // Snapshot for a drag; later moves are offsets from this state and from startPoint.
               this.savedMatrix.set(this.matrix);
               this.startPoint.set(event.getX(), event.getY());
               this.mode = 1;
               break;
            case MotionEvent.ACTION_UP:
               this.handleTap(event);
               // handleTap may have started a double-tap animation (mode 4); skipping the clamp
               // keeps a second animation from competing with it.
               if (this.mode != 4) {
                  this.clampAfterDrag();
               }
               break;
            case MotionEvent.ACTION_MOVE:
               if (this.mode == 1) {
                  this.drag(event);
               } else if (this.mode == 2) {
                  this.onZoom(event);
               }

               this.clampWhileDragging();
               break;
            case MotionEvent.ACTION_POINTER_DOWN:
               this.oldDist = this.spacing(event);
               // A pinch starts only when the two fingers are more than 10 px apart.
               if (this.oldDist > 10.0F) {
                  this.savedMatrix.set(this.matrix);
                  this.computeMidPoint(this.midPoint, event);
                  this.mode = 2;
               }
               break;
            case MotionEvent.ACTION_POINTER_UP:
               this.resetMode();
         }

         return false;
      }
   }

   /**
    * Puts the texture, the current and the saved matrix all on baseMatrix so the next gesture
    * starts from it.
    */
   public void resetTransform() {
      if (this.textureView != null) {
         Matrix mat = this.baseMatrix;
         this.textureView.setTransform(mat);
         this.savedMatrix.set(mat);
         this.matrix.set(mat);
      }

   }
}
