/*
 * A zoomable image view: while zoom is on, every touch goes to a pinch detector and a double-tap
 * detector, and both change the one scale field only through setScale, which clamps it and applies
 * it to the view's scaleX and scaleY. A pinch first moves the pivot to the gesture's focus point,
 * so the zoom centres under the fingers. Turning zoom off resets to 1x and hands touches back to
 * the ImageView.
 */
package kr.co.lanleto.companity.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView the user can zoom (pinch, 1x to 3x; a double tap goes back to 1x) while
 * zoomable.
 */
public class PhotoView extends AppCompatImageView {
    /**
     * Upper clamp for setScale; no zoom goes past 3x.
     */
    private static final float MAX_SCALE = 3f;

    private boolean zoomable = true;
    /**
     * Current zoom factor, kept between 1 and MAX_SCALE by setScale; each pinch step multiplies
     * it.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                // Factors compound: at scale 2 a factor of 1.2 gives 2.4, while a factor of 2
                // would give 4 and is clamped to 3.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(1f);
                return true;
            }
        });
    }

    /** The view that carries the zoom settings (this view). */
    public PhotoView getIPhotoViewImplementation() {
        return this;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        // Resetting matters because, once zoom is off, touches no longer reach the detectors, so
        // the view could not be zoomed back out.
        if (!zoomable) setScale(1f);
    }

    private void setScale(float value) {
        // Clamp example: 0.5 becomes 1 and 3.4 becomes 3.
        scale = Math.max(1f, Math.min(MAX_SCALE, value));
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zoom off, ImageView's own touch handling runs instead of the detectors.
        if (!zoomable) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Returning true keeps the later events of each gesture coming to this view, so both
        // detectors see every event.
        return true;
    }
}
