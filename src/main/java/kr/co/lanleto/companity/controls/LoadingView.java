/*
 * Draws a loading spinner of seven dots and animates it by shifting which color each outer dot
 * gets. startAnimation runs an endless 0-to-1 animator with this view as its update listener.
 * onAnimationUpdate treats a fall in the value as a new cycle, advances activeColorIndex and calls
 * invalidate. onDraw then paints the dots with colors taken in turn from that index. stopAnimation
 * cancels the animator and leaves the last drawn colors in place.
 */
package kr.co.lanleto.companity.controls;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import kr.co.lanleto.everwork.R;

public class LoadingView extends View implements ValueAnimator.AnimatorUpdateListener {
    private int activeColorIndex = 0;
    private ValueAnimator animator;
    private int[] colors;
    private int drawIndex;
    Resources local;
    /**
     * Starting at 1 makes the first frame, whose value is 0, count as a restart, so the colors
     * shift once as soon as the animation begins.
     */
    private float lastTranslate = 1.0f;
    private Paint paint;

    public LoadingView(Context context) {
        super(context);
        Resources resources = getContext().getResources();
        this.local = resources;
        this.colors = new int[]{resources.getColor(R.color.ylw_loadingView_red), this.local.getColor(R.color.ylw_loadingView_green), this.local.getColor(R.color.ylw_loadingView_gray)};
        initPaint();
    }

    public LoadingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Resources resources = getContext().getResources();
        this.local = resources;
        this.colors = new int[]{resources.getColor(R.color.ylw_loadingView_red), this.local.getColor(R.color.ylw_loadingView_green), this.local.getColor(R.color.ylw_loadingView_gray)};
        initPaint();
    }

    private int advanceIndex(int index) {
        // Cycles through the three palette slots: 0 to 1, 1 to 2, 2 back to 0.
        return index == 2 ? 0 : index + 1;
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue("translate")).floatValue();
        // each time the animation restarts, rotate the colors
        if (floatValue < this.lastTranslate) {
            this.activeColorIndex = advanceIndex(this.activeColorIndex);
            invalidate();
        }
        this.lastTranslate = floatValue;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2;
        float centerY = height / 2;
        // Integer division happens before widening to float; for a 70 by 70 view the center is
        // (35, 35), the radius 10 and the orbit 25, so offsetX is 12.5 and offsetY about 21.65.
        float radius = width / 7;
        float orbit = centerX - radius;
        double orbitX = orbit;
        float offsetX = (float) (orbitX * 0.5d);
        double orbitY = centerY - radius;
        // 0.5 and 0.866 are the cosine and sine of 60 degrees, which place the six outer dots at
        // 60-degree steps around the center; the vertical distance is taken from the height.
        float offsetY = (float) (orbitY * 0.866d);
        // gray center dot, surrounded by six dots cycling through the colors
        this.paint.setColor(this.colors[2]);
        canvas.drawCircle(centerX, centerY, radius, this.paint);
        this.paint.setColor(this.colors[this.activeColorIndex]);
        canvas.drawCircle(centerX - offsetX, centerY - offsetY, radius, this.paint);
        // Outer dots take colors in the order active, next, next, wrapping after three, so
        // opposite dots share a color and each advance of activeColorIndex moves every color one
        // dot back along that order.
        this.drawIndex = advanceIndex(this.activeColorIndex);
        this.paint.setColor(this.colors[this.drawIndex]);
        canvas.drawCircle(centerX + offsetX, centerY - offsetY, radius, this.paint);
        this.drawIndex = advanceIndex(this.drawIndex);
        this.paint.setColor(this.colors[this.drawIndex]);
        canvas.drawCircle(centerX + orbit, centerY, radius, this.paint);
        this.drawIndex = advanceIndex(this.drawIndex);
        this.paint.setColor(this.colors[this.drawIndex]);
        canvas.drawCircle(centerX + offsetX, centerY + offsetY, radius, this.paint);
        this.drawIndex = advanceIndex(this.drawIndex);
        this.paint.setColor(this.colors[this.drawIndex]);
        canvas.drawCircle(centerX - offsetX, centerY + offsetY, radius, this.paint);
        this.drawIndex = advanceIndex(this.drawIndex);
        this.paint.setColor(this.colors[this.drawIndex]);
        canvas.drawCircle(centerX - orbit, centerY, radius, this.paint);
    }

    public void startAnimation() {
        // Any earlier animator is cancelled first, so calling this twice does not leave two
        // animators updating the view.
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("translate", 0.0f, 1.0f));
        this.animator.setInterpolator(new DecelerateInterpolator());
        // The value jumps from 1 back to 0 every
        // 250 ms, so the colors advance about four times a second.
        this.animator.setRepeatCount(ValueAnimator.INFINITE);
        this.animator.setRepeatMode(ValueAnimator.RESTART);
        this.animator.setDuration(250);
        this.animator.addUpdateListener(this);
        this.animator.start();
    }

    public void stopAnimation() {
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }
}
