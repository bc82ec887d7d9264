// Stand-in for the ad network's settings, which is not rebuilt here: only the placement the
// screens name.
package com.minevan.bubbles.ghost.scary.wallpapers;

public final class AdConfig {
    public enum AdPlacement {
        CONTENT
    }
}
