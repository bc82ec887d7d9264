/*
 * Build-time store switches, all fixed to false here, plus helpers that turn links into view
 * intents for other apps. openLink tries an app URI first and falls back to a web URL. launchUri
 * views the target wrapped in an andromo: link, using UrlUtils, and reports whether any app took
 * it.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store settings of this build and the intents that open links in other apps.
 */
public final class IntentHelper {
    // Base of the custom store's app links; empty while no custom store is configured.
    private static final String CUSTOM_STORE_URL = "";

    public static boolean isWallpaperDisabled() {
        return false;
    }

    public static boolean isAmazonStore() {
        return false;
    }

    public static boolean isCustomStore() {
        return false;
    }

    /**
     * Returns the id value of a "details?id=..." link, or "" when it has none.
     */
    public static String extractAppId(String link) {
        String appId = Uri.parse(link).getQueryParameter("id");
        return appId != null ? appId : "";
    }

    public static String getCustomStoreLink(Context context, String link) {
        String appId = extractAppId(link);
        // Returns the base URL followed by the app id only when both are non-empty; otherwise it
        // returns an empty string.
        return CUSTOM_STORE_URL.length() > 0 && appId.length() > 0 ? CUSTOM_STORE_URL + appId : "";
    }

    /**
     * Opens appUri, or webUrl when no app takes appUri.
     */
    public static void openLink(Context context, String appUri, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)));
        } catch (ActivityNotFoundException e) {
            // Only a missing handler triggers the fallback, and openUrl itself throws
            // ActivityNotFoundException if nothing views webUrl either.
            openUrl(context, webUrl);
        }
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Views the URL that an andromo: link wraps; false when no app takes it.
     */
    public static boolean launchUri(Activity activity, Uri uri) {
        try {
            // getDisplayUrl returns any URI without the andromo scheme unchanged, so such a URI is
            // viewed as given.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlUtils.getDisplayUrl(uri))));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static Intent createIntent(Uri uri, String scheme) {
        // sms and smsto links become ACTION_SENDTO, which opens a message composer; every other
        // scheme gets a plain view intent.
        boolean message = "sms".equals(scheme) || "smsto".equals(scheme);
        return new Intent(message ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }
}
