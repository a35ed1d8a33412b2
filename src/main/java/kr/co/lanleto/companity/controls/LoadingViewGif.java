package kr.co.lanleto.companity.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.o_2;
import androidx.core.content.ContextCompat;

import app.common.AppUtils;

import kr.co.lanleto.everwork.R;

import w1.b_2;

import z1.i_2;

import app.image.h_2;

public class LoadingViewGif extends o_2 {
    private Paint paint;

    public LoadingViewGif(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(AppUtils.resolveThemeAttr(getContext(), R.attr.theme_color));
    }

    public void clearImage() {
        setImageDrawable(null);
    }

    public void loadGif() {
        h_2.b(getContext()).E().K(b_2.PREFER_ARGB_8888).u(R.drawable.loading_anim).G(i_2.a).T(Integer.MIN_VALUE, Integer.MIN_VALUE).q(this);
    }

    protected void onDraw(Canvas canvas) {
        // filled circle behind the image
        float width = getWidth() / 2.0f;
        // Both the center and the radius come from the width, so the view should be square. In a
        // taller view the circle sits at the top, and in a wider one it runs off the bottom.
        canvas.drawCircle(width, width, width, this.paint);
        // Drawing the circle before super puts the image on top of it.
        super.onDraw(canvas);
    }

    public void setSelectedColor() {
        // This replaces the theme color for good, and nothing here restores it.
        this.paint.setColor(ContextCompat.getColor(getContext(), R.color.company_selected));
        invalidate();
    }
}
