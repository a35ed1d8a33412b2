/*
 * Identifies the current session to Firebase Analytics by clearing any earlier user id, setting a
 * new one from SessionInfo.dsnBis followed by SessionInfo.userSeq, and storing dsnBis as the
 * Company user property.
 */
package app.common;

import android.content.Context;

import app.config.SessionInfo;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    public static void setupAnalytics(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setUserId(null);
        mFirebaseAnalytics.setUserId(SessionInfo.dsnBis + String.valueOf(SessionInfo.userSeq));
        mFirebaseAnalytics.setUserProperty("Company", String.valueOf(SessionInfo.dsnBis));
    }

}
