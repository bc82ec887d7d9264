/*
 * A Glide module that only changes decoding, requesting ARGB_8888 bitmaps and registering no
 * components of its own.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    /**
     * Configures Glide to prefer ARGB_8888 when decoding images.
     */
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * No components are registered, so Glide keeps its standard loaders.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }

}
