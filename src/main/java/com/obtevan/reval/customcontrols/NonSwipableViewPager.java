/*
 * A ViewPager whose touch paging is off by default: while disable is true it neither intercepts
 * nor handles touches, so swipes reach its children and pages change only from code.
 * disableScroll(false) restores normal swiping.
 */
package com.obtevan.reval.customcontrols;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipableViewPager extends ViewPager {

    private Boolean disable = true;

    public NonSwipableViewPager(Context context) {
        super(context);
    }

    public NonSwipableViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Takes a boxed Boolean, which the touch methods unbox, so callers must pass a non-null value.
     */
    public void disableScroll(Boolean disable) {
        this.disable = disable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disable){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (disable){
            return false;
        }
        return super.onTouchEvent(ev);
    }

}
