/*
 * Callback that passes only a list position, to view that item.
 */
package com.obtevan.reval.interfaces;

public interface DefaultCallBack {
    void onView(int position);
}
