package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ImageRequests extends s1.l_2 {
    public ImageRequests(s1.e_2 glide, n2.h_2 lifecycle, n2.m_2 requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> c( Class<ResourceType> resourceClass) {
        // Builds this class's own builder type, passing the inherited fields f and g along with
        // this instance and the requested class.
        return new ImageRequestBuilder<>(this.f, this, resourceClass, this.g);
    }

    @Override
    public ImageRequestBuilder<Bitmap> g() {
        // Each cast throws ClassCastException if the superclass call returns a different builder
        // type.
        return (ImageRequestBuilder<Bitmap>) super.g();
    }

    @Override
    public ImageRequestBuilder<Drawable> l() {
        return (ImageRequestBuilder<Drawable>) super.l();
    }

    public ImageRequestBuilder<l2.c_2> asGif() {
        return (ImageRequestBuilder<l2.c_2>) super.o();
    }

    @Override
    public ImageRequestBuilder<Drawable> s( Integer resourceId) {
        return (ImageRequestBuilder<Drawable>) super.s(resourceId);
    }

    public ImageRequestBuilder<Drawable> loadAny( Object model) {
        return (ImageRequestBuilder<Drawable>) super.t(model);
    }

    @Override
    public ImageRequestBuilder<Drawable> u( String string) {
        return (ImageRequestBuilder<Drawable>) super.u(string);
    }

    @Override
    protected void x(q2.g_2 options) {
        // Options that are not already ImageRequestOptions are first passed to b on a fresh
        // ImageRequestOptions.
        super.x(!(options instanceof ImageRequestOptions) ? new ImageRequestOptions().b(options) : options);
    }
}
