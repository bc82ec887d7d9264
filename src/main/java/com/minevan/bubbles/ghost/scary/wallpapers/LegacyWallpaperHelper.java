/*
 * Fixed wallpaper switches for this build, both false, plus the system wallpaper picker as a
 * fallback.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * Wallpaper settings of this build, and the system picker as a fallback.
 */
public final class LegacyWallpaperHelper {
    public static boolean prefersChooser() {
        return false;
    }

    public static boolean hasFallback() {
        return false;
    }

    public static void showFallback(Activity activity) {
        // Wraps ACTION_SET_WALLPAPER in a chooser titled from set_as_chooser_title, so the user
        // picks the app even when a default exists.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
