/*
 * Robolectric tests of the in-app browser activity Website764944. They drive its WebViewClient,
 * WebChromeClient and download listener directly through the web view's shadow, without loading
 * real pages. setUp builds a fresh activity, which loads START, and keeps the controller so a test
 * can recreate it. The tests cover which page opens first, sending links of other schemes to other
 * apps, replaying a link for about:blank, toasts when no app can take a link, refresh progress,
 * retrying after a main-page error, downloads, the back key and geolocation prompts.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    private static final String START = "file:///android_asset/Website764944/index.html";
    /**
     * Kept as a field so a test can recreate the activity and read the new instance.
     */
    private ActivityController<Website764944> controller;
    private Website764944 site;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Website764944.class).setup();
        site = controller.get();
        webView = site.webView;
        // The client is taken from the shadow, so the tests call the same object the activity
        // installed on its web view.
        client = shadowOf(webView).getWebViewClient();
    }

    private String lastLoaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Asserts that the link is handled here and starts that action on that URI. */
    private void assertStarts(String link, String action, String uri) {
        // A true return means the activity handled the link itself instead of letting the web view
        // load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        Intent started = shadowOf(site).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(uri, started.getDataString());
    }

    @Test
    public void opensTheStartPageANamedPageOrItsSavedState() {
        assertEquals(START, lastLoaded());
        Intent named = new Intent(RuntimeEnvironment.getApplication(), Website764944.class)
                .putExtra("com.minevan.bubbles.ghost.scary.wallpapers.NAVIGATION_PAGE", "/x.html");
        Website764944 page = Robolectric.buildActivity(Website764944.class, named).setup().get();
        assertEquals("file:///android_asset/Website764944/x.html", shadowOf(page.webView).getLastLoadedUrl());

        // After a page is pushed into history and the activity is recreated, the new web view must
        // show that page rather than START, so saved state wins over the start page.
        shadowOf(webView).pushEntryToHistory("https://example.com/ghosts");
        controller.recreate();
        assertEquals("https://example.com/ghosts", controller.get().webView.getUrl());
    }

    @Test
    public void linksOfOtherSchemesGoToTheirApps() {
        // tel links dial with the dashes stripped, so "555-0100" becomes "5550100". sms, smsto,
        // mailto, geo, market and vnd.youtube keep their URI. andromo: is removed and the rest is
        // opened with ACTION_VIEW.
        assertStarts("tel:555-0100", Intent.ACTION_DIAL, "tel:5550100");
        assertStarts("sms:555-0100", Intent.ACTION_SENDTO, "sms:555-0100");
        assertStarts("smsto:555-0100", Intent.ACTION_SENDTO, "smsto:555-0100");
        assertStarts("mailto:ghost@example.com", Intent.ACTION_VIEW, "mailto:ghost@example.com");
        assertStarts("geo:0,0?q=castle", Intent.ACTION_VIEW, "geo:0,0?q=castle");
        assertStarts("market://details?id=x", Intent.ACTION_VIEW, "market://details?id=x");
        assertStarts("vnd.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc");
        assertStarts("andromo:https://example.com/", Intent.ACTION_VIEW, "https://example.com/");
    }

    @Test
    public void webLinksStayAndBlankReplaysTheLastLink() {
        // http and file links return false so the web view loads them, and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/Website764944/x.html"));
        assertNull(shadowOf(site).getNextStartedActivity());
        // about:blank is taken over and reloads the last link passed in, here x.html. An empty
        // link is taken over as well.
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals("file:///android_asset/Website764944/x.html", lastLoaded());
        assertTrue(client.shouldOverrideUrlLoading(webView, ""));

        assertStarts("tel:555-0100", Intent.ACTION_DIAL, "tel:5550100");
        // Right after a tel link, about:blank replays that tel link, so the remembered link is
        // whichever came last, not only web pages.
        assertStarts("about:blank", Intent.ACTION_DIAL, "tel:5550100");
    }

    @Test
    public void linksThatNoAppTakesShowTheirMessage() {
        // With activity checking on, starting an intent that nothing resolves fails, so the
        // handler falls back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:ghost@example.com"));
        // The failure text depends on the link: mailto gets the email message, and andromo gets
        // "Failed to open" plus the target URL.
        assertEquals("No email client is configured.", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(webView, "andromo:https://example.com/"));
        assertEquals("Failed to open https://example.com/", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshReloadsTheLastPageAndShowsProgressMeanwhile() {
        MenuItem refresh = shadowOf(site).getOptionsMenu().findItem(R.id.refresh);
        String page = "file:///android_asset/Website764944/y.html";
        // Between page start and page finish, the refresh item's action view is a ProgressBar;
        // finishing clears it.
        client.onPageStarted(webView, page, null);
        assertTrue(refresh.getActionView() instanceof ProgressBar);
        client.onPageFinished(webView, page);
        assertNull(refresh.getActionView());

        // Even after about:blank is loaded directly, refresh goes back to y.html, the last page
        // the client saw start, not whatever the web view now holds.
        webView.loadUrl("about:blank");
        site.onOptionsItemSelected(refresh);
        assertEquals(page, lastLoaded());
    }

    @Test
    public void mainPageErrorOffersRetry() {
        client.onPageStarted(webView, START, null);
        // An error for a URL other than the started page, such as an image, changes nothing and
        // shows no dialog.
        client.onReceivedError(webView, -2, "offline", "https://example.com/ghost.png");
        assertEquals(START, lastLoaded());
        assertNull(ShadowDialog.getLatestDialog());

        // An error for the main page blanks the view and shows a dialog; its positive button
        // reloads START once the looper has run.
        client.onReceivedError(webView, -2, "offline", START);
        assertEquals("about:blank", lastLoaded());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(START, lastLoaded());
    }

    @Test
    public void downloadsAreHandedOn() {
        // A download becomes an ACTION_VIEW intent carrying the URL and the MIME type, so another
        // app handles the file.
        shadowOf(webView).getDownloadListener().onDownloadStart(
                "https://example.com/ghost.zip", "agent", "attachment", "application/zip", 10);
        Intent view = shadowOf(site).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/ghost.zip", view.getDataString());
        assertEquals("application/zip", view.getType());
    }

    @Test
    public void backGoesBackInHistoryThenLeaves() {
        shadowOf(webView).setCanGoBack(true);
        // Both key-down and key-up are sent, as a real press would. With history available, back
        // calls goBack once and the activity stays.
        site.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        site.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(site.isFinishing());

        // With no history left, the same press finishes the activity.
        shadowOf(webView).setCanGoBack(false);
        site.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        site.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(site.isFinishing());

        // After the renderer is gone there is no web view, and back leaves.
        Website764944 crashed = Robolectric.buildActivity(Website764944.class).setup().get();
        // After the render process is reported gone, with null detail, a back press finishes
        // instead of reaching a web view.
        shadowOf(crashed.webView).getWebViewClient().onRenderProcessGone(crashed.webView, null);
        crashed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        crashed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(crashed.isFinishing());
    }

    @Test
    public void locationPromptsAreDenied() {
        // Starts true so that a false afterwards proves the callback was called and refused the
        // location.
        boolean[] allowed = {true};
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(
                "https://example.com", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
    }
}
