/*
 * Only the right-hand drag is modelled here. The library's layout also offers open(animation),
 * isOpened(), a SwipeListener and other drag edges, none of which this class has.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for chthai64's com.chauthai.swipereveallayout.SwipeRevealLayout: the first child is
 * the secondary view, held at the right edge behind the main view (the second child). Dragging
 * the main view to the left reveals it; on release the layout settles open or closed, whichever
 * is nearer or flung towards. It takes no custom attributes.
 */
public class SwipeRevealLayout extends FrameLayout {
    interface OpenListener {
        void onOpenChanged(boolean open);
    }

    OpenListener listener;
    private final ViewDragHelper drag;
    private boolean open;
    private int closedLeft;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        drag = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == main();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                if (left != child.getLeft()) getParent().requestDisallowInterceptTouchEvent(true);
                return Math.max(closedLeft - range(), Math.min(left, closedLeft));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // Any nonzero release velocity counts as a fling here, whereas the library's
                // layout only treats speeds above its minimum fling velocity as one.
                boolean toOpen = xvel != 0 ? xvel < 0 : child.getLeft() < closedLeft - range() / 2;
                drag.settleCapturedViewAt(toOpen ? closedLeft - range() : closedLeft, child.getTop());
                ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE && main() != null) settled(main().getLeft() < closedLeft);
            }
        });
    }

    public void close(boolean animation) {
        setOpen(false, animation);
    }

    void setOpen(boolean open, boolean animation) {
        View main = main();
        if (main == null || !isLaidOut()) {
            settled(open);
        } else if (animation) {
            drag.smoothSlideViewTo(main, open ? closedLeft - range() : closedLeft, main.getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            drag.abort();
            main.offsetLeftAndRight((open ? closedLeft - range() : closedLeft) - main.getLeft());
            settled(open);
        }
    }

    private void settled(boolean nowOpen) {
        if (nowOpen == open) return;
        open = nowOpen;
        if (listener != null) listener.onOpenChanged(open);
    }

    private View main() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int range() {
        return getChildAt(0).getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View secondary = getChildAt(0), main = main();
        if (main == null) return;
        int end = right - left - getPaddingRight();
        secondary.layout(end - secondary.getMeasuredWidth(), secondary.getTop(), end, secondary.getBottom());
        closedLeft = main.getLeft();
        if (open) main.offsetLeftAndRight(-range());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return drag.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drag.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (drag.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }
}
