/*
 * A TextView that reports after every layout pass whether its text is cut off at maxLines. It also
 * makes ClickableSpans in text given through setSpannable respond to touches by hit-testing the
 * layout itself. Only the first ViewMoreVisibilityListener set is kept.
 */
package kr.co.lanleto.companity;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class YlwEllipsizedTextView extends AppCompatTextView implements View.OnTouchListener {

    private Spannable spannable;
    private ViewMoreVisibilityListener viewMoreListener;

    public YlwEllipsizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    /**
     * Runs on every layout pass. For example, with maxLines 3, four laid-out lines give true,
     * three lines with an ellipsized last line give true, and two lines give false.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        boolean showViewMore = false;
        Layout layout = getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            showViewMore = lineCount >= getMaxLines()
                    && (lineCount > getMaxLines() || layout.getEllipsisCount(lineCount - 1) > 0);
        }

        if (viewMoreListener != null)
            viewMoreListener.onEllipsized(showViewMore);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (v instanceof TextView && spannable != null) {
            TextView widget = (TextView) v;

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Turns the touch point from view coordinates into layout coordinates by removing
                // padding and adding the scroll offset.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);

                // DOWN highlights the span by selecting its range, and UP clicks it; returning
                // true consumes the event. A touch outside any span clears the selection and
                // returns false, and MOVE events are ignored.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP)
                        link[0].onClick(widget);
                    else if (action == MotionEvent.ACTION_DOWN)
                        Selection.setSelection(spannable,
                                spannable.getSpanStart(link[0]), spannable.getSpanEnd(link[0]));

                    return true;
                } else
                    Selection.removeSelection(spannable);

            }
        }
        return false;
    }

    public void setSpannable(Spannable spannable) {
        this.spannable = spannable;
        setText(spannable);
    }

    public void setViewMoreVisibilityInterface(ViewMoreVisibilityListener viewMoreListener) {
        // Later calls are ignored once a listener is set.
        if (this.viewMoreListener == null)
            this.viewMoreListener = viewMoreListener;
    }

    public interface ViewMoreVisibilityListener {
        void onEllipsized(boolean showViewMore);
    }
}
