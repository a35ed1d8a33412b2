/*
 * Builds a context themed by the materialThemeOverlay resolved from a view's attributes and
 * default style. It then layers any android:theme or app:theme set on the view on top of that
 * overlay. The input context is reused when no overlay is found or when it already wraps that
 * overlay.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeUtils {
    private static final int[] themeAttrs;
    private static final int[] styleAttrs;

    static {
        // Index 0 is the platform theme attribute and index 1 is the material one;
        // getThemeResourceId prefers index 0.
        themeAttrs = new int[]{android.R.attr.theme,
                R.attr.theme};
        styleAttrs = new int[]{R.attr.materialThemeOverlay};
    }

    private static int getThemeResourceId(Context context, AttributeSet attrs) {
        TypedArray trea = context.obtainStyledAttributes(attrs, themeAttrs);
        final int ind1 = trea.getResourceId(0, 0);
        final int ind2 = trea.getResourceId(1, 0);
        trea.recycle();

        // Returns 0 if neither attribute is set. For example, platform theme 0 and material theme
        // X gives X.
        return ind1 == 0 ? ind2 : ind1;
    }

    private static int getStyleResourceId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The overlay is looked up in the view's attributes, then defStyleAttr, then defStyleRes.
        TypedArray ta = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        final int result = ta.getResourceId(0, 0);
        ta.recycle();
        return result;
    }

    public static Context createThemedContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        //Resolve the overlay style resource id from the style attributes
        int idStyle = getStyleResourceId(context, attrs, defStyleAttr, defStyleRes);

        //See if the context is already wrapped with this style
        boolean bMatchingTheme = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == idStyle;

        //Wrap existing context in a new ContextThemeWrapper
        if (idStyle != 0 && !bMatchingTheme) {
            // A new wrapper is made only for a non-zero overlay that is not already the theme of
            // an appcompat ContextThemeWrapper, which avoids wrapping the same overlay twice.
            ContextThemeWrapper result =
                    new ContextThemeWrapper(context, idStyle);
            int attInner = getThemeResourceId(context, attrs);
            if (attInner != 0) {
                // With force set to true, the view's own theme attributes override values from the
                // overlay.
                result.getTheme().applyStyle(attInner, true);
            }
            return result;
        } else {
            return context;
        }
    }
}
