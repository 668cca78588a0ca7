/*
 * Sets up the application object: the base context is wrapped with the user's saved language
 * before anything else runs, and a static accessor returns the created instance.
 */
package com.obtevan.reval.base;

import android.app.Application;
import android.content.Context;

import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;

public class App extends Application {

    /**
     * Set only in onCreate, so getInstance returns null until the application has been created.
     */
    private static App mInstance;
    private final String TAG = App.class.getSimpleName();

    public static synchronized App getInstance() {
        return mInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base,
                SessionVariables.getInstance(base).getUserLanguage()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
}
