/*
 * Callback that passes an item and its position, to view or delete it.
 */
package com.obtevan.reval.interfaces;

public interface DefaultListCallBack {
    void onView(Object object,int position);
    void onDelete(Object object,int position);
}
