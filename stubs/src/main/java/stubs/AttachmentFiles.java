/*
 * Stand-in for the company server (stubs/): board attachment files as the server keeps them, in the
 * form the app's app.common.DecryptFileTask reads (AES/ECB/PKCS5Padding; the key is the first 16
 * bytes of the SHA-1 of the app's file key), Base64 text in BoardFile.Content. schema.sql makes
 * encrypt the SQL function AttachmentFile(text), which seed.sql uses for the seeded files.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AttachmentFiles {
    public static String encrypt(String text) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest("YOUR_ENCRYPTION_KEY".getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
