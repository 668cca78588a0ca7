/*
 * Callback for a selected item with its position, or a text change with a flag and a name.
 */
package com.obtevan.reval.interfaces;

public interface EmirateSelectionCallBack {
    void onSelectItem(Object object,int position);
    void onTextChange(Object object,int flag,String name);
}
