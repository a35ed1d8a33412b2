/*
 * Glide's RequestBuilder subclass whose option and load methods are declared again to return
 * ImageRequestBuilder, so a chain started with ImageLoader.with(...).load(...) keeps this type
 * through error, override and the rest. Each method calls the superclass version and casts the
 * result back. Only dontAnimate(boolean) adds logic: it may skip the call. placeholderRes,
 * errorDrawable and transformBy give Glide's overloads their own names.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Glide's RequestBuilder with its option methods narrowed to this type.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
	/**
	 * Package-private, so only code in app.image can create builders; the arguments go straight to
	 * Glide's constructor.
	 */
	ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> cls, Context context) {
		super(glide, requestManager, cls, context);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> imageLoadListener) {
		// Adds a listener alongside any already set, whereas listener below replaces the earlier
		// ones.
		return (ImageRequestBuilder) super.addListener(imageLoadListener);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> baseRequestOptions) {
		return (ImageRequestBuilder) super.apply(baseRequestOptions);
	}

	public ImageRequestBuilder<TranscodeType> centerCrop() {
		return (ImageRequestBuilder<TranscodeType>) super.centerCrop();
	}

	public ImageRequestBuilder<TranscodeType> fitCenter() {
		return (ImageRequestBuilder<TranscodeType>) super.fitCenter();
	}

	@Override
	public ImageRequestBuilder<TranscodeType> clone() {
		// Glide's clone copies the builder, and the cast holds because the copy has the same
		// runtime class.
		return (ImageRequestBuilder) super.clone();
	}

	public ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy imageOptions) {
		return (ImageRequestBuilder<TranscodeType>) super.diskCacheStrategy(imageOptions);
	}

	public ImageRequestBuilder<TranscodeType> circleCrop() {
		return (ImageRequestBuilder<TranscodeType>) super.circleCrop();
	}

	public ImageRequestBuilder<TranscodeType> placeholder(int placeholderResourceId) {
		return (ImageRequestBuilder<TranscodeType>) super.placeholder(placeholderResourceId);
	}

	public ImageRequestBuilder<TranscodeType> dontTransform() {
		return (ImageRequestBuilder<TranscodeType>) super.dontTransform();
	}

	public ImageRequestBuilder<TranscodeType> format(DecodeFormat decodeFormat) {
		return (ImageRequestBuilder<TranscodeType>) super.format(decodeFormat);
	}

	public ImageRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> imageLoadListener) {
		return (ImageRequestBuilder) super.listener(imageLoadListener);
	}

	public ImageRequestBuilder<TranscodeType> load(Uri uri) {
		return (ImageRequestBuilder) super.load(uri);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> load(Integer num) {
		return (ImageRequestBuilder) super.load(num);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> load(Object obj) {
		return (ImageRequestBuilder) super.load(obj);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> load(String str) {
		return (ImageRequestBuilder) super.load(str);
	}

	public ImageRequestBuilder<TranscodeType> dontAnimate(boolean flag) {
		// With false the builder is returned unchanged, so callers can pass a flag instead of
		// branching; with true, Glide's dontAnimate turns off transition animations.
		return flag ? (ImageRequestBuilder<TranscodeType>) super.dontAnimate() : this;
	}

	public ImageRequestBuilder<TranscodeType> placeholderRes(int placeholderResourceId) {
		// Makes the same call as placeholder(int) under another name.
		return (ImageRequestBuilder<TranscodeType>) super.placeholder(placeholderResourceId);
	}

	public ImageRequestBuilder<TranscodeType> override(int width, int height) {
		// Sets the decoded size in pixels instead of using the target view's size;
		// FeedbackDetailFragment asks for 150 by 150.
		return (ImageRequestBuilder<TranscodeType>) super.override(width, height);
	}

	/**
	 * FeedbackDetailFragment passes R.drawable.user here.
	 */
	public ImageRequestBuilder<TranscodeType> error(int errorResourceId) {
		return (ImageRequestBuilder<TranscodeType>) super.error(errorResourceId);
	}

	public ImageRequestBuilder<TranscodeType> errorDrawable(Drawable drawable) {
		// Named apart from error(int) so the Drawable fallback has a method of its own.
		return (ImageRequestBuilder<TranscodeType>) super.error(drawable);
	}

	public ImageRequestBuilder<TranscodeType> signature(Key key) {
		return (ImageRequestBuilder<TranscodeType>) super.signature(key);
	}

	public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
		// Passing true keeps the loaded result out of Glide's memory cache.
		return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
	}

	public <T> ImageRequestBuilder<TranscodeType> transformBy(Class<T> cls, Transformation<T> transformation) {
		// Maps to Glide's transform(Class, Transformation), which applies the transformation to
		// resources of that class.
		return (ImageRequestBuilder<TranscodeType>) super.transform(cls, transformation);
	}

	public ImageRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
		return (ImageRequestBuilder<TranscodeType>) super.transform(transformation);
	}
}
