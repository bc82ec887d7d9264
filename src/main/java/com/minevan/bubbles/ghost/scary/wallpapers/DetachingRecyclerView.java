/*
 * Keeps a RecyclerView from holding on to its adapter once it leaves the window by clearing the
 * adapter on detach; the constructors only forward to RecyclerView.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that removes its adapter upon detachment from the window.
 */
public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true also removes and recycles the current item views, so none stay attached to
        // the old adapter.
        swapAdapter(null, true);
    }
}
