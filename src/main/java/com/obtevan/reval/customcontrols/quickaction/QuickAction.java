/*
 * Builds a popup window holding a row or column of text items, one per ActionItem added. A click
 * on an item first reports the item to the click listener, then dismisses the window. Every
 * dismissal, whether from a click or a touch outside, is passed on to the dismiss listener. show
 * places the window either as a drop-down under the anchor or at a fixed screen y.
 */
package com.obtevan.reval.customcontrols.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup menu of ActionItems, shown below its anchor, or at the fixed height from the top of the
 * screen when one is set. A click on an item reports it and closes the popup.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface OnActionItemClickListener {
        void onItemClick(ActionItem item);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final LinearLayout list;
    private final PopupWindow window;
    private OnActionItemClickListener itemClickListener;
    private OnDismissListener dismissListener;
    /**
     * Screen y in pixels used by show; 0, the default, or any value below it means drop-down.
     */
    private int fixHeight;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        list = new LinearLayout(context);
        // Any value other than HORIZONTAL gives a vertical list.
        list.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // Focusable, so the popup takes key events such as back while it is shown.
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The background together with outside-touchable lets a touch outside the popup close it.
        window.setOutsideTouchable(true);
        window.setOnDismissListener(this);
    }

    public void addActionItem(final ActionItem item) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView tv = new TextView(context);
        tv.setText(item.getTitle());
        tv.setTextColor(Color.BLACK);
        // The sides get a third more padding: at density 2, 24 px top and bottom and 32 px left
        // and right.
        tv.setPadding(pad * 4 / 3, pad, pad * 4 / 3, pad);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        tv.setCompoundDrawablePadding(pad);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after the items are added.
                // It runs before the dismiss callback.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(item);
                window.dismiss();
            }
        });
        list.addView(tv);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setFixHeight(int fixHeight) {
        this.fixHeight = fixHeight;
    }

    public void show(View anchor) {
        if (fixHeight > 0) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // x follows the anchor's left edge on screen; only y is fixed.
            window.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0], fixHeight);
        } else {
            window.showAsDropDown(anchor);
        }
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null)
            dismissListener.onDismiss();
    }
}
