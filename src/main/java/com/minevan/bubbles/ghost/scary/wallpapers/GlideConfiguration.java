package com.minevan.bubbles.ghost.scary.wallpapers;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {

    /**
     * Configures Glide to prefer ARGB_8888 when decoding images.
     */
    @Override
    public final void a(f_2 builder) {
        // ARGB_8888 uses four bytes per pixel, twice RGB_565's memory.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }

}
