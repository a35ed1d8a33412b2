/*
 * Checks two MyPrefs settings read by AppUtils. colorSet picks the theme colour resolved through
 * theme_color, and an unmapped value gives green. textSize Small lowers the configured density and
 * raises the font scale.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.lanleto.everwork.R;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void colourSetPicksItsThemeAndUnknownFallsBackToGreen() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so applyColorTheme reads the new value.
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putInt("colorSet", 5).commit();
        AppUtils.applyColorTheme(context);
        assertEquals(Color.parseColor("#1E5BC6"), AppUtils.resolveThemeAttr(context, R.attr.theme_color));
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putInt("colorSet", 9).commit();
        AppUtils.applyColorTheme(context);
        assertEquals(Color.parseColor("#2E9E4F"), AppUtils.resolveThemeAttr(context, R.attr.theme_color));
    }

    @Test
    public void smallTextScalesDensityAndFont() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("textSize", "Small").commit();
        AppUtils.density = 160;
        AppUtils.applyTextScale(context);
        assertEquals(112, context.getResources().getConfiguration().densityDpi);
        // With density 160, Small gives densityDpi 112, which is 0.7 of 160. fontScale becomes
        // 0.65 × 160 / 112, about 0.929.
        assertEquals(0.65f * 160 / 112, context.getResources().getConfiguration().fontScale, 0.001f);
    }
}
