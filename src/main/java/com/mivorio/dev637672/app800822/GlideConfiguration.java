/*
 * Glide module that, when Glide is built, asks it to prefer full-colour ARGB_8888 decoding and
 * registers no extra components.
 */
package com.mivorio.dev637672.app800822;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

/**
 * Sets global defaults for Glide configuration.
 */

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder){
        // ARGB_8888 uses four bytes per pixel for full colour depth and alpha.
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
