/*
 * A DrawerLayout with its own measure pass, which lets drawer children be as wide as the layout,
 * and a touch interception step that tolerates index errors from the base class. onMeasure
 * requires an exact size and takes that size for itself. It then sorts each visible child with
 * isContentView and isDrawerView. The content view is forced to the full size minus its margins, a
 * drawer is measured from its own layout width and height, and any other child aborts with
 * IllegalStateException. getDrawerAbsoluteGravity and gravityToString support that sorting and its
 * error messages.
 */
package kr.co.lanleto.companity.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class FullWidthDrawerLayout extends DrawerLayout {
    public FullWidthDrawerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    static String gravityToString(int gravity) {
        // Tests LEFT before RIGHT and falls back to hex, so a gravity of Gravity.TOP (0x30) prints
        // as "30".
        return (gravity & Gravity.LEFT) == Gravity.LEFT ? "LEFT" : (gravity & Gravity.RIGHT) == Gravity.RIGHT ? "RIGHT" : Integer.toHexString(gravity);
    }

    int getDrawerAbsoluteGravity(View view) {
        // Resolves START and END against the view's layout direction, so START in a right-to-left
        // layout comes back as RIGHT.
        return Gravity.getAbsoluteGravity(((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity, view.getLayoutDirection());
    }

    /**
     * A zero value in the layout params' gravity marks the content view.
     */
    boolean isContentView(View view) {
        return ((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity == 0;
    }

    boolean isDrawerView(View view) {
        // A child with only vertical gravity, such as TOP, masks to zero here and is therefore
        // neither content nor drawer.
        return (Gravity.getAbsoluteGravity(((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity, view.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) != 0;
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // index errors from the base class are swallowed instead of crashing
        try {
            return super.onInterceptTouchEvent(motionEvent);
        } catch (ArrayIndexOutOfBoundsException ignored) {
            // Returning false means this layout does not take the gesture, and the event continues
            // down to the children.
            return false;
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Both dimensions must be exact, or measuring fails
        // with IllegalArgumentException.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, heightSize);
            int childCount = getChildCount();
            for (int index = 0; index < childCount; index++) {
                View childAt = getChildAt(index);
                if (childAt.getVisibility() != GONE) {
                    DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) childAt.getLayoutParams();
                    if (isContentView(childAt)) {
                        // For a 1080 by 1920 layout and a content view with 16 px left and right
                        // margins and none above or below, the content is measured at exactly 1048
                        // wide and 1920 tall.
                        childAt.measure(MeasureSpec.makeMeasureSpec(widthSize - (layoutParams.leftMargin + layoutParams.rightMargin), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize - (layoutParams.topMargin + layoutParams.bottomMargin), MeasureSpec.EXACTLY));
                    } else if (isDrawerView(childAt)) {
                        int absoluteGravity = getDrawerAbsoluteGravity(childAt) & Gravity.HORIZONTAL_GRAVITY_MASK;
                        if ((0 & absoluteGravity) == 0) {
                            // drawers are measured without a minimum margin so they can span the full width
                            childAt.measure(getChildMeasureSpec(widthMeasureSpec, layoutParams.leftMargin + 0 + layoutParams.rightMargin, layoutParams.width), getChildMeasureSpec(heightMeasureSpec, layoutParams.topMargin + layoutParams.bottomMargin, layoutParams.height));
                        } else {
                            throw new IllegalStateException("Child drawer has absolute gravity " + gravityToString(absoluteGravity) + " but this already has a drawer view along that edge");
                        }
                    } else {
                        throw new IllegalStateException("Child " + childAt + " at index " + index + " does not have a valid layout_gravity - must be Gravity.LEFT, " + "Gravity.RIGHT or Gravity.NO_GRAVITY");
                    }
                }
            }
            return;
        }
        throw new IllegalArgumentException("DrawerLayout must be measured with MeasureSpec.EXACTLY.");
    }
}
