/*
 * Callbacks for actions on an order list row, each passing the item and its position; share also
 * passes whether the row is selected.
 */
package com.obtevan.reval.interfaces;

public interface OrderListCallBack {
    void onView(Object object,int position);
    void onAccept(Object object,int position);
    void onChat(Object object,int position);
    void onReject(Object object,int position);
    void onShare(Object object,int position,boolean isSelected);
    void onReOrder(Object object,int position);
}
