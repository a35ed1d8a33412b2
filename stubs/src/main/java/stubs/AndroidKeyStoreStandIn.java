/*
 * Stand-in for the device's Android key store (stubs/), which Robolectric does not have: a security
 * provider named "AndroidKeyStore" whose KeyPairGenerator makes an EC key pair under the alias a
 * KeyGenParameterSpec names, and whose KeyStore gives that pair's private key and a certificate
 * holding its public key, and whose Signature signs with such a key (Bouncy Castle's EC, as the
 * JDK's SunEC finds no curves under Robolectric). Keys live as long as the process, as on a device until the app is removed.
 * Only what fingerprint.FingerprintHandler calls; the device's user-authentication rule is not kept.
 */
package stubs;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AndroidKeyStoreStandIn extends Provider {
    private static final Map<String, KeyPair> keys = new HashMap<>();

    public AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "Stand-in for the device's key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.EC", Generator.class.getName());
        put("Signature.SHA256withECDSA", "org.bouncycastle.jcajce.provider.asymmetric.ec.SignatureSpi$ecDSA256");
    }

    /** Puts the stand-in in place of any earlier one (each test has its own class loader). */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    public static class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec))
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is needed");
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
                generator.initialize(spec.getAlgorithmParameterSpec());
                KeyPair pair = generator.generateKeyPair();
                synchronized (keys) {
                    keys.put(spec.getKeystoreAlias(), pair);
                }
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Store extends KeyStoreSpi {
        private static KeyPair pair(String alias) {
            synchronized (keys) {
                return keys.get(alias);
            }
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return pair(alias) == null ? null : pair(alias).getPrivate();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            final KeyPair pair = pair(alias);
            // Android's key store returns a real X.509 certificate; here getEncoded gives only the
            // public key's encoding, and verify accepts any key.
            return pair == null ? null : new Certificate("X.509") {
                public byte[] getEncoded() {
                    return pair.getPublic().getEncoded();
                }

                public void verify(PublicKey key) {
                }

                public void verify(PublicKey key, String sigProvider) {
                }

                public String toString() {
                    return "certificate of " + alias;
                }

                public PublicKey getPublicKey() {
                    return pair.getPublic();
                }
            };
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return pair(alias) == null ? null : new Certificate[] {engineGetCertificate(alias)};
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Android gives the entry's creation date; this stub always answers null.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Android can import a key entry; here each set call throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (keys) {
                keys.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (keys) {
                return Collections.enumeration(new HashMap<>(keys).keySet());
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return pair(alias) != null;
        }

        @Override
        public int engineSize() {
            synchronized (keys) {
                return keys.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return pair(alias) != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Android throws when asked to store to a stream; this stub does nothing.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * Android rejects a non-null stream on load; here any stream is ignored.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
