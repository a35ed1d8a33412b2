/*
 * Static helpers for ripple drawing. One makes sure a ColorStateList is never null and warns about
 * a transparent default color; the other tells whether a view state set is both enabled and
 * active.
 */
package ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

public class RippleUtils
{
    /**
     * True on API level 21 and above.
     */
    public static final boolean isAtLeastLollipop = (Build.VERSION.SDK_INT >= 21);

    /**
     * State set used to look up the enabled-and-pressed color from a ColorStateList.
     */
    private static final int[] enabledPressedStates = new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed };

    static final String TAG = RippleUtils.class.getSimpleName();

    /**
     * The private constructor means the class is used only through its static members.
     */
    private RippleUtils()
    {
    }

    /**
     * A non-null list is returned as is. A null list gives a single-color transparent list, and
     * the warning is logged only on API levels 22 through 27.
     */
    public static ColorStateList ensureDefaultColor(ColorStateList colors)
    {
        if (colors != null) {

            // Warn when the default color is transparent but the enabled+pressed color is not
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) &&
                    (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) && (Color.alpha(colors.getDefaultColor()) == 0) &&
                    (Color.alpha(colors.getColorForState(enabledPressedStates, 0)) != 0)) {
                Log.w(TAG, "Use a non-transparent color for the default color as it will be " +
                                "used to finish ripple animations.");
            }

            return colors;
        } else {
            // No colors given: fall back to a transparent default
            return ColorStateList.valueOf(Color.TRANSPARENT);
        }
    }

    /**
     * For example, {enabled, pressed} gives true, while {pressed} alone or an empty array gives
     * false. Focused, pressed and hovered each count as active.
     */
    public static boolean hasEnabledAndActiveState(int[] stateSet)
    {
        boolean hasEnabled = false;
        boolean hasActive = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                hasEnabled = true;
            } else if ((state == android.R.attr.state_focused) || (state == android.R.attr.state_pressed)
                    || (state == android.R.attr.state_hovered)) {
                hasActive = true;
            }
        }
        return hasEnabled && hasActive;
    }
}
