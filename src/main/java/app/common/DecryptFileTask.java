/*
 * Decrypts a file in the app cache on a background thread and reports the result on the main
 * thread through DecryptListener. The input path is the cache dir, then the folder name with
 * backslashes turned into separators, then the file name. The plaintext goes to the same relative
 * path under a Temp folder in the cache dir. The task takes two arguments, file name then folder
 * name.
 */
package app.common;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DecryptFileTask extends AsyncTask<String, Void, Boolean> {

    public interface DecryptListener {
        void onDecryptFinished(boolean isFinished);
    }

    private Context context;
    private DecryptListener listener;

    public DecryptFileTask(Context context, DecryptListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns false when the encrypted file is missing. Other I/O failures propagate to
     * doInBackground, which turns them into false.
     */
    private boolean decryptFile(String fileName, String serverFolderName) throws IOException {
        File cacheDir = context.getCacheDir();
        // serverFolderName is joined to the cache path without a separator, so it has to start
        // with one; for example "\docs" becomes "/docs".
        File resultFile = new File(cacheDir + serverFolderName.replace("\\", File.separator) + File.separator + fileName);

        byte[] key = ("YOUR_ENCRYPTION_KEY").getBytes("UTF-8");
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        key = sha.digest(key);
        // The SHA-1 digest is 20 bytes long; keeping the first 16 gives a 128-bit AES key.
        key = Arrays.copyOf(key, 16);

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(resultFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        CipherInputStream cipherInputStream = new CipherInputStream(fis, cipher);

        File outFile = new File(cacheDir + File.separator + "Temp" + serverFolderName.replace("\\", File.separator) + File.separator);
        if (!outFile.exists()) {
            outFile.mkdirs();
        }
        File file = new File(outFile, fileName);

        FileOutputStream fileOutputStream = new FileOutputStream(file);

        try {
            byte[] b = new byte[1024];
            int i;

            // read returns -1 at the end of the stream. The padding is removed from the final
            // block, so the output has the plaintext's length.
            while ((i = cipherInputStream.read(b)) >= 0) {
                fileOutputStream.write(b, 0, i);
            }
        } finally {
            fis.close();
            cipherInputStream.close();
            fileOutputStream.close();
        }

        return true;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        String fileName = args[0];
        String dbName = args[1];

        try {
            return decryptFile(fileName, dbName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean isFinished) {
        listener.onDecryptFinished(isFinished);
    }
}
