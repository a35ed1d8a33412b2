package app.image;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    /**
     * Constructor for SpaceItemDecoration
     *
     * @param spacing spacing between each grid items in pixels
     */
    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public SpaceItemDecoration(Context context, int spaceID) {
        // spaceID is a dimension resource, converted to whole pixels.
        this(context.getResources().getDimensionPixelSize(spaceID));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // All four sides get spacing, so adjacent items sit 2×spacing apart: 8px gives 16px
        // between items and 8px at the edges.
        super.getItemOffsets(outRect, view, parent, state);

        // add padding for grid items
        // it's left,top,right,bottom alignment
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
