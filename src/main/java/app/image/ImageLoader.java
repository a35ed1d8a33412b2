package app.image;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Every overload casts the shared entry point's result to ImageRequests, so that call must return
 * one.
 */
public final class ImageLoader {
	public static ImageRequests with(Activity activity) {
		return (ImageRequests) s1.e_2.t(activity);
	}

	public static ImageRequests with(Context context) {
		return (ImageRequests) s1.e_2.u(context);
	}

	public static ImageRequests with(View view) {
		return (ImageRequests) s1.e_2.v(view);
	}

	public static ImageRequests with(androidx.fragment.app.h_2 activity) {
		return (ImageRequests) s1.e_2.w(activity);
	}
}
