/*
 * Draws a horizontal row of white dots showing which of dotAmount pages is current, with the
 * selected dot larger and opaque and the others smaller at half alpha. setSelectedPosition marks
 * the settled dot. updateScroll records a scroll in progress between scrollPosition and the next
 * index, so those two dots are drawn partway between both looks. Each setter calls invalidate so
 * onDraw repaints through drawDots. setDotAmount writes into the existing layout params, so the
 * view must already have them when it is called.
 */
package app.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import kr.co.lanleto.everwork.R;

public class DotIndicatorView extends View {
    private int selectedPosition;
    private int scrollPosition;
    /**
     * Fraction of the way from scrollPosition to scrollPosition+1; drawDots treats exactly 0 as no
     * scroll in progress and draws only the settled state.
     */
    private float scrollOffset;

    //in pixel
    private int dotRadius;
    private int selectedDotRadius;
    /**
     * Center-to-center spacing between neighbouring dots, in pixels.
     */
    private float dotDistance;
    private int dotAmount;
    private Paint paint;

    public DotIndicatorView(Context context) {
        super(context);
        dotRadius = (int) getResources().getDimension(R.dimen.indicator_radius);
        selectedDotRadius = (int) getResources().getDimension(R.dimen.indicator_radius_selected);
        dotDistance = getResources().getDimension(R.dimen.indicator_distance);
        dotAmount = 0;
        paint = new Paint();
        paint.setAntiAlias(true);
    }


    /**
     * Dot i is centered at i*dotDistance+selectedDotRadius, so the first dot at full selected size
     * touches the left edge.
     */
    private void drawDots(Canvas canvas, Paint paint){
        int cy = getHeight()/2;
        for (int i = 0; i < dotAmount; ++i){
            // Only the two dots on either side of the scroll are blended, and the dot being left
            // weighs 1-offset while the dot being entered weighs offset.
            if (scrollOffset != 0 && (i == scrollPosition || i == scrollPosition+1)){
                final int alpha;
                float alphaOffset = scrollOffset;
                if (i == scrollPosition){
                    alphaOffset = 1-scrollOffset;
                }
                // With offset 0.25 the leaving dot gets alpha 127+95.25 = 222 and the entering dot
                // 127+31.75 = 158, and each radius moves the same share of the way from dotRadius
                // to selectedDotRadius.
                float fraction = 127*alphaOffset;
                alpha = (int)(127 + fraction);

                paint.setColor(Color.argb(alpha, 255, 255 , 255));

                float cx = i*dotDistance+selectedDotRadius;
                float radius = dotRadius+(selectedDotRadius-dotRadius)*alphaOffset;

                canvas.drawCircle(cx, cy, radius, paint);
            } else {
                if (i == selectedPosition) {
                    paint.setColor(Color.argb(255, 255, 255, 255));
                    canvas.drawCircle(i * dotDistance + selectedDotRadius, cy, selectedDotRadius, paint);
                } else {
                    paint.setColor(Color.argb(127, 255, 255, 255));
                    canvas.drawCircle(i * dotDistance + selectedDotRadius, selectedDotRadius, dotRadius, paint);
                }
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void updateScroll(int position, float offset){
        this.scrollPosition = position;
        this.scrollOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDots(canvas, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDotAmount(int dotAmount) {
        this.dotAmount = dotAmount;
        // Sized to span the outer edges of the first and last dots: 3 dots, spacing 20 and
        // selected radius 6 give 2*20+12 = 52 pixels wide and 12 high.
        getLayoutParams().width = (int) (dotDistance * (dotAmount -1) + selectedDotRadius * 2);
        getLayoutParams().height = selectedDotRadius * 2;
        invalidate();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        invalidate();
    }
}
