/*
 * Both startScroll overloads pass the 400 ms field to the five-argument base call, so any duration
 * ViewPager works out from distance or fling speed is discarded and every page change animates at
 * one speed.
 */
package calendar;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that always scrolls with a fixed duration.
 */
public class MonthScroller extends Scroller {

    private int duration = 400;

    public MonthScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

}
