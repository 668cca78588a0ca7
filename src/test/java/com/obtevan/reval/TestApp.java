package com.obtevan.reval;

import com.obtevan.reval.base.App;

/** The app's Application with the stand-in server started first, so the host setting points at it. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        TestServer.get();
        super.onCreate();
    }
}
