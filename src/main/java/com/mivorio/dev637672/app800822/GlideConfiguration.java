package com.mivorio.dev637672.app800822;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/**
 * Sets global defaults for Glide configuration.
 */

public class GlideConfiguration implements a {
    @Override
    public final void a(f_2 builder){
        // Requests the 32-bit ARGB_8888 decode format, four bytes per pixel.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
