/*
 * Keeps the application context in a static field once the application starts, so code that has no
 * context of its own can reach it.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.app.Application;
import android.content.Context;

/**
 * Application that keeps its context for code that has none of its own, such as the providers.
 */
public class AndromoApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
