/*
 * An image view that paints a filled circle in the theme color and draws its image on top, with
 * loadGif fetching an animated loading image into it. setSelectedColor switches the circle to
 * another color resource, and clearImage removes the image but keeps the circle.
 */
package kr.co.lanleto.companity.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.common.AppUtils;

import kr.co.lanleto.everwork.R;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.image.ImageLoader;

public class LoadingViewGif extends AppCompatImageView {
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
        ImageLoader.with(getContext()).asGif().format(DecodeFormat.PREFER_ARGB_8888).load(R.drawable.loading_anim).diskCacheStrategy(DiskCacheStrategy.ALL).override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(this);
    }

    protected void onDraw(Canvas canvas) {
        // filled circle behind the image
        float width = getWidth() / 2.0f;
        // The width serves as both center coordinates and the radius, so a 48 px wide view gets a
        // circle centered at (24, 24) with radius 24, which touches every side only if the view is
        // square.
        canvas.drawCircle(width, width, width, this.paint);
        super.onDraw(canvas);
    }

    public void setSelectedColor() {
        this.paint.setColor(ContextCompat.getColor(getContext(), R.color.company_selected));
        invalidate();
    }
}
