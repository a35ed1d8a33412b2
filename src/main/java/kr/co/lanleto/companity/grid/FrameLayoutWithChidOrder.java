/*
 * FrameLayout whose first-added child is drawn last, so it shows on top of the children added
 * after it.
 */
package kr.co.lanleto.companity.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutWithChidOrder extends FrameLayout {
    public FrameLayoutWithChidOrder(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this flag the framework never consults getChildDrawingOrder below.
        setChildrenDrawingOrderEnabled(true);
    }

    // Draws the children in reverse order.
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return childCount - 1 - i;
    }
}
