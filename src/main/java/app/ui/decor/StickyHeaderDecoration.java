/*
 * Draws a section header pinned to the top of a RecyclerView on each drawing pass. onDrawOver
 * inflates and binds a fresh header view for the first visible item's section, measures it to the
 * list's width, then looks for the child lying under the header's bottom edge. If that child is
 * itself a header, the pinned one is drawn shifted up so its bottom meets that child's top;
 * otherwise it is drawn at the top.
 */
package app.ui.decor;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the first visible item on top of the list and pushes it
 * up when the next header reaches it.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private HeaderAdapter adapter;

    public StickyHeaderDecoration(RecyclerView recyclerView, HeaderAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * getHeaderPosition maps any item to its section header position, which then selects the
     * layout and is passed to bindHeader.
     */
    public interface HeaderAdapter {
        /**
         * Is Header
         */
        boolean isHeader(int position);

        /**
         * Get Header Position
         */
        int getHeaderPosition(int position);

        /**
         * bindHeader
         */
        void bindHeader(View view, int position);

        /**
         * Get Header Layout
         */
        int getHeaderLayout(int headerPosition);
    }

    /**
     * Draw Header
     */
    private void drawHeader(Canvas c, View header) {
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    /**
     * Measure & Layout
     */
    private void measureAndLayout(ViewGroup parent, View header) {
        // Height is UNSPECIFIED so the header takes its natural height; width is exact, minus the
        // parent's horizontal padding through getChildMeasureSpec.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(),
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(),
                View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft()
                        + parent.getPaddingRight(),
                header.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop()
                        + parent.getPaddingBottom(),
                header.getLayoutParams().height);

        header.measure(childWidthSpec, childHeightSpec);

        // Laying out at (0, 0) makes getBottom equal the measured height, which onDrawOver uses as
        // the probe line.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    /**
     * find Header At
     */
    private View findHeaderAt(RecyclerView rv, int y) {
        View childInContact = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            // Matches the first child with top <= y < bottom; returns null when y falls in a gap
            // or past the last child.
            if (child.getBottom() > y && child.getTop() <= y) {
                childInContact = child;
                break;
            }
        }
        return childInContact;
    }

    /**
     * create Header
     */
    private View createHeader(int position, RecyclerView parent) {
        position = adapter.getHeaderPosition(position);
        int layoutId = adapter.getHeaderLayout(position);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View header = inflater.inflate(layoutId, parent, false);
        this.adapter.bindHeader(header, position);
        return header;
    }

    /**
     * draw Pushed Header
     */
    private void drawPushedHeader(Canvas c, View header, View nextHeader) {
        c.save();
        // Example: a header 50 px tall and a next header whose top is at 30 give a shift of -20,
        // so only its lower 30 px show.
        c.translate(0, nextHeader.getTop() - header.getHeight());
        header.draw(c);
        c.restore();
    }

    /**
     * Draws the sticky header over the list.
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent,
                           RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // draw header
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent
                .getLayoutManager();
        // The cast on the previous statement needs a LinearLayoutManager, or it throws
        // ClassCastException.
        int firstChildVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // A NO_POSITION result from findFirstVisibleItemPosition means there is nothing to anchor a header to, so nothing is
        // drawn.
        if (firstChildVisiblePosition == RecyclerView.NO_POSITION) {
            return;
        }

        View header = createHeader(firstChildVisiblePosition, parent);

        // measure & layout
        measureAndLayout(parent, header);

        // draw header
        View childInContact = findHeaderAt(parent, header.getBottom());
        if (childInContact == null) {
            return;
        }

        // getChildAdapterPosition gives the adapter index of the touching child, so isHeader
        // decides between pushed and plain drawing.
        if (adapter.isHeader(parent.getChildAdapterPosition(childInContact))) {
            drawPushedHeader(canvas, header, childInContact);
            return;
        }

        drawHeader(canvas, header);
    }

}
