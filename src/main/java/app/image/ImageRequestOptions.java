/*
 * Glide's RequestOptions made final, with each option method overridden as final and returning
 * ImageRequestOptions so chained calls keep this type. Every method calls the superclass method
 * and casts the result. The casts hold because Glide returns either this object or a clone of it,
 * and a clone keeps the runtime class. An instance can be passed to ImageRequestBuilder.apply.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestOptions extends RequestOptions {
	@Override
	public final ImageRequestOptions autoClone() {
		// After autoClone, each later change works on a copy, so an options object shared between
		// requests keeps its values.
		return (ImageRequestOptions) super.autoClone();
	}

	/**
	 * transformBy is Glide's transform(Class, Transformation); the others keep Glide's names.
	 */
	public final ImageRequestOptions centerCrop() {
		return (ImageRequestOptions) super.centerCrop();
	}

	public final ImageRequestOptions fitCenter() {
		return (ImageRequestOptions) super.fitCenter();
	}

	@Override
	public final ImageRequestOptions clone() {
		return (ImageRequestOptions) super.clone();
	}

	@Override
	public final ImageRequestOptions decode(Class<?> cls) {
		// Sets the resource class that Glide decodes into.
		return (ImageRequestOptions) super.decode(cls);
	}

	@Override
	public final ImageRequestOptions diskCacheStrategy(DiskCacheStrategy imageOptions) {
		return (ImageRequestOptions) super.diskCacheStrategy(imageOptions);
	}

	public final ImageRequestOptions circleCrop() {
		return (ImageRequestOptions) super.circleCrop();
	}

	@Override
	public final ImageRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
		return (ImageRequestOptions) super.downsample(downsampleStrategy);
	}

	@Override
	public final ImageRequestOptions error(int value) {
		return (ImageRequestOptions) super.error(value);
	}

	public final ImageRequestOptions dontTransform() {
		return (ImageRequestOptions) super.dontTransform();
	}

	public final ImageRequestOptions format(DecodeFormat decodeFormat) {
		return (ImageRequestOptions) super.format(decodeFormat);
	}

	@Override
	public final ImageRequestOptions lock() {
		// Locks the options, and Glide throws if a locked instance is changed afterwards; clone
		// gives a copy that can still be changed.
		return (ImageRequestOptions) super.lock();
	}

	@Override
	public final ImageRequestOptions onlyRetrieveFromCache(boolean flag) {
		// With true, a load fails instead of fetching the image when it is not already cached.
		return (ImageRequestOptions) super.onlyRetrieveFromCache(flag);
	}

	@Override
	public final ImageRequestOptions optionalCenterCrop() {
		// The optional variants apply their transformation to the resource types Glide knows and
		// skip unknown types instead of failing.
		return (ImageRequestOptions) super.optionalCenterCrop();
	}

	@Override
	public final ImageRequestOptions optionalCenterInside() {
		return (ImageRequestOptions) super.optionalCenterInside();
	}

	@Override
	public final ImageRequestOptions optionalFitCenter() {
		return (ImageRequestOptions) super.optionalFitCenter();
	}

	@Override
	public final ImageRequestOptions placeholder(int value) {
		return (ImageRequestOptions) super.placeholder(value);
	}

	@Override
	public final ImageRequestOptions placeholder(Drawable drawable) {
		return (ImageRequestOptions) super.placeholder(drawable);
	}

	@Override
	public final ImageRequestOptions priority(Priority priority) {
		return (ImageRequestOptions) super.priority(priority);
	}

	@Override
	public final <T> ImageRequestOptions set(Option<T> option, T value) {
		// Sets one Glide Option; the value's type must match the option's type parameter.
		return (ImageRequestOptions) super.set(option, value);
	}

	@Override
	public final ImageRequestOptions signature(Key key) {
		return (ImageRequestOptions) super.signature(key);
	}

	@Override
	public final ImageRequestOptions sizeMultiplier(float value) {
		// Scales the loaded size by a value between 0 and 1, so 0.5 loads at half the target size.
		return (ImageRequestOptions) super.sizeMultiplier(value);
	}

	@Override
	public final ImageRequestOptions skipMemoryCache(boolean flag) {
		return (ImageRequestOptions) super.skipMemoryCache(flag);
	}

	public final <T> ImageRequestOptions transformBy(Class<T> cls, Transformation<T> transformation) {
		return (ImageRequestOptions) super.transform(cls, transformation);
	}

	@Override
	public final ImageRequestOptions transform(Transformation<Bitmap> transformation) {
		return (ImageRequestOptions) super.transform(transformation);
	}

	@Override
	public final ImageRequestOptions useAnimationPool(boolean flag) {
		return (ImageRequestOptions) super.useAnimationPool(flag);
	}

	@Override
	public final ImageRequestOptions apply(BaseRequestOptions<?> baseRequestOptions) {
		// Merges another options object into this one and keeps this type.
		return (ImageRequestOptions) super.apply(baseRequestOptions);
	}

	@Override
	public final ImageRequestOptions override(int size) {
		// override(size) asks for a square of size by size pixels, while override(width, height)
		// sets each side on its own.
		return (ImageRequestOptions) super.override(size);
	}

	@Override
	public final ImageRequestOptions override(int width, int height) {
		return (ImageRequestOptions) super.override(width, height);
	}
}
