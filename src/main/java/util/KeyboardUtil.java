package util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keyboard, dimension and URL helpers shared by the screens.
 */
public class KeyboardUtil {

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, View view) {
        if (activity == null || view == null) return;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Touching any view in the container other than a text field hides the keyboard.
     */
    public static void setupKeyboardHiding(final Activity activity, View view) {
        if (view == null) return;
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(activity);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) setupKeyboardHiding(activity, group.getChildAt(i));
        }
    }

    /**
     * Hides the keyboard and takes the focus from a field in the view, as a screen closes.
     */
    public static void clearKeyboardHiding(Activity activity, View view) {
        hideKeyboard(activity);
        View focus = view == null ? null : view.findFocus();
        if (focus != null) focus.clearFocus();
    }

    public static int getDimenPixels(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The file service's download address of a stored image: the company's file folder
     * (SessionInfo.fileServerDir, where uploads go), subDir (server-path text with doubled
     * backslashes, e.g. "\\Companity\\") and path, URL-encoded.
     */
    public static String getImageUrl(String serviceUrl, String path, String subDir) {
        return serviceUrl + "downloadImage?filePath=" + Uri.encode(app.config.SessionInfo.fileServerDir + subDir.replace("\\\\", "\\") + path);
    }

    /**
     * A static map image centred on the point with a labelled marker; width or height 0 takes
     * 600x300.
     */
    public static String getStaticMapUrl(double latitude, double longitude, String key, String label, int width, int height) {
        String point = latitude + "," + longitude;
        return "https://maps.googleapis.com/maps/api/staticmap?center=" + point + "&zoom=16&size="
                + (width > 0 ? width : 600) + "x" + (height > 0 ? height : 300)
                + "&markers=" + Uri.encode("label:" + (label == null || label.isEmpty() ? "" : label.substring(0, 1)) + "|" + point)
                + "&key=" + Uri.encode(key);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
