package com.mivorio.dev637672.app800822;

import android.widget.LinearLayout;

import com.mivorio.dev637672.app800822.ads.AdPlacement;

import adnetwork.AdNetwork;

/**
 * Puts the ad network's banners into the screens' ad layouts.
 */
public class AdLoader {

    /**
     * Replaces what the layout holds with the banner for the placement. While the network is not
     * started, it is started and the activity's onDelayedAdLoad() is called once it is ready.
     */
    public static void loadAd(final MivorioActivity activity, LinearLayout layout, AdPlacement placement) {
        if (!AdNetwork.isStarted()) {
            AdNetwork.start(activity, new Runnable() {
                @Override
                public void run() {
                    activity.onDelayedAdLoad();
                }
            });
            return;
        }
        layout.removeAllViews();
        layout.addView(AdNetwork.createBanner(activity, placement.name()));
    }
}
