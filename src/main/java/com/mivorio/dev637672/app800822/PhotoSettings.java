/*
 * Reads the photo scale type from a string resource and carries it as a Serializable value that
 * can travel in a fragment's arguments.
 */
package com.mivorio.dev637672.app800822;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * General photo settings, read from the app's resources.
 */
public class PhotoSettings implements Serializable {
    final ImageView.ScaleType scaleType;

    private PhotoSettings(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public static PhotoSettings load(Context context) {
        // valueOf needs the exact constant name, such as CENTER_CROP, and throws
        // IllegalArgumentException for anything else.
        return new PhotoSettings(ImageView.ScaleType.valueOf(context.getString(R.string.photo_scale_type)));
    }
}
