package com.mivorio.dev637672.app800822;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Wallpaper support for devices without a WallpaperManager (before API 5), where the system's
 * wallpaper picker is all that is left.
 */
public class WallpaperCompat {

    public static boolean requiresChooser() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    public static boolean hasChooserFallback() {
        return requiresChooser();
    }

    public static void showChooserFallback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.set_as_chooser_title)));
    }
}
