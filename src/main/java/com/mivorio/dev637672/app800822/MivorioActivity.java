package com.mivorio.dev637672.app800822;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens: detail styling, the content view, the action bar and its Up entry.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract void setContentView();

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return false;
    }

    /**
     * The detail style overlaid on the theme of a detail screen. No background image ships, so it
     * is the unpinned style without one.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Called by AdLoader once the ad network, started for an earlier request, is ready.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether a parent screen, one of the classes that an activity names, is in the app.
     * The answer is worked out once for each design and kept.
     */
    static class ParentChecker {
        private final Map<String, Boolean> reachable = new HashMap<>();

        boolean isReachable(MivorioActivity activity, String design) {
            Boolean retval = reachable.get(design);
            if (retval == null) {
                retval = false;
                for (String className : activity.getParentClassNamesArray()) {
                    try {
                        Class.forName(className);
                        retval = true;
                        break;
                    } catch (ClassNotFoundException e) {
                        // Not part of this app
                    }
                }
                reachable.put(design, retval);
            }
            return retval;
        }
    }
}
