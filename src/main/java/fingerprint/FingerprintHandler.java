/*
 * Keeps an EC signing key in the Android key store and runs fingerprint checks against it.
 * ensureKeyExists() loads the store if needed and creates the key only when the alias is missing.
 * getHashKey() turns the public key into the value the server compares. authenticate() needs the
 * store already loaded (initKeyStore or ensureKeyExists), because it reads keyStore directly. It
 * starts a scan with a signature over the private key, and the framework's callbacks forward the
 * outcome to callback. Failures in any step reach onError with the exception's message, and the
 * string methods then return "".
 */
package fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

/**
 * Fingerprint sign-in. An EC key pair named keyName lives in the Android key store and can only
 * sign after a fingerprint match. The server keeps the hash of the public key (getHashKey), and a
 * fingerprint login sends that hash again, read from the key store after the match (getHashKey),
 * for the server to compare with the one it keeps. Results go to the Context when it implements
 * AuthCallback.
 */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    public interface AuthCallback {
        void onSucceeded();

        void onFailed(String message);

        void onHelp(String helpMessage);

        void onError(String errorMessage);

        void onKeyInvalidated();
    }

    private static final String KEY_STORE = "AndroidKeyStore";
    private final Context context;
    private final String keyName;
    /**
     * Null when the context is not an AuthCallback. Then every result and error is dropped.
     */
    private final AuthCallback callback;
    private KeyStore keyStore;
    /**
     * The signal of the latest authenticate(). Before the first call, cancelAuthentication() does
     * nothing.
     */
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(Context context, String keyName) {
        this.context = context;
        this.keyName = keyName;
        this.callback = context instanceof AuthCallback ? (AuthCallback) context : null;
    }

    public boolean isFingerprintAvailable() {
        // FingerprintManager exists only from API 23, so older devices report no fingerprint
        // support.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public void initKeyStore() {
        try {
            keyStore = KeyStore.getInstance(KEY_STORE);
            // The Android key store is loaded with no stream or password.
            keyStore.load(null);
        } catch (Exception e) {
            report(e);
        }
    }

    public void generateKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEY_STORE);
            // User authentication is required, so the private key can sign only after a
            // fingerprint match.
            generator.initialize(new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setUserAuthenticationRequired(true)
                    .build());
            generator.generateKeyPair();
        } catch (Exception e) {
            report(e);
        }
    }

    public void ensureKeyExists() {
        try {
            if (keyStore == null)
                initKeyStore();
            // An existing key is reused, so its hash stays the one the server already holds.
            if (keyStore != null && !keyStore.containsAlias(keyName))
                generateKey();
        } catch (Exception e) {
            report(e);
        }
    }

    private String publicKey() {
        try {
            if (keyStore == null)
                initKeyStore();
            // A missing alias makes getCertificate() return null. The exception is reported and ""
            // is returned.
            byte[] encoded = keyStore.getCertificate(keyName).getPublicKey().getEncoded();
            return Base64.encodeToString(encoded, Base64.NO_WRAP);
        } catch (Exception e) {
            report(e);
            return "";
        }
    }

    public String getHashKey() {
        try {
            String key = publicKey();
            // publicKey() has already reported its failure, so nothing is hashed.
            if (key.isEmpty())
                return "";
            // The digest is taken over the UTF-8 bytes of the Base64 text, not the raw key bytes.
            // The server must hash the same text form.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            report(e);
            return "";
        }
    }

    public void authenticate() {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            // initSign throws KeyPermanentlyInvalidatedException when the key can no longer be
            // used, such as after the enrolled fingerprints change. A null keyStore throws here
            // and goes to report().
            signature.initSign((PrivateKey) keyStore.getKey(keyName, null));
            cancellationSignal = new CancellationSignal();
            // Flags 0 and a null handler: the results arrive on the main looper through this
            // object's overrides.
            context.getSystemService(FingerprintManager.class).authenticate(
                    new FingerprintManager.CryptoObject(signature), cancellationSignal, 0, this, null);
        } catch (KeyPermanentlyInvalidatedException e) {
            if (callback != null)
                callback.onKeyInvalidated();
        } catch (Exception e) {
            report(e);
        }
    }

    public void cancelAuthentication() {
        if (cancellationSignal != null)
            cancellationSignal.cancel();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        if (callback != null)
            callback.onSucceeded();
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that does not match gives an empty message.
        if (callback != null)
            callback.onFailed("");
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        if (callback != null)
            callback.onHelp(String.valueOf(helpString));
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (callback != null)
            callback.onError(String.valueOf(errString));
    }

    /**
     * getMessage() may be null, so onError can receive null.
     */
    private void report(Exception e) {
        if (callback != null)
            callback.onError(e.getMessage());
    }
}
