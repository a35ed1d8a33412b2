package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Option methods all follow one pattern. If l() already returns an ImageRequestOptions, it is
 * reused; otherwise one is built from k with b(k). The changed options then replace k, and the
 * builder itself is returned.
 */
public class ImageRequestBuilder<TranscodeType> extends s1.k_2<TranscodeType> {
	ImageRequestBuilder(s1.e_2 glide, s1.l_2 requestManager, Class<TranscodeType> cls, Context context) {
		super(glide, requestManager, cls, context);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> b(q2.f_2<TranscodeType> imageLoadListener) {
		return (ImageRequestBuilder) super.b(imageLoadListener);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> c(q2.g_2 baseRequestOptions) {
		return (ImageRequestBuilder) super.c(baseRequestOptions);
	}

	/**
	 * Returns this rather than a copy, so a chain changes this builder in place. Call clone()
	 * first to branch.
	 */
	public ImageRequestBuilder<TranscodeType> centerCrop() {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			// Building from k keeps the options set earlier in the chain, so later calls add on
			// top of them.
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.centerCrop();
		return this;
	}

	public ImageRequestBuilder<TranscodeType> fitCenter() {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.fitCenter();
		return this;
	}

	@Override
	public ImageRequestBuilder<TranscodeType> clone() {
		return (ImageRequestBuilder) super.clone();
	}

	public ImageRequestBuilder<TranscodeType> applyOptions(z1.i_2 imageOptions) {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.m(imageOptions);
		return this;
	}

	public ImageRequestBuilder<TranscodeType> circleCrop() {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.circleCrop();
		return this;
	}

	/**
	 * Passes the id to q(int), while placeholderRes passes it to the options' placeholder method,
	 * which delegates to g0.
	 */
	public ImageRequestBuilder<TranscodeType> placeholder(int placeholderResourceId) {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.q(placeholderResourceId);
		return this;
	}

	public ImageRequestBuilder<TranscodeType> dontTransform() {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.dontTransform();
		return this;
	}

	public ImageRequestBuilder<TranscodeType> format(w1.b_2 decodeFormat) {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.format(decodeFormat);
		return this;
	}

	/**
	 * listener and the load methods delegate straight to the base class and leave k unchanged.
	 */
	public ImageRequestBuilder<TranscodeType> listener(q2.f_2<TranscodeType> imageLoadListener) {
		return (ImageRequestBuilder) super.s(imageLoadListener);
	}

	public ImageRequestBuilder<TranscodeType> load(Uri uri) {
		return (ImageRequestBuilder) super.t(uri);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> u(Integer num) {
		return (ImageRequestBuilder) super.u(num);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> v(Object obj) {
		return (ImageRequestBuilder) super.v(obj);
	}

	@Override
	public ImageRequestBuilder<TranscodeType> w(String str) {
		return (ImageRequestBuilder) super.w(str);
	}

	public ImageRequestBuilder<TranscodeType> dontAnimate(boolean flag) {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.Z(flag);
		return this;
	}

	public ImageRequestBuilder<TranscodeType> placeholderRes(int placeholderResourceId) {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.placeholder(placeholderResourceId);
		return this;
	}

	/**
	 * FeedbackDetailFragment passes 150 for both width and height.
	 */
	public ImageRequestBuilder<TranscodeType> override(int width, int height) {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.h0(width, height);
		return this;
	}

	/**
	 * The resource id is handed to i0. FeedbackDetailFragment passes R.drawable.user here.
	 */
	public ImageRequestBuilder<TranscodeType> error(int errorResourceId) {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.i0(errorResourceId);
		return this;
	}

	public ImageRequestBuilder<TranscodeType> errorDrawable(Drawable drawable) {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.j0(drawable);
		return this;
	}

	public ImageRequestBuilder<TranscodeType> signature(w1.h_2 key) {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.p0(key);
		return this;
	}

	public ImageRequestBuilder<TranscodeType> setOption(boolean flag) {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.s0(flag);
		return this;
	}

	public <T> ImageRequestBuilder<TranscodeType> transformBy(Class<T> cls, w1.m_2<T> transformation) {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.transformBy(cls, transformation);
		return this;
	}

	public ImageRequestBuilder<TranscodeType> transform(w1.m_2<Bitmap> transformation) {
		ImageRequestOptions newRequestOptions;
		if (l() instanceof ImageRequestOptions) {
			newRequestOptions = (ImageRequestOptions) l();
		} else {
			newRequestOptions = new ImageRequestOptions().b(k);
		}

		k = newRequestOptions.w0(transformation);
		return this;
	}
}
