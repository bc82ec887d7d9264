/*
 * Resolves colour attributes of a context's current theme to their packed ARGB ints.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads colours from the current theme.
 */
public final class ThemeHelper {
    public static int getAccentColor(Context context) {
        return resolveColor(context, R.attr.colorAccent);
    }

    public static int getWindowColor(Context context) {
        return resolveColor(context, android.R.attr.colorBackground);
    }

    private static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // The true flag follows references, so an attribute that points at a colour resource ends
        // up as the colour itself; value.data holds a colour only when the attribute resolves to
        // one.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
