/*
 * Adds fraction-based translation setters to a FrameLayout, so a slide can be given as a share of
 * the view's own size rather than in pixels.
 */
package kr.co.lanleto.companity.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingFragFrameLayout extends FrameLayout {
    public SlidingFragFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setXFraction(float fraction) {
        int width = getWidth();
        // before layout, fall back to the screen width
        if (width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // A fraction of 1 on a 1080 px wide view moves it 1080 px right, fully past its own
        // bounds; -0.5 moves it 540 px left.
        setTranslationX(width * fraction);
    }

    public void setYFraction(float fraction) {
        int height = getHeight();
        if (height == 0) {
            height = getResources().getDisplayMetrics().heightPixels;
        }
        setTranslationY(height * fraction);
    }
}
