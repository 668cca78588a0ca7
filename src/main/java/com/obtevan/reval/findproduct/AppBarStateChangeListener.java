/*
 * Turns raw AppBarLayout offsets into EXPANDED, COLLAPSED and IDLE states and reports changes to
 * the subclass's onStateChanged, keeping the last state in mCurrentState. Full expansion and full
 * collapse are reported only when the bar reaches them. An in-between offset reports IDLE once
 * after expansion. After a collapse, it waits until the bar has opened more than offsetToExpand
 * pixels and then reports EXPANDED.
 */
package com.obtevan.reval.findproduct;

import android.support.design.widget.AppBarLayout;

/**
 * Listener for AppBarLayout state change
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    private final String TAG = AppBarStateChangeListener.class.getSimpleName();
    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }
    private State mCurrentState = State.IDLE;
    private int offsetToExpand = 60;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {

        if (i == 0) {
            if (mCurrentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            mCurrentState = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (mCurrentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            mCurrentState = State.COLLAPSED;
        } else {
            if (mCurrentState == State.IDLE) {
                return;
            }
            if (mCurrentState != State.COLLAPSED) {
                mCurrentState = State.IDLE;
                onStateChanged(appBarLayout, State.IDLE);
                return;
            }

            // For example, with a scroll range of 300, an offset of -250 stays collapsed because
            // 250 > 240. An offset of -230 reports EXPANDED and drops the state to IDLE, so later
            // partial offsets report nothing until an end is reached.
            if (Math.abs(i) > appBarLayout.getTotalScrollRange() - offsetToExpand) {
                return;
            }

            onStateChanged(appBarLayout, State.EXPANDED);
            mCurrentState = State.IDLE;
        }
    }

    abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
