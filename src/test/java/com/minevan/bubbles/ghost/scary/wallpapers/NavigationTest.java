/*
 * Robolectric tests of the options-menu navigation and the up arrow from AndromoActivity, using
 * Gallery210887 as the root screen and Website764944 as a child. setUp builds the gallery and
 * takes the options menu the shadow recorded. entry finds an item by its shown title, or returns
 * null.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private Gallery210887 gallery;
    private Menu menu;

    @Before
    public void setUp() {
        gallery = Robolectric.buildActivity(Gallery210887.class).setup().get();
        menu = shadowOf(gallery).getOptionsMenu();
    }

    private MenuItem entry(String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    @Test
    public void galleryMenuListsTheOtherScreensAndOpensTheWebPage() {
        // Two entries and none titled after the gallery itself, because onCreateOptionsMenu skips
        // the current class.
        assertEquals(2, menu.size());
        assertNull(entry("Ghost Wallpapers"));
        gallery.onOptionsItemSelected(entry("Website"));
        assertEquals(Website764944.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateThisAppOpensTheStoreElseItsWebPage() {
        gallery.onOptionsItemSelected(entry("Rate this app"));
        // Without activity checking every start succeeds, so the store's market: link is what gets
        // started.
        Intent market = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.minevan.bubbles.ghost.scary.wallpapers", market.getDataString());

        String web = "http://play.google.com/store/apps/details?id=com.minevan.bubbles.ghost.scary.wallpapers";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser only for the web link and turns on checkActivities, so the market:
        // intent, which has no handler, fails and the web URL is started instead.
        shadowOf(gallery.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(gallery.getApplication()).checkActivities(true);
        gallery.onOptionsItemSelected(entry("Rate this app"));
        assertEquals(web, shadowOf(gallery).getNextStartedActivity().getDataString());
    }

    @Test
    public void upArrowOnlyOffTheRootScreen() {
        // The root screen shows no up arrow, while the child screen shows one and finishes when
        // home is clicked.
        assertFalse((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        Website764944 site = Robolectric.buildActivity(Website764944.class).setup().get();
        assertTrue((site.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(site).clickMenuItem(android.R.id.home);
        assertTrue(site.isFinishing());
    }
}
