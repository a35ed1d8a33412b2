/*
 * ViewPager whose swiping can be switched off entirely or for one swipe direction, so the lock
 * screen can stop pages from turning while a pattern is drawn. Paging and both direction flags
 * start false, so nothing pages until a caller enables them. When pagingEnabled is false, touch
 * events are refused before ViewPager's own handling sees them.
 */
package kr.co.lanleto.companity.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockScreenViewPager extends ViewPager {
    /**
     * Starts false; ViewPager's own intercept and touch handling run only while this is true.
     */
    private boolean pagingEnabled;
    private boolean leftToRightSwipeEnabled;
    private boolean rightToLeftSwipeEnabled;

    public LockScreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Also recorded here because a child may consume the down event, so onTouchEvent would
            // never see it.
            touchStartX = event.getX();
        }
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    float touchStartX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ending the gesture (lift or cancel) re-enables paging, so a direction block lasts
                // for one gesture only.
                setPagingEnabled(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Block paging in a swipe direction that is not enabled.
                if(!rightToLeftSwipeEnabled
                        && (event.getX() - touchStartX) < 0) {
                    blockPaging(event);
                }
                if(!leftToRightSwipeEnabled
                        && (event.getX() - touchStartX) > 0) {
                    blockPaging(event);
                }
                break;
        }
        return pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    private void blockPaging(MotionEvent event) {
        // If the pager was already dragging, a synthetic cancel ends its drag state instead of
        // leaving it mid-swipe.
        if(pagingEnabled) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        setPagingEnabled(false);
    }

    public void setIsRightToLeftSwipeEnabled(boolean enabled) {
        rightToLeftSwipeEnabled = enabled;
    }

    public void setIsLeftToRightSwipeEnabled(boolean enabled) {
        leftToRightSwipeEnabled = enabled;
    }

    public void setMainViewPagerMode(String mode) {
    }
}
