/*
 * Callbacks for cart list rows that pass the item and its position to report a quantity increase,
 * a quantity decrease or a deletion.
 */
package com.obtevan.reval.interfaces;

public interface CartListCallBack {
    void onQtyAdded(Object object,int position,int flag);
    void onQtyMinus(Object object,int position,int flag);
    void onDelete(Object object,int position);
}
