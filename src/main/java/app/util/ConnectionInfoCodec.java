package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The connInfo parameter of every server call: the session's DSN, UTF-8, Base64 without line
 * breaks. The server decodes it the same way.
 */
public class ConnectionInfoCodec {

    public static String encode(String dsn) {
        return Base64.encodeToString(dsn.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
