/*
 * ListView whose rows can be reordered by dragging and removed by flinging. A press within the
 * intervalMover width at the left edge starts a drag: the touched row is snapshotted into a bitmap
 * that is shown in a window-manager view and follows the finger vertically. On release, the start
 * and end adapter positions go to the drop listener. A mostly horizontal fling instead reports the
 * row to the remove listener. The drag listener hears when a drag starts, on each move, and when
 * the floating view goes away. Any other touch is handled by the normal ListView.
 */
package com.ellevia.sequitimer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellevia.sequitimer.R;
import com.ellevia.sequitimer.model.ItemActionListener;
import com.ellevia.sequitimer.model.ProgressListener;
import com.ellevia.sequitimer.model.ValueChangeListener;

public class IntervalListView extends ListView {

    /**
     * Distance from the finger to the floating row's top, already corrected to screen coordinates,
     * so the snapshot does not jump under the finger.
     */
    int touchOffset;
    /**
     * Set by a press on the handle. Until it is cleared, every event goes to the drag logic and
     * not to ListView scrolling.
     */
    boolean dragging;
    ImageView floatingView;
    ItemActionListener dragListener;
    ValueChangeListener dropListener;
    ProgressListener removeListener;

    /**
     * Adapter position of the dragged row. It may be INVALID_POSITION.
     */
    int dragPosition;
    int dropPosition;
    GestureDetector gestureDetector;

    public IntervalListView(Context context) {
        this(context, null);
    }

    public IntervalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IntervalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = createGestureDetector();
    }

    private GestureDetector createGestureDetector() {
        return new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only while a row is being dragged.
                if (floatingView != null) {
                    int deltaX = (int)Math.abs(e1.getX() - e2.getX());
                    int deltaY = (int)Math.abs(e1.getY() - e2.getY());
                    // Removal needs a fling wider than half the row and less than one row high.
                    // For a 400×80 row, dx 250 with dy 30 removes it, while dx 150 only ends the
                    // drag. removeListener must be set before this point.
                    if (deltaX > floatingView.getWidth()/2 && deltaY < floatingView.getHeight()) {
                        removeListener.onRemove(dragPosition);
                    }
                    // Either way the floating view goes away and the gesture is consumed. The
                    // child index is the adapter position minus the first visible position.
                    removeFloatingView(dragPosition - getFirstVisiblePosition());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * position is a child index among the visible rows. The drag listener's onClick receives that
     * row, which is null when the index is out of range.
     */
    private void removeFloatingView(int position) {
        if (floatingView != null) {
            if (dragListener != null) {
                dragListener.onClick(getChildAt(position));
            }
            floatingView.setVisibility(GONE);
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // Removes the window that createFloatingView added, so the overlay does not outlive
            // the drag.
            wm.removeView(floatingView);
            floatingView.setImageDrawable(null);
            floatingView = null;
        }
    }

    private void moveFloatingView(int x, int y) {
        if (floatingView != null) {
            // Only the vertical position follows the finger; the caller passes x as 0.
            WindowManager.LayoutParams mWindowParams = (WindowManager.LayoutParams)floatingView.getLayoutParams();
            mWindowParams.x = x;
            mWindowParams.y = y - touchOffset;
            WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.updateViewLayout(floatingView, mWindowParams);
            if (dragListener != null) {
                // The listener receives the raw touch coordinates, without touchOffset.
                dragListener.onItemAction(x, y, null);
            }
        }
    }

    private void createFloatingView(int position, int y) {

        // Clears any earlier floating view first, so at most one overlay window exists.
        removeFloatingView(position);

        View itemView = getChildAt(position);
        if(itemView == null) {
            return;
        }

        // The drawing cache must be on for getDrawingCache to supply the row snapshot.
        itemView.setDrawingCacheEnabled(true);
        if (dragListener != null) {
            dragListener.onLongClick(itemView);
        }

        Bitmap bitmap = Bitmap.createBitmap(itemView.getDrawingCache());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP;
        params.x = 0;
        params.y = y - touchOffset;

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The overlay is neither touchable nor focusable, so touches keep reaching the list
        // underneath. It is laid out in screen space without limits.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;

        Context context = getContext();
        ImageView v = new ImageView(context);
        v.setImageBitmap(bitmap);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(v, params);

        floatingView = v;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        // Width of the drag handle strip, from a dimension resource.
        int mWidth = getResources().getDimensionPixelSize(R.dimen.intervalMover);

        // Only a press inside the left handle strip starts a drag.
        if (action == MotionEvent.ACTION_DOWN && x < mWidth) {
            dragging = true;
        }

        if (!dragging) {
            return super.onTouchEvent(ev);
        }

        // A fling across a dragged row removes it; the gesture then ends without a drop.
        if (gestureDetector.onTouchEvent(ev)) {
            dragging = false;
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = pointToPosition(x, y);
                // A press outside any row creates no floating view, and on release the
                // INVALID_POSITION check below suppresses the move report.
                if(dragPosition == INVALID_POSITION) {
                    break;
                }

                int mItemPosition = dragPosition - getFirstVisiblePosition();

                // Measured first in list coordinates: a touch at y 130 on a row whose top is 100
                // gives 30.
                touchOffset = y - getChildAt(mItemPosition).getTop();

                // the floating view is placed in screen coordinates, not list coordinates
                int dy = (int)ev.getRawY() - y;
                // With rawY 530, dy is 400 and touchOffset becomes -370, so y - touchOffset gives
                // 500, the row's top on screen.
                touchOffset -= dy;

                createFloatingView(mItemPosition, y);
                // falls through to position the new floating view
            case MotionEvent.ACTION_MOVE:
                // x stays 0, so the snapshot stays at the left edge.
                moveFloatingView(0, y);
                break;
            case MotionEvent.ACTION_UP:
            // Up, cancel and any other action end the drag.
            default:
                dragging = false;
                dropPosition = pointToPosition(x, y);
                removeFloatingView(dragPosition - getFirstVisiblePosition());

                if(dropListener != null && dragPosition != INVALID_POSITION
                        && dropPosition != INVALID_POSITION) {
                    // Dropping a row on itself still reports a move, with equal positions.
                    dropListener.onMove(dragPosition, dropPosition);
                }
                break;
        }
        return true;
    }

    public void setDragListener(ItemActionListener listener) {
        dragListener = listener;
    }

    public void setDropListener(ValueChangeListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(ProgressListener listener) {
        removeListener = listener;
    }
}
