/*
 * Callback without arguments, fired after the language has changed.
 */
package com.obtevan.reval.interfaces;

public interface LanguageSelectionCallBack {
    void onLanguageChanged();
}
