/*
 * ViewPager subclass for the photo viewer that adds only a scrollDirection field; both standard
 * constructors are kept so it can be built in code or inflated from XML.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewer's pager.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * Boxed Integer, null until something assigns it.
     */
    Integer scrollDirection;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
