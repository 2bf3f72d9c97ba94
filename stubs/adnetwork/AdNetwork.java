/*
 * Stand-in for the ad network's SDK, which is not rebuilt here: it is ready on the main looper
 * once started, and its banner is a plain placeholder view naming the placement.
 */
package adnetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class AdNetwork {
    private static boolean started = false;

    public static boolean isStarted() {
        return started;
    }

    public static void start(Context context, final Runnable onReady) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                started = true;
                onReady.run();
            }
        });
    }

    public static View createBanner(Context context, String placement) {
        TextView banner = new TextView(context);
        banner.setText("Ad " + placement);
        return banner;
    }
}
