package app.image;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Every overload casts Glide's result to ImageRequests; AppImageModule makes Glide build its
 * request managers as ImageRequests.
 */
public final class ImageLoader {
	public static ImageRequests with(Activity activity) {
		return (ImageRequests) Glide.with(activity);
	}

	public static ImageRequests with(Context context) {
		return (ImageRequests) Glide.with(context);
	}

	public static ImageRequests with(View view) {
		return (ImageRequests) Glide.with(view);
	}

	public static ImageRequests with(FragmentActivity activity) {
		return (ImageRequests) Glide.with(activity);
	}
}
