/*
 * Single point through which the app starts its own screens; it hands the intent straight to
 * startActivity.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's own screens.
 */
public final class IntentLauncher {
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
