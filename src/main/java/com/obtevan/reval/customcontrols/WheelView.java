/*
 * A vertical scroll view of fixed-height text rows, whose middle row marks the selection. setItems
 * rebuilds the rows with offset blank rows before and after the items, so item i sits at child i +
 * offset and scrolling to i * itemHeight brings it to the middle. onScrollChanged keeps
 * selectedIndex and the bold highlight in step with the scroll. After a touch ends, the snap task
 * waits for any fling to stop and then eases onto the nearest item. setOffset must come before
 * setItems, because the blank rows are built with the offset current at that time.
 */
package com.obtevan.reval.customcontrols;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: it shows 2 * offset + 1 rows, and the item in the middle row is the
 * selected one. After a scroll it snaps to the nearest item.
 */
public class WheelView extends ScrollView {

    private final LinearLayout views;
    private List<String> items = new ArrayList<>();
    /**
     * offset is the number of rows shown above and below the middle. itemHeight is 40 dp in
     * pixels, e.g. 120 px at density 3.
     */
    private int offset = 1, selectedIndex, itemHeight;

    private final Runnable snap = new Runnable() {
        // Starts at -1 and is reset to -1 after each snap, so a fresh run first records the
        // position and looks again 50 ms later before scrolling.
        int lastY = -1;

        @Override
        public void run() {
            // wait until a fling has stopped, then centre the selected item
            if (getScrollY() != lastY) {
                lastY = getScrollY();
                postDelayed(this, 50);
            } else {
                lastY = -1;
                // Scrolls exactly onto the selected item, which onScrollChanged has already set to
                // the nearest one.
                smoothScrollTo(0, selectedIndex * itemHeight);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items = new ArrayList<>(list);
        views.removeAllViews();
        // With offset 1 and 3 items this makes 5 rows: one blank row, the three items, then one
        // blank row.
        for (int i = -offset; i < items.size() + offset; i++) {
            TextView tv = new TextView(getContext());
            tv.setText(i >= 0 && i < items.size() ? items.get(i) : "");
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(18);
            views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // Keeps the previous selection if it still fits, else selects the last item; an empty list
        // selects 0.
        setSeletion(Math.min(selectedIndex, Math.max(0, items.size() - 1)));
        requestLayout();
    }

    /**
     * @return the 0-based index of the selected item
     */
    public int getSeletedIndex() {
        return selectedIndex;
    }

    public void setSeletion(final int position) {
        selectedIndex = position;
        refreshItems();
        // before the first layout the content has no height yet, so the scroll waits for it
        post(new Runnable() {
            @Override
            public void run() {
                // Scrolls to the position captured here, even if the selection changes before the
                // post runs.
                scrollTo(0, position * itemHeight);
            }
        });
    }

    private void refreshItems() {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            // The child index minus offset is the item index, so blank rows never match.
            boolean selected = i - offset == selectedIndex;
            tv.setTextColor(selected ? Color.BLACK : Color.GRAY);
            tv.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly 2 * offset + 1 rows, whatever the parent offers: 3 rows of
        // 120 px give 360 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Nearest item to the scroll position: t = 170 with 120 px rows gives 1.42, which rounds
        // to 1. The result is clamped to the list, and an empty list is skipped by the check
        // below.
        int index = Math.max(0, Math.min(items.size() - 1, Math.round(t / (float) itemHeight)));
        if (index != selectedIndex && !items.isEmpty()) {
            selectedIndex = index;
            refreshItems();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Removing a pending snap first means only one polling chain runs after repeated
            // gestures.
            removeCallbacks(snap);
            post(snap);
        }
        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any polling that would otherwise keep reposting itself.
        removeCallbacks(snap);
        super.onDetachedFromWindow();
    }
}
