/*
 * Static helpers that classify link URIs by scheme and turn them into display text or dialable
 * tel: URIs.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * Classifies and formats the web view's link URIs.
 */
public final class UrlUtils {
    public static boolean shouldOpenExternally(Uri uri) {
        // The comparison is case-sensitive, so "ANDROMO:" links do not match.
        return "andromo".equals(uri.getScheme());
    }

    public static boolean isWebUri(Uri uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /**
     * The URL an andromo: link wraps, e.g. "https://example.com/" for
     * "andromo:https://example.com/"; any other URI as it is.
     */
    public static String getDisplayUrl(Uri uri) {
        return shouldOpenExternally(uri) ? uri.getSchemeSpecificPart() : uri.toString();
    }

    public static String formatDisplayUrl(String url) {
        String display = url.replaceFirst("^https?://", "");
        return display.endsWith("/") ? display.substring(0, display.length() - 1) : display;
    }

    public static Uri getPhoneUri(Uri uri) {
        // stripSeparators keeps only the dialable characters, so "tel:555-0100" becomes
        // "tel:5550100".
        return Uri.parse("tel:" + PhoneNumberUtils.stripSeparators(uri.getSchemeSpecificPart()));
    }
}
