// Stand-in for the unserved library daimajia SwipeLayout: only the members this app calls.
// The last child is the surface; the children before it are action views laid side by side at
// the end, revealed by dragging the surface left (or by open()) and covered again by close().
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * This stub reveals its action views only from the right edge, by dragging the surface left,
 * whereas daimajia's SwipeLayout can place bottom views on any of its four drag edges (left,
 * right, top or bottom).
 */
public class SwipeLayout extends FrameLayout {
    private boolean swipeEnabled = true;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void open() {
        settle(-actionWidth());
    }

    public void close() {
        settle(0);
    }

    public boolean isOpen() {
        View surface = surface();
        return surface != null && surface.getTranslationX() < 0;
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int actionWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount() - 1; i++) width += getChildAt(i).getMeasuredWidth();
        return width;
    }

    private void settle(float offset) {
        View surface = surface();
        if (surface != null) surface.animate().translationX(offset).setDuration(200).start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // the action views sit at the end, under the surface
        int end = right - left - getPaddingRight();
        for (int i = getChildCount() - 2; i >= 0; i--) {
            View child = getChildAt(i);
            child.layout(end - child.getMeasuredWidth(), child.getTop(), end, child.getBottom());
            end -= child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            case MotionEvent.ACTION_UP:
                // a tap on the surface of an open layout closes it instead of clicking
                View surface = surface();
                if (!dragging && isOpen() && surface != null && ev.getX() < surface.getRight() + surface.getTranslationX()) {
                    close();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = surface();
        if (surface == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    float offset = Math.max(-actionWidth(), Math.min(0, startOffset + ev.getX() - downX));
                    surface.setTranslationX(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (surface.getTranslationX() < -actionWidth() / 2f) open(); else close();
                } else if (isOpen()) {
                    close();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        View surface = surface();
        startOffset = surface == null ? 0 : surface.getTranslationX();
        dragging = false;
    }

    /** True once the finger has moved far enough sideways to drag (while swiping is enabled). */
    private boolean startDrag(MotionEvent ev) {
        if (!dragging && swipeEnabled) {
            float dx = Math.abs(ev.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                dragging = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }
}
