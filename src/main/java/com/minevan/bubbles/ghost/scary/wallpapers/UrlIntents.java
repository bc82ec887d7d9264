/*
 * Helpers that prepare link URIs for the intents that carry them, and read the fallback web
 * address from intent: URIs.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Prepares link URIs for the intents that carry them.
 */
public final class UrlIntents {
    public static Uri rewrite(Uri uri, int flags) {
        return uri.normalizeScheme();
    }

    /**
     * The browser_fallback_url extra of an intent: URI, or null when it has none.
     */
    public static Uri getFallbackUri(Uri uri) throws URISyntaxException {
        // Parses the URI as an intent: URI; a malformed one throws URISyntaxException to the
        // caller.
        String fallback = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                .getStringExtra("browser_fallback_url");
        return fallback != null ? Uri.parse(fallback) : null;
    }
}
