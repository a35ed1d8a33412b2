package tracking;

import android.app.Activity;
import android.os.SystemClock;

import flags.AppFlags;

/**
 * Tracks how long the app stays in the background. When it comes back after lockTimeoutMillis
 * or more (the limit the sign-in reports), the resumed screen is asked to sign in again through
 * AppFlags.autoLoginPending. A lockTimeoutMillis of 0 never asks.
 */
public class ActivityTracker {
    public static long lockTimeoutMillis;
    private static long pausedAt;

    public static void onActivityPaused(Activity activity) {
        pausedAt = SystemClock.elapsedRealtime();
    }

    public static void onActivityResumed(Activity activity) {
        if (lockTimeoutMillis > 0 && pausedAt > 0 && SystemClock.elapsedRealtime() - pausedAt >= lockTimeoutMillis)
            AppFlags.autoLoginPending = true;
        pausedAt = 0;
    }
}
