/*
 * Keeps the Application in a static field set in onCreate; instance() returns null before then.
 */
package com.albelix.myfitapplib;

import android.app.Application;

public class App extends Application {
    private static App instance;

    public static App instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
