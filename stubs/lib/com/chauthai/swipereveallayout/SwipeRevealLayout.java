// Stand-in for the unserved library chauthai SwipeRevealLayout: only the members this app calls.
// The last child is the main view; the children before it are the secondary (action) views laid
// at the end, revealed by dragging the main view left (or by open()) and covered by close().
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    /** Told when the layout opens or closes (ViewBinderHelper keeps the state by id). */
    interface OpenListener {
        void onOpenChanged(SwipeRevealLayout layout, boolean opened);
    }

    private boolean lockDrag;
    private boolean opened;
    private OpenListener openListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void open(boolean animation) {
        move(-actionWidth(), animation);
        setOpened(true);
    }

    public void close(boolean animation) {
        move(0, animation);
        setOpened(false);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    void setOpenListener(OpenListener listener) {
        openListener = listener;
    }

    private void setOpened(boolean value) {
        if (opened == value) return;
        opened = value;
        if (openListener != null) openListener.onOpenChanged(this, value);
    }

    private View mainView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int actionWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount() - 1; i++) width += getChildAt(i).getMeasuredWidth();
        return width;
    }

    private void move(float offset, boolean animation) {
        View main = mainView();
        if (main == null) return;
        main.animate().cancel();
        if (animation) main.animate().translationX(offset).setDuration(200).start();
        else main.setTranslationX(offset);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // the secondary views sit at the end, under the main view
        int end = right - left - getPaddingRight();
        for (int i = getChildCount() - 2; i >= 0; i--) {
            View child = getChildAt(i);
            child.layout(end - child.getMeasuredWidth(), child.getTop(), end, child.getBottom());
            end -= child.getMeasuredWidth();
        }
        // an open layout measured anew stays open over the new width
        if (opened) move(-actionWidth(), false);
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
                // a tap on the main view of an open layout closes it instead of clicking
                View main = mainView();
                if (!dragging && opened && main != null && ev.getX() < main.getRight() + main.getTranslationX()) {
                    close(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View main = mainView();
        if (main == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    main.setTranslationX(Math.max(-actionWidth(), Math.min(0, startOffset + ev.getX() - downX)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (main.getTranslationX() < -actionWidth() / 2f) open(true); else close(true);
                } else if (opened) {
                    close(true);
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
        View main = mainView();
        startOffset = main == null ? 0 : main.getTranslationX();
        dragging = false;
    }

    /** True once the finger has moved far enough sideways to drag (unless the drag is locked). */
    private boolean startDrag(MotionEvent ev) {
        if (!dragging && !lockDrag) {
            float dx = Math.abs(ev.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                dragging = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }
}
