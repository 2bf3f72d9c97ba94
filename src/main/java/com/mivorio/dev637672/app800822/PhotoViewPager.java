package com.mivorio.dev637672.app800822;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo screen's pager; it holds the action still pending for the selected page.
 */
public class PhotoViewPager extends ViewPager {
    Runnable pendingAction;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
