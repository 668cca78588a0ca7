/*
 * Lays a drawer child under a content child and slides the content sideways with a 200 ms
 * animation to show or hide the drawer. open, close and toggle all go through slide, which flips
 * the opened flag at once and reports to the listener when the animation ends. onLayout pins the
 * drawer to the left or right edge for the current direction and reapplies the content's offset.
 * Touch handling takes over a gesture in two cases: a touch that starts on the content while open,
 * which closes on release, and an edge swipe while closed, which opens.
 */
package com.obtevan.reval.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Slide-out drawer: the first child is the drawer, the second the content. Opening slides the
 * content aside by the drawer's width and uncovers the drawer at the left (direction 1) or the
 * right (direction -1). While open, a touch on the content closes it. When enabled, a swipe from
 * the drawer's edge opens it.
 */
public class SlideHolder extends FrameLayout {

    public interface OnSlideListener {
        void onSlideCompleted(boolean opened);
    }

    private OnSlideListener listener;
    /**
     * closing marks a gesture that began on the visible content while open. It is set on
     * ACTION_DOWN and read on ACTION_UP.
     */
    private boolean opened, closing, enabled = true;
    private int direction = 1;
    /**
     * X of the latest ACTION_DOWN, kept for the MOVE events of the same gesture.
     */
    private float downX;

    public SlideHolder(Context context) {
        super(context);
    }

    public SlideHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the swipe gesture on or off; toggle, open and close always work.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Stores its own flag instead of calling super; only the edge swipe reads it.
        this.enabled = enabled;
    }

    public void setDirection(int direction) {
        this.direction = direction;
        requestLayout();
    }

    public boolean isOpened() {
        return opened;
    }

    public void toggle() {
        if (opened)
            close();
        else
            open();
    }

    public void open() {
        slide(true);
    }

    public void close() {
        slide(false);
    }

    private void slide(final boolean open) {
        if (getChildCount() < 2)
            return;
        // Set before the animation starts, so isOpened and toggle already see the new state while
        // the content is still moving.
        opened = open;
        final View drawer = getChildAt(0);
        // The drawer must be visible before the content slides off it. It is hidden only after
        // closing finishes, so it stays under the returning content.
        if (open)
            drawer.setVisibility(VISIBLE);
        // Moves the content by the drawer's width away from the drawer's side: plus for direction
        // 1, minus for -1.
        getChildAt(1).animate().translationX(open ? direction * drawer.getWidth() : 0).setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the current flag rather than open, so a call made during the
                        // animation decides the end state that gets reported.
                        if (!opened)
                            drawer.setVisibility(INVISIBLE);
                        if (listener != null)
                            listener.onSlideCompleted(opened);
                    }
                });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts closed, with the drawer hidden.
        if (getChildCount() > 1)
            getChildAt(0).setVisibility(INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2)
            return;
        View drawer = getChildAt(0);
        int width = right - left, drawerWidth = drawer.getMeasuredWidth();
        // With a width of 1080 and an 800 px drawer, direction -1 places the drawer at 280 to
        // 1080.
        int drawerLeft = direction == 1 ? 0 : width - drawerWidth;
        drawer.layout(drawerLeft, 0, drawerLeft + drawerWidth, bottom - top);
        // Without this, any layout pass, such as the one setDirection requests, would leave open
        // content in the wrong place.
        getChildAt(1).setTranslationX(opened ? direction * drawerWidth : 0);
    }

    private boolean onContent(float x) {
        int drawerWidth = getChildAt(0).getWidth();
        // True where the content shows beside an open drawer: with an 800 px drawer and direction
        // 1, that is x above 800.
        return direction == 1 ? x > drawerWidth : x < getWidth() - drawerWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2)
            return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            closing = opened && onContent(downX);
        }
        // While open, the whole gesture is taken only if it began on the content, so touches on
        // the drawer reach its children.
        if (opened)
            return closing;
        // The edge strip is 24 dp wide, e.g. 72 px at density 3.
        float edge = 24 * getResources().getDisplayMetrics().density;
        boolean fromEdge = direction == 1 ? downX < edge : downX > getWidth() - edge;
        // Multiplying by direction makes movement away from the edge positive on both sides. The
        // movement must exceed the touch slop so a tap is not taken as a swipe.
        if (enabled && fromEdge && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && (ev.getX() - downX) * direction > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            open();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (closing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            closing = false;
            close();
        }
        // Consumes events while open and declines them while closed.
        return opened;
    }
}
