/*
 * Lets list rows be swiped left or right, with no dragging, to reveal a red labelled button on the
 * uncovered side, and reports the row's adapter position to the listener when the user taps inside
 * that button. While no button is shown, onChildDraw installs a move listener on the RecyclerView.
 * When the finger is released, that listener decides whether the swipe passed 300 px and sets
 * swipeState. It then installs a down listener, and the next touch-down installs an up listener
 * that closes the row, fires the listener and resets the state. The fields swiping, swipeState,
 * revealedRect and swipedViewHolder are shared by these listeners and the ItemTouchHelper
 * overrides. revealedRect is only filled when drawSwipedButtons is called.
 */
package com.ellaren.recycler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.auth.AbstractIntListener;

public class SwipeActionCallback extends ItemTouchHelper.Callback {

    /**
     * Set to true only while a finger release is being handled; convertToAbsoluteDirection reads
     * it to withhold the swipe direction.
     */
    private boolean swiping = false;
    private SwipeState swipeState = SwipeState.GONE;
    /**
     * Screen area of the button currently shown, in RecyclerView coordinates; null while no button
     * is revealed.
     */
    private RectF revealedRect = null;
    private RecyclerView.ViewHolder swipedViewHolder = null;
    private AbstractIntListener listener = null;
    private String label;

    public SwipeActionCallback(AbstractIntListener listener, String label) {
        this.listener = listener;
        this.label = label;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Rows can't be dragged, since getMovementFlags gives no drag flags, so there is never a
        // move to accept.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {}

    private void drawButtons(Canvas canvas, RecyclerView.ViewHolder viewHolder) {

        // Used both as the button width and as the offset that opens a row; the literal 300 in
        // attachMoveListener and onChildDraw must stay equal to it, so a revealed row uncovers
        // exactly one button.
        final int thresh = 300;
        final float r = 16f;

        float buttonWidth = thresh;
        View itemView = viewHolder.itemView;
        Paint p = new Paint();

        RectF leftButton = new RectF(itemView.getLeft(), itemView.getTop(),
                itemView.getLeft() + buttonWidth,
                itemView.getBottom());

        p.setColor(Color.RED);
        canvas.drawRoundRect(leftButton, r, r, p);

        drawLabel(label, canvas, leftButton, p);

        RectF rightButton = new RectF(itemView.getRight() - buttonWidth, itemView.getTop(),
                itemView.getRight(), itemView.getBottom());

        p.setColor(Color.RED);
        canvas.drawRoundRect(rightButton, r, r, p);

        drawLabel(label, canvas, rightButton, p);

        // Both buttons are painted, but only the one on the side named by swipeState is kept for
        // hit testing. In GONE the field stays null, so taps then never reach the listener.
        this.revealedRect = null;

        if (this.swipeState == SwipeState.LEFT_VISIBLE) {
            this.revealedRect = leftButton;
        }
        else if (this.swipeState == SwipeState.RIGHT_VISIBLE) {
            this.revealedRect = rightButton;
        }
    }

    private void drawLabel(String label, Canvas canvas, RectF button, Paint p) {
        // Draw label
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setTextSize(60);

        float width = p.measureText(label);
        // The baseline sits 30 px below the centre, half the 60 px text size, which roughly
        // centres the text vertically.
        canvas.drawText(label, button.centerX()-(width/2), button.centerY()+30, p);
    }

    /**
     * Only affects the children attached right now, that is, the rows on screen.
     */
    private void setChildrenClickable(RecyclerView recyclerView, boolean clickable) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setClickable(clickable);
        }
    }

    private void attachDownListener(final Canvas canvas, final RecyclerView recyclerView,
               final RecyclerView.ViewHolder viewHolder, final float dX, final float dY,
               final int actionState, final boolean isCurrentlyActive) {
        // Replaces any earlier touch listener on the RecyclerView; returning false lets the event
        // continue to the list and the ItemTouchHelper.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    attachUpListener(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }

                return false;
            }
        });
    }

    private void attachMoveListener(final Canvas canvas, final RecyclerView recyclerView,
               final RecyclerView.ViewHolder viewHolder, final float dX, final float dY,
               final int actionState, final boolean isCurrentlyActive) {

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // True only on ACTION_UP or ACTION_CANCEL, that is, when the swipe gesture ends.
                swiping = (event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP);

                if (swiping) {

                    // dX is the offset captured at the last onChildDraw. For example, dX = -450
                    // means the row was pushed left past 300 px, which uncovers the right button;
                    // dX = 200 leaves the state GONE and the row springs back.
                    if (dX < -300) {
                        swipeState = SwipeState.RIGHT_VISIBLE;
                    }
                    else if (dX > 300) {
                        swipeState = SwipeState.LEFT_VISIBLE;
                    }

                    if (swipeState != SwipeState.GONE) {
                        // Disable clicking on view holder's children and re-enable on actions dismissal
                        attachDownListener(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        // Row clicks stay off while a button is revealed, so the tap meant for the
                        // button doesn't also open the row.
                        setChildrenClickable(recyclerView, false);
                    }
                }
                return false;
            }
        });
    }

    private void attachUpListener(final Canvas canvas, final RecyclerView recyclerView,
               final RecyclerView.ViewHolder viewHolder, final float dX, final float dY,
               final int actionState, final boolean isCurrentlyActive)
    {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Redraws the row at zero horizontal offset, closing the revealed button.
                    SwipeActionCallback.super.onChildDraw(canvas, recyclerView, viewHolder, 0f, dY, actionState, isCurrentlyActive);
                    // Puts back a no-op listener so later touches don't run this close logic
                    // again.
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });

                    setChildrenClickable(recyclerView, true);

                    swiping = false;

                    if (listener != null) {
                        if (revealedRect != null) {
                            // The event coordinates are relative to the RecyclerView, which
                            // matches revealedRect because it was built from itemView left, top,
                            // right and bottom.
                            boolean contains = revealedRect.contains(event.getX(), event.getY());

                            if (contains)
                                listener.onIntValue(viewHolder.getAdapterPosition());
                        }
                    }

                    // The state is reset only after the listener check, because the check needs
                    // revealedRect, which was chosen from the old state.
                    swipeState = SwipeState.GONE;
                    swipedViewHolder = null;
                }

                return false;
            }
        });
    }

    @Override
    public int convertToAbsoluteDirection(int dragFlags, int swipeFlags) {
        // After a release, returning 0 tells ItemTouchHelper there is no swipe direction, so the
        // row is not dismissed. swiping stays true while a button is revealed, which keeps later
        // calls returning 0 until the up listener clears it.
        if (swiping) {
            // Disable further swiping if the swipe state is determined to be not GONE (either one of LEFT_VISIBLE or RIGHT_VISIBLE)
            swiping = !(this.swipeState == SwipeState.GONE);

            return 0;
        }

        return super.convertToAbsoluteDirection(dragFlags, swipeFlags);
    }

    /**
     * Does nothing until onChildDraw has recorded a holder; this is the only path that draws the
     * buttons and sets revealedRect.
     */
    public void drawSwipedButtons(Canvas canvas) {
        if (this.swipedViewHolder != null)
            drawButtons(canvas, this.swipedViewHolder);
    }

    @Override
    public void onChildDraw(final Canvas canvas, final RecyclerView recyclerView,
               final RecyclerView.ViewHolder viewHolder, float dX, final float dY,
               final int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (swipeState != SwipeState.GONE) {
                // Clamps the offset so the row never closes over the revealed button, e.g. a
                // returning dX of 120 is drawn at 300, and -80 at -300 for the right side.
                if (swipeState == SwipeState.LEFT_VISIBLE) dX = Math.max(dX, 300);
                if (swipeState == SwipeState.RIGHT_VISIBLE) dX = Math.min(dX, -300);

                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
            else {
                // Called on every swipe frame, so the listener is replaced each time and holds the
                // most recent dX when the finger lifts.
                attachMoveListener(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        // In GONE the row is drawn at its raw offset. Otherwise the clamped draw above has already
        // run.
        if (swipeState == SwipeState.GONE) {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        this.swipedViewHolder = viewHolder;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only horizontal swipes are enabled, in both directions, and no drag directions.
        return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

}
