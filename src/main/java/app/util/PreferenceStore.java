package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the shared preferences file "MyPrefs". Values are strings unless a
 * caller asks for a boolean. The context of the last store opened is kept, so classes without a
 * context (SoapClient) can read settings too.
 */
public class PreferenceStore {
    private static Context appContext;
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        if (context != null)
            appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    public PreferenceStore() {
        this(null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getValue(String key, String defValue) {
        return getString(key, defValue);
    }

    public void setValue(String key, String value) {
        putString(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * Drops every setting but the server's addresses and reply format, which belong to the
     * installation rather than to the user who logs out.
     */
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (String key : new String[] {"ServiceUrl", "NotiServiceUrl", "FileServiceUrl", "parsingVersion"})
            if (prefs.contains(key))
                editor.putString(key, prefs.getString(key, ""));
        editor.apply();
    }
}
