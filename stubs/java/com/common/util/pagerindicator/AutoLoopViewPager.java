// Small working replacement for the pagerindicator module's AutoLoopViewPager: written from this
// app's calls (home and product banners). A ViewPager that, once startAutoScroll() is called,
// moves one page every interval in its direction (1 = to the next page) and, with cycle on,
// goes from the last page back to the first.
package com.common.util.pagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoLoopViewPager extends ViewPager {
    private long interval = 3000;
    private int direction = 1;
    private boolean cycle;
    private boolean borderAnimation;

    // While the pager is off the window, View.postDelayed holds the next step until it is back.
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            postDelayed(this, interval);
        }
    };

    public AutoLoopViewPager(Context context) {
        super(context);
    }

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    /** Whether the jump from the last page back to the first is animated. */
    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    /** Pages are not copied at the ends here (the last page jumps back), so nothing is cached. */
    public void setBoundaryCaching(boolean boundaryCaching) {
    }

    /** The platform scroll speed is kept; the factor is not applied. */
    public void setAutoScrollDurationFactor(double factor) {
    }

    public void startAutoScroll() {
        removeCallbacks(advance);
        postDelayed(advance, interval);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        int count = adapter.getCount();
        int next = getCurrentItem() + (direction == 1 ? 1 : -1);
        if (next >= 0 && next < count) {
            setCurrentItem(next, true);
        } else if (cycle) {
            setCurrentItem((next + count) % count, borderAnimation);
        }
    }
}
