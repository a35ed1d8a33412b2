/*
 * Process-wide singleton that reads cached Google sign-in accounts from the
 * "com.google.android.gms.signin" preferences. getDefaultAccount first reads the stored account id
 * under "defaultGoogleSignInAccount". It then reads the JSON stored under
 * "googleSignInAccount:<id>" and parses it into an account. A static lock guards creation of the
 * instance, and a per-instance lock guards each preference read.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInCache {
  private static final Lock instanceLock = new ReentrantLock();

  private static SignInCache instance;
  private final Lock lock = new ReentrantLock();
  private final SharedPreferences preferences;

  private SignInCache(Context context) {
    // Mode 0 is Context.MODE_PRIVATE.
    preferences = context.getSharedPreferences("com.google.android.gms.signin", 0);
  }

  @RecentlyNonNull
  public static SignInCache getInstance(@RecentlyNonNull Context context) {
    Preconditions.checkNotNull(context);
    Lock lock = instanceLock;
    lock.lock();
    SignInCache cache;
    try {
      if (instance == null) {
        // The application context is stored, so the singleton does not hold on to whichever caller
        // context came first.
        instance = new SignInCache(context.getApplicationContext());
      }
      cache = instance;
    } catch (Throwable e) {
      instanceLock.unlock();
      throw e;
    }
    lock.unlock();
    return cache;
  }

  private final GoogleSignInAccount readAccount(String key) {
    // A missing or empty id, or a stored value that fails to parse, yields null.
    if (TextUtils.isEmpty(key)) return null;
    String value = getString(buildKey("googleSignInAccount", key));
    if (value != null) {
      try {
        return GoogleSignInAccount.E(value);
      } catch (JSONException e) { }
    }
    return null;
  }

  private static String buildKey(String prefix, String key) {
    // For example, prefix "googleSignInAccount" and key "abc" give "googleSignInAccount:abc"; the
    // builder is presized to that length.
    int length = String.valueOf(prefix).length() + 1;
    String value = String.valueOf(key);
    return new StringBuilder(length + value.length())
        .append(prefix)
        .append(":")
        .append(value)
        .toString();
  }

  private final String getString(String s) {
    lock.lock();
    try {
String value = preferences.getString(s, null);
      return value;
    } finally { lock.unlock(); }
  }

  @RecentlyNullable
  public GoogleSignInAccount getDefaultAccount() {
    return readAccount(getString("defaultGoogleSignInAccount"));
  }
}
