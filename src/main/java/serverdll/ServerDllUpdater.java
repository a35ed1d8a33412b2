package serverdll;

import android.content.Context;

import app.util.PreferenceStore;

/**
 * Keeps the preference "ServerDllVersion", the server version that gates the pattern (1+),
 * fingerprint (2+) and password-change (1+) features. update() runs after a sign-in and keeps the
 * recorded version ("0" when none has been recorded: the sign-in reply names no version);
 * delete() drops it on logout.
 */
public class ServerDllUpdater {

    private final PreferenceStore prefs;

    public ServerDllUpdater(Context context) {
        prefs = new PreferenceStore(context);
    }

    public void update() {
        prefs.putString("ServerDllVersion", prefs.getString("ServerDllVersion", "0"));
    }

    public void delete() {
        prefs.remove("ServerDllVersion");
    }
}
