/*
 * Process-wide LRU cache of decoded drawables keyed by asset path and sized in bytes. On a miss,
 * getDrawable starts the caller's ImageLoadTask, and that task later stores its result here
 * through put.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's decoded photos by asset path, up to an eighth of the heap.
 */
public final class ImageCache {
    private static ImageCache instance;

    /**
     * Each entry costs its bitmap's byte count against a budget of one eighth of the maximum heap.
     * For example, a 256 MB limit gives 32 MB, so about eight 4 MB bitmaps fit before the least
     * recently used ones are evicted.
     */
    private final LruCache<String, BitmapDrawable> drawables =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls share one
     * cache.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached drawable; when there is none, starts the task that loads it and returns
     * null.
     */
    public BitmapDrawable getDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            // Every miss starts its own task, and an AsyncTask can run only once, so callers must
            // pass a new task each time.
            task.execute();
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        drawables.put(assetPath, drawable);
    }
}
