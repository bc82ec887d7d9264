/*
 * Opens a store page for the sublink held in a string resource, and chooses the form of the link
 * from IntentHelper's store checks.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1603219343_b2163f40e4 {

    /**
     * Opens the configured store link.
     *
     * @see IntentHelper#extractAppId(String)
     * @see IntentHelper#openLink(Context, String, String)
     * @see IntentHelper#getCustomStoreLink(Context, String)
     */
    public void runIntent(Context context) {
        Context appContext = context.getApplicationContext();
        String link = appContext.getResources().getString(R.string
                .Googleplay_1603219343_b2163f40e4_sublink);
        // In the isAmazonStore branch, the app id is pulled out of the sublink and used for both
        // the app-scheme link and the web URL.
        if (IntentHelper.isAmazonStore()) {
            String baseUrl = "http://www.amazon.com/gp/mas/dl/";
            String appId = IntentHelper.extractAppId(link);
            // An empty app id means the link could not be parsed, and the user sees an error toast
            // instead.
            if (appId.length() > 0) {
                IntentHelper.openLink(context, "amzn://apps/" + appId, baseUrl +
                        appId);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link,
                    Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (IntentHelper.isCustomStore()) {
            String baseUrl = IntentHelper.getCustomStoreLink(context,
                    link);
            // In the custom-store case, nothing opens when IntentHelper returns a null or empty
            // link.
            if (baseUrl != null && !baseUrl.equals("")) {
                IntentHelper.openLink(context, baseUrl, baseUrl);
            }
        } else {
            String baseUrl = "http://play.google.com/store/";
            if (link.startsWith("details?") || link.startsWith("developer?")) {
                baseUrl = "http://play.google.com/store/apps/";
            } else if (link.startsWith("dev?")) {
                baseUrl = "https://play.google.com/store/apps/";
            }
            IntentHelper.openLink(context, "market://" + link,
                    baseUrl + link);
        }
    }
}
