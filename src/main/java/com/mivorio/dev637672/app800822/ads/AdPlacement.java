package com.mivorio.dev637672.app800822.ads;

/**
 * Where on a screen an ad is shown.
 */
public enum AdPlacement {
    CONTENT
}
