// Stand-in for the ad network, which is not rebuilt here: no ad is served, so the banner slot
// is hidden.
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdBanner {
    public static void load(Activity activity, LinearLayout layout) {
        load(activity, layout, AdConfig.AdPlacement.CONTENT);
    }

    public static void load(Activity activity, LinearLayout layout, AdConfig.AdPlacement placement) {
        layout.setVisibility(View.GONE);
    }
}
