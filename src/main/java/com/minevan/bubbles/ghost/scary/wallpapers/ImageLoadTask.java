/*
 * Background loader paired with ImageCache. The constructor captures the view's assets and
 * resources on the calling thread, and doInBackground decodes the asset into a drawable.
 * onPostExecute, back on the main thread, stores the drawable in the cache and sets it on the view
 * only if the view's tag still equals the asset path.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo asset off the main thread, caches it, and shows it in the view while the view's
 * tag still names that asset.
 */
public final class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String assetPath;
    private final AssetManager assets;
    private final Resources resources;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        // Taken at construction so that doInBackground touches only these objects, never the view.
        this.assets = imageView.getContext().getAssets();
        this.resources = imageView.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            InputStream stream = assets.open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            // A stream the decoder can't read gives a null bitmap and so no drawable; the cache
            // and the view are then left untouched.
            return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null) {
            // Cached even when the view has moved on, so the next bind of this asset finds it.
            ImageCache.getInstance(imageView.getContext()).put(assetPath, drawable);
            // A view recycled for another asset meanwhile keeps its new tag and is left alone.
            if (assetPath.equals(imageView.getTag())) {
                imageView.setImageDrawable(drawable);
                // Clearing the tag marks the view as filled, the same way PhotoViewerFragment does
                // after a cache hit.
                imageView.setTag(null);
            }
        }
    }
}
