package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The overrides only narrow the return type to ImageRequestOptions, so chained calls keep this
 * type. Each one delegates unchanged to the base class.
 */
public final class ImageRequestOptions extends q2.g_2 {
	@Override
	public final ImageRequestOptions c() {
		return (ImageRequestOptions) super.c();
	}

	/**
	 * centerCrop, fitCenter, circleCrop, dontTransform, format, placeholder and transformBy give
	 * base methods readable names. The remaining methods keep the base names.
	 */
	public final ImageRequestOptions centerCrop() {
		return (ImageRequestOptions) super.d();
	}

	public final ImageRequestOptions fitCenter() {
		return (ImageRequestOptions) super.f();
	}

	@Override
	public final ImageRequestOptions clone() {
		return (ImageRequestOptions) super.clone();
	}

	@Override
	public final ImageRequestOptions k(Class<?> cls) {
		return (ImageRequestOptions) super.k(cls);
	}

	@Override
	public final ImageRequestOptions m(z1.i_2 imageOptions) {
		return (ImageRequestOptions) super.m(imageOptions);
	}

	public final ImageRequestOptions circleCrop() {
		return (ImageRequestOptions) super.o();
	}

	@Override
	public final ImageRequestOptions p(h2.k_2 downsampleStrategy) {
		return (ImageRequestOptions) super.p(downsampleStrategy);
	}

	@Override
	public final ImageRequestOptions q(int value) {
		return (ImageRequestOptions) super.q(value);
	}

	public final ImageRequestOptions dontTransform() {
		return (ImageRequestOptions) super.r();
	}

	public final ImageRequestOptions format(w1.b_2 decodeFormat) {
		return (ImageRequestOptions) super.s(decodeFormat);
	}

	@Override
	public final ImageRequestOptions X() {
		return (ImageRequestOptions) super.X();
	}

	@Override
	public final ImageRequestOptions Z(boolean flag) {
		return (ImageRequestOptions) super.Z(flag);
	}

	@Override
	public final ImageRequestOptions b0() {
		return (ImageRequestOptions) super.b0();
	}

	@Override
	public final ImageRequestOptions c0() {
		return (ImageRequestOptions) super.c0();
	}

	@Override
	public final ImageRequestOptions d0() {
		return (ImageRequestOptions) super.d0();
	}

	@Override
	public final ImageRequestOptions i0(int value) {
		return (ImageRequestOptions) super.i0(value);
	}

	@Override
	public final ImageRequestOptions j0(Drawable drawable) {
		return (ImageRequestOptions) super.j0(drawable);
	}

	@Override
	public final ImageRequestOptions k0(s1.i_2 priority) {
		return (ImageRequestOptions) super.k0(priority);
	}

	@Override
	public final <T> ImageRequestOptions o0(w1.i_2<T> option, T value) {
		return (ImageRequestOptions) super.o0(option, value);
	}

	@Override
	public final ImageRequestOptions p0(w1.h_2 key) {
		return (ImageRequestOptions) super.p0(key);
	}

	@Override
	public final ImageRequestOptions r0(float value) {
		return (ImageRequestOptions) super.r0(value);
	}

	@Override
	public final ImageRequestOptions s0(boolean flag) {
		return (ImageRequestOptions) super.s0(flag);
	}

	public final <T> ImageRequestOptions transformBy(Class<T> cls, w1.m_2<T> transformation) {
		return (ImageRequestOptions) super.u0(cls, transformation);
	}

	@Override
	public final ImageRequestOptions w0(w1.m_2<Bitmap> transformation) {
		return (ImageRequestOptions) super.w0(transformation);
	}

	@Override
	public final ImageRequestOptions y0(boolean flag) {
		return (ImageRequestOptions) super.y0(flag);
	}

	@Override
	public final ImageRequestOptions b(q2.g_2 baseRequestOptions) {
		return (ImageRequestOptions) super.b(baseRequestOptions);
	}

	/**
	 * Delegates to g0, not to q(int). ImageRequestBuilder reaches both: g0 through placeholderRes
	 * and q(int) through placeholder.
	 */
	public final ImageRequestOptions placeholder(int placeholderResourceId) {
		return (ImageRequestOptions) super.g0(placeholderResourceId);
	}

	@Override
	public final ImageRequestOptions h0(int width, int height) {
		return (ImageRequestOptions) super.h0(width, height);
	}
}
