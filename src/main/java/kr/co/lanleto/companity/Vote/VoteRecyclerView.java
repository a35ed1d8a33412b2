package kr.co.lanleto.companity.Vote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.lanleto.everwork.R;

public class VoteRecyclerView extends RecyclerView {
    private boolean hasMaxHeight = true;

    public VoteRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    protected void onMeasure(int widthSpec, int heightSpec) {
        // cap the height at the configured maximum
        if (hasMaxHeight) {
            // The list may be shorter than the
            // dimension but never taller, whatever height the parent offered.
            heightSpec = View.MeasureSpec.makeMeasureSpec((int) getResources().getDimension(R.dimen.vote_main_max_height), View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Returning false leaves every touch unconsumed, so the list does not scroll by touch and the
     * gesture goes back to the parent.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    /**
     * hasMaxHeight is true by default.
     */
    public void setHasMaxHeight(boolean hasMaxHeight) {
        this.hasMaxHeight = hasMaxHeight;
    }
}
