/*
 * Two callbacks without arguments, one for dialog submit and one for dialog cancel.
 */
package com.obtevan.reval.interfaces;

public interface DialogCallBack {
    void onDialogSubmit();
    void onDialogCancel();
}
