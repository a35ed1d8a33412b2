/*
 * Draws a 3x3 pattern lock and turns a finger gesture into a string of dot numbers. The
 * constructor adds nine DotView children numbered 1 to 9 row by row. Touch handlers map each touch
 * to a grid cell and record the selected numbers in selectedDots in order, while onDraw strokes a
 * path through their centers and on to the finger. On release or cancel, the numbers are joined
 * into a digit string for the listener and a clear is scheduled one second later. showError and
 * freezePattern change that timing and set blockTouch, which makes onTouchEvent ignore input until
 * clearRunnable, clearPattern or setBlockTouch(false) resets it.
 */
package patternlock;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;

import kr.co.lanleto.everwork.R;

public class PatternLockView extends FrameLayout {
    /**
     * gridSize is the side of the square grid in pixels, each cell a third of it; dotRadius is the
     * drawn radius and also sets the hit area; dotBox is each child's width and height.
     */
    private int gridSize, dotRadius, dotBox;
    private Paint dotPaint = new Paint(), pathPaint = new Paint();
    /**
     * True while a gesture that began on, or has reached, a dot is in progress; handleUp reports
     * only then, and onDraw extends the path to the finger only then.
     */
    private boolean drawing = false;
    /**
     * 1-based dot numbers in touch order, without duplicates; dot n is child n - 1.
     */
    private ArrayList<Integer> selectedDots = new ArrayList<>();
    private PatternListener listener;
    /**
     * Last finger position, used as the loose end of the path.
     */
    private int lastX, lastY;
    private boolean blockTouch = false;
    private Path path = new Path();
    /**
     * Posted with a one-second delay after a release or an error; each poster removes earlier
     * posts first, so at most one is pending.
     */
    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            blockTouch = false;
            reset();
        }
    };
    /**
     * Created with the constructing thread's looper.
     */
    private Handler handler = new Handler();

    public PatternLockView(Context context, int size, int radius, int spacing, int dot) {
        super(context);
        this.gridSize = size;
        this.dotRadius = radius;
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        dotPaint.setColor(getResources().getColor(R.color.dotColor));
        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setColor(getResources().getColor(R.color.dotColor));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(getResources().getDimension(R.dimen.pattern_line_width));
        dotBox = dot;
        // Children are added in number order, which is what makes getChildAt(n - 1) dot n.
        for (int i = 1; i <= 9; i++) {
            addView(new DotView(context, i), new LayoutParams(dotBox, dotBox));
        }
        // ViewGroups skip onDraw by default; this enables drawing the path.
        setWillNotDraw(false);
    }

    /**
     * Unselects the dots and drops the loose path end, but leaves blockTouch and the pathPaint
     * color as they are.
     */
    private void reset() {
        Log.i("skTest", "clear");
        drawing = false;
        for (int index : selectedDots) {
            getChildAt(index - 1).setSelected(false);
            getChildAt(index - 1).setBackgroundResource(0);
        }
        lastX = lastY = 0;
        selectedDots.clear();
        dotPaint.setColor(getResources().getColor(R.color.dotColor));
        invalidate();
    }

    public void clearPattern() {
        blockTouch = false;
        reset();
    }

    /**
     * Recolors dots and path with the error color and blocks touch. With exactly one selected dot
     * the pattern is cleared at once and no delayed clear is posted; otherwise the error path
     * stays until clearRunnable runs one second later. pathPaint keeps the error color until the
     * next down event.
     */
    public void showError() {
        blockTouch = true;
        Log.i("skTest", "setError");
        dotPaint.setColor(getResources().getColor(R.color.pattern_error_color));
        pathPaint.setColor(getResources().getColor(R.color.pattern_error_color));
        if (selectedDots.size() == 1) {
            reset();
            return;
        }
        handler.removeCallbacks(clearRunnable);
        handler.postDelayed(clearRunnable, 1000);
        // setSelected(false) only redraws; it starts no animation.
        for (int i = 0; i < selectedDots.size(); i++) {
            DotView dot = (DotView) getChildAt(selectedDots.get(i) - 1);
            dot.setSelected(false);
        }
        invalidate();
    }

    /**
     * Cancels any pending clear so the current pattern stays on screen, with input blocked until
     * clearPattern or setBlockTouch(false).
     */
    public void freezePattern() {
        handler.removeCallbacks(clearRunnable);
        blockTouch = true;
    }

    private class DotView extends View implements ValueAnimator.AnimatorUpdateListener {
        private int row;
        private int col;
        private int index;
        private ValueAnimator animator;
        private float scale = 1;

        public DotView(Context context, int index) {
            super(context);
            this.index = index;
            // Dots are numbered row by row, so dot 6 is col 2, row 1.
            this.col = (index - 1) % 3;
            this.row = (index - 1) / 3;
            // Centers the dotBox-sized child on its cell center.
            setX((getCenterX() - (dotBox / 2)));
            setY((getCenterY() - (dotBox / 2)));
        }

        public int getCenterX() {
            // With gridSize 300 and col 2 this gives 600/3 + 50 = 250; col*gridSize is divided as
            // a whole, so rounding happens once.
            return (col * gridSize / 3) + (gridSize / 6);
        }

        public int getCenterY() {
            return (row * gridSize / 3) + (gridSize / 6);
        }

        public int getIndex() {
            return index;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Drawn at the child's center; scale grows the radius to twice its size during the
            // select animation.
            canvas.drawCircle(dotBox / 2, dotBox / 2, (dotRadius) * scale, dotPaint);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // The property name must match the one set up in setSelected.
            scale = (Float) animator.getAnimatedValue("AnimateCircle");
            invalidate();
        }

        @Override
        public void setSelected(boolean selected) {
            // Selecting plays a key haptic regardless of haptic settings and animates scale from 1
            // to 2 and back, 150 ms each way through one reverse repeat.
            if (selected) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("AnimateCircle", 1f, 2f));
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setRepeatCount(1);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setDuration(150);
                animator.addUpdateListener(this);
                animator.start();
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selectedDots.size() > 0) {
            // The path is rebuilt from scratch on each frame.
            path.rewind();
            DotView v;
            v = (DotView) getChildAt(selectedDots.get(0) - 1);
            path.moveTo(v.getCenterX(), v.getCenterY());
            for (int i = 1; i < selectedDots.size(); i++) {
                v = (DotView) getChildAt(selectedDots.get(i) - 1);
                path.lineTo(v.getCenterX(), v.getCenterY());
            }
            if (drawing) {
                path.lineTo(lastX, lastY);
            }
            canvas.drawPath(path, pathPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (blockTouch) {
            // Blocked touches are not consumed.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The listener is called here and on ACTION_UP without a null check, so
                // setPatternListener must be called before the first touch.
                listener.onTouchPressed();
                handleDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                return true;
            case MotionEvent.ACTION_UP:
                listener.onTouchReleased();
                handleUp(event);
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like a release, so an interrupted gesture still reports its
                // pattern.
                handleUp(event);
                return true;
            default:
                return false;
        }
    }

    private void handleDown(MotionEvent event) {
        pathPaint.setColor(getResources().getColor(R.color.dotColor));
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        // Maps the touch to a cell: with gridSize 300, touch (260,120) gives row 1 (3) plus col 2,
        // so child 5, which is dot 6.
        int a = (touchY / (gridSize / 3)) * 3;
        int b = touchX / (gridSize / 3);
        int dotIndex = a + b;
        // Clears any previous pattern and cancels the pending clear, so each new gesture starts
        // fresh.
        for (int index : selectedDots) {
            getChildAt(index - 1).setSelected(false);
            getChildAt(index - 1).setBackgroundResource(0);
        }
        lastX = lastY = 0;
        selectedDots.clear();
        handler.removeCallbacks(clearRunnable);
        if (dotIndex < 9) {
            DotView dot = (DotView) getChildAt(dotIndex);
            // A touch counts as a hit only when it lies strictly within 3*dotRadius of the dot's
            // center on both axes.
            if (touchX < (dot.getCenterX() + (3 * dotRadius)) && touchX > (dot.getCenterX() - (3 * dotRadius)) &&
                    touchY < (dot.getCenterY() + (3 * dotRadius)) && touchY > (dot.getCenterY() - (3 * dotRadius))) {
                lastX = dot.getCenterX();
                lastY = dot.getCenterY();
                drawing = true;
                dot.setSelected(true);
                selectedDots.add(dot.getIndex());
                dotPaint.setColor(getResources().getColor(R.color.dotColor));
                if (listener != null) {
                    listener.onPatternStart();
                }
                return;
            }
        }
        // A down outside any hit box leaves drawing false; handleMove starts the pattern once the
        // finger reaches a dot.
        drawing = false;
    }

    private void handleMove(MotionEvent event) {
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        int a = (lastY / (gridSize / 3)) * 3;
        int b = lastX / (gridSize / 3);
        int dotIndex = a + b;
        if (dotIndex < 9 && dotIndex > -1 && !selectedDots.contains(dotIndex + 1)) {
            DotView dot = (DotView) getChildAt(dotIndex);
            if (lastX < (dot.getCenterX() + (3 * dotRadius)) && lastX > (dot.getCenterX() - (3 * dotRadius)) &&
                    lastY < (dot.getCenterY() + (3 * dotRadius)) && lastY > (dot.getCenterY() - (3 * dotRadius))) {
                if (selectedDots.size() > 0) {
                    DotView lastDot = (DotView) getChildAt(selectedDots.get(selectedDots.size() - 1) - 1);
                    int midX = (lastDot.getCenterX() + dot.getCenterX()) / 2;
                    int midY = (lastDot.getCenterY() + dot.getCenterY()) / 2;
                    // When a dot lies exactly halfway between the last dot and the new one, it is
                    // selected first. With gridSize 300, dots 1 (50,50) and 3 (250,50) give
                    // (150,50), which is dot 2's center, so 1, 2, 3 is recorded. From dot 1 to dot
                    // 6 the midpoint (150,100) is no dot's center, so nothing is added. For
                    // neighbouring dots the midpoint falls in the new dot's own cell and is
                    // skipped by the index check.
                    DotView midDot = (DotView) getChildAt((midX / (gridSize / 3)) + ((midY / (gridSize / 3)) * 3));
                    if (midDot.getIndex() != dot.getIndex() && !selectedDots.contains(midDot.getIndex())) {
                        if (midDot.getCenterX() == midX && midDot.getCenterY() == midY) {
                            midDot.setSelected(true);
                            // Rotates the previous dot by angleBetween minus 90.
                            lastDot.setRotation(angleBetween(midDot, lastDot) - 90);
                            selectedDots.add(midDot.getIndex());
                        }
                    }
                } else {
                    // The gesture began off any dot, so the first dot reached starts it.
                    drawing = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                }
                dot.setSelected(true);
                if (selectedDots.size() > 0) {
                    DotView lastDot = (DotView) getChildAt(selectedDots.get(selectedDots.size() - 1) - 1);
                    lastDot.setRotation(angleBetween(dot, lastDot) - 90);
                }
                selectedDots.add(dot.getIndex());
            }
        }
        // Redraws on every move so the loose end of the path follows the finger.
        invalidate();
    }

    private void handleUp(MotionEvent event) {
        if (drawing) {
            handler.removeCallbacks(clearRunnable);
            handler.postDelayed(clearRunnable, 1000);
            if (selectedDots.size() > 0) {
                if (listener != null) {
                    int password = 0;
                    for (int index : selectedDots) {
                        // Joins the digits in selection order, so 1, 5, 9 becomes 159; at most
                        // nine distinct dots give at most 987654321, which fits in an int.
                        password = password * 10 + index;
                    }
                    listener.onPatternDetected(String.valueOf(password));
                }
            }
            drawing = false;
            Log.i("skTest", "doUp");
            invalidate();
        }
    }

    /**
     * Returns atan2 of dot2 minus dot1 in degrees plus 180, with screen y pointing down: dot2 to
     * the right gives 180, to the left 360, straight above 90 and straight below 270.
     */
    private int angleBetween(DotView dot1, DotView dot2) {
        double deltaY = dot2.getCenterY() - dot1.getCenterY();
        double deltaX = dot2.getCenterX() - dot1.getCenterX();
        if (deltaX == 0) {
            return deltaY < 0 ? 90 : 270;
        } else {
            return (int) (Math.toDegrees(Math.atan2(deltaY, deltaX)) + 180);
        }
    }

    /**
     * Passing true blocks input without scheduling any clear.
     */
    public void setBlockTouch(boolean blockTouch) {
        this.blockTouch = blockTouch;
    }

    public void setPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public interface PatternListener {
        void onPatternDetected(String pattern);

        void onPatternStart();

        void onTouchPressed();

        void onTouchReleased();
    }
}
