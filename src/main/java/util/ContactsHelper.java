package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Photo files of the org list, kept under external storage. */
public class ContactsHelper {
    /**
     * Deletes a file below Download/MobileERP; dir is written server style, e.g. "\\Org\\Profile\\".
     */
    public static boolean deleteFile(String dir, String name) {
        String relative = dir.replaceAll("\\\\+", "/");
        File file = new File(Environment.getExternalStorageDirectory(), "Download/MobileERP" + relative + name);
        return file.delete();
    }

    /** Decodes a Base64 image; null when it is no image. Throws IllegalArgumentException on bad Base64. */
    public static Bitmap decodeBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Writes a bitmap as JPEG to external storage under relDir; a null bitmap is skipped. */
    public static void saveBitmapToStorage(String relDir, String name, Bitmap bitmap) {
        if (bitmap == null)
            return;
        File dir = new File(Environment.getExternalStorageDirectory(), relDir);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
