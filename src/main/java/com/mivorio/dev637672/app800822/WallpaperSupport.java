package com.mivorio.dev637672.app800822;

/**
 * Switches the wallpaper actions off for the whole app.
 */
public class WallpaperSupport {
    static boolean disabled = false;

    public static boolean isDisabled() {
        return disabled;
    }
}
