/*
 * Shared base for the app's screens: subclasses supply their content, title and flags, and
 * onCreate applies them in a fixed order to the theme, action bar and window. The options menu
 * lists every class in getParentClassNamesArray except the current one, titled from
 * activity_000_titles at the same index. A selected entry is turned back into a class through that
 * index. Activities start through IntentLauncher; any other class is instantiated, cast to
 * Googleplay_1603219343_b2163f40e4 and has its runIntent called with this activity.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the app's screens: content, action bar, window colour, and the navigation menu over the
 * activity_000 arrays.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    // Group of the navigation items; the item id is the entry's index in the classes array.
    private static final int NAVIGATION_GROUP = 1000;

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The detail style goes onto the theme before super.onCreate and setContentView, so the
        // views inflated afterwards already see its attributes.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        // The bar is looked up only after the content is set; with no bar in the theme it is null
        // and both flags are ignored.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            } else {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            }
        }
        // The colour is read from the theme after the detail style may have been applied, so a
        // detail screen gets its overridden background.
        if (getHandleCustomWindowColor()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(ThemeHelper.getWindowColor(this)));
        }
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isDetailActivity()) {
            String[] classes = getParentClassNamesArray();
            String[] titles = getResources().getStringArray(R.array.activity_000_titles);
            // The item id is the index i, not a count of added items, so skipping the current
            // screen leaves a gap. For example, with three classes and the current one at index 0,
            // the items get ids 1 and 2, which is what onOptionsItemSelected indexes with. The
            // titles array must be at least as long as classes.
            for (int i = 0; i < classes.length; i++) {
                if (!classes[i].equals(getClass().getName())) {
                    menu.add(NAVIGATION_GROUP, i, Menu.NONE, titles[i]);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this screen, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getGroupId() == NAVIGATION_GROUP) {
            try {
                // The item id doubles as the index into the same array that onCreateOptionsMenu
                // read.
                Class<?> target = Class.forName(getParentClassNamesArray()[item.getItemId()]);
                if (Activity.class.isAssignableFrom(target)) {
                    IntentLauncher.start(this, new Intent(this, target));
                } else {
                    ((Googleplay_1603219343_b2163f40e4) target.newInstance()).runIntent(this);
                }
            } catch (ReflectiveOperationException ignored) {
            }
            // Every navigation item counts as handled, whatever the lookup did.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether an activity has a parent to go up to: any screen but the root one, the first
     * entry of its navigation classes.
     */
    static class ParentChecker {
        boolean isReachable(AndromoActivity activity, String navigation) {
            return !activity.getParentClassNamesArray()[0].equals(activity.getClass().getName());
        }
    }

    /**
     * Same check as ParentChecker, with nothing added.
     */
    static class ModuleChecker extends ParentChecker {
    }
}
