/*
 * Static helpers shared across screens: they apply the saved color theme and text scale from the
 * "MyPrefs" preferences to a Context, load thumbnails through ImageLoader, read, write and delete
 * files under a json folder in internal storage, and provide small bitmap and id utilities. A
 * thumbnail load first starts an uncached network preload, then starts a cache-only attempt. That
 * attempt's ThumbnailLoadListener schedules a RetryLoadRunnable, which calls startThumbnailLoad
 * again with a higher count. applyTextScale stores the device densityDpi in the static density
 * field on its first call, so every later call scales from that first value and not from a
 * configuration it has already changed.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import app.callback.ImageLoadCallback;
import app.image.ImageLoader;
import app.photo.ImageLoadState;
import app.util.PreferenceStore;

import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.lanleto.everwork.R;

public class AppUtils {

    /**
     * Next id that nextId hands out. It starts at 1 and changes only through compare-and-set, so
     * two concurrent callers never get the same value within one cycle.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);
    /**
     * Device densityDpi captured by the first applyTextScale call; 0 means it has not been
     * captured yet.
     */
    public static float density = 0;

    public static void applyColorTheme(Context context) {

        /*  SharedPreferences에 저장된 colorSet에 따라서 앱의 테마 색상이 정해짐
         *
         *  colorset
         *   미설정 또는 그 외: 초록
         *   1: 주황
         *   2: 초록
         *   3: 연두
         *   4: 하늘
         *   5: 파랑
         *   6: 진한주황
         */
        SharedPreferences colorSharedPref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        int colorSet = colorSharedPref.getInt("colorSet", 2);

        switch (colorSet) {
            case 1:
                context.setTheme(R.style.OrangeTheme);
                break;
            case 2:
                context.setTheme(R.style.GreenTheme);
                break;
            case 3:
                context.setTheme(R.style.LightGreenTheme);
                break;
            case 4:
                context.setTheme(R.style.LightBlueTheme);
                break;
            case 5:
                context.setTheme(R.style.BlueTheme);
                break;
            case 6:
                context.setTheme(R.style.StrongOrangeTheme);
                break;
            default:
                context.setTheme(R.style.GreenTheme);
                break;
        }
    }

    /**
     * Rewrites the resource configuration so that both layout density and font size follow the
     * saved "textSize" choice. A stored value that matches none of the five size strings leaves
     * both factors at 1.0, the same result as extra big.
     */
    public static void applyTextScale(Context context) {

        final Resources res = context.getResources();

        if (density == 0)
            density = res.getConfiguration().densityDpi;

        float scale = 1.0F;

        float textSizeScale = 1.0F;

        SharedPreferences textSizeSharedPref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The stored choice falls back to the app's default size string. The repeated getString
        // calls below read the same key, so every branch compares the same value.
        String userChoosedTextSize = textSizeSharedPref.getString("textSize", context.getResources().getString(R.string.setting_defaultTxtsize_value));

        if (textSizeSharedPref.getString("textSize", userChoosedTextSize).equalsIgnoreCase(res.getString(R.string.textsize_extrasmall))) {
            scale = 0.65F;
            textSizeScale = 0.6F;
        } else if (textSizeSharedPref.getString("textSize", userChoosedTextSize).equalsIgnoreCase(res.getString(R.string.textsize_small))) {
            scale = 0.7F;
            textSizeScale = 0.65F;
        } else if (textSizeSharedPref.getString("textSize", userChoosedTextSize).equalsIgnoreCase(res.getString(R.string.textsize_normal))) {
            scale = 0.8F;
            textSizeScale = 0.7F;
        } else if (textSizeSharedPref.getString("textSize", userChoosedTextSize).equalsIgnoreCase(res.getString(R.string.textsize_big))) {
            scale = 0.85F;
            textSizeScale = 0.87F;
        } else if (textSizeSharedPref.getString("textSize", userChoosedTextSize).equalsIgnoreCase(res.getString(R.string.textsize_extrabig))) {
            scale = 1.0F;
            textSizeScale = 1.0F;
        }

        final DisplayMetrics dm = res.getDisplayMetrics();
        final Configuration conf = res.getConfiguration();
        // Example: with density 480 and the normal size, densityDpi becomes (int)(0.8 * 480) = 384
        // and fontScale becomes 0.7 * 480 / 384 = 0.875. Text is then drawn at 384 * 0.875 = 336
        // dpi, which is textSizeScale times the original density.
        conf.densityDpi = (int) (scale * density);
        // Dividing by the reduced densityDpi cancels the layout shrink for text, so fonts follow
        // textSizeScale alone and not scale times textSizeScale.
        conf.fontScale = textSizeScale * density / conf.densityDpi;
        res.updateConfiguration(conf, dm);
    }


    /**
     * Loads the image at fileUrl as raw bytes scaled to the content-image height, and reports
     * completion through callback. ImageLoadState.loading stays true until ThumbnailLoadListener
     * either succeeds or gives up after its last retry.
     */
    public static void loadThumbnail(final String fileName, String fileUrl, ImageLoadCallback callback, Context context) {

        int height = (int) context.getResources().getDimension(R.dimen.companity_imageContent_height);

        ImageLoadState.loading = true;

        // This request fetches and caches the image with no listener attached. The tracked request
        // in startThumbnailLoad only reads from the cache, so it can succeed only after this
        // preload has stored the bytes.
        ImageLoader.with(context).as(byte[].class)
                .load(fileUrl)
                .optionalTransform(GifDrawable.class, new GifDrawableTransformation(new FitCenter())).dontAnimate()
                .override(height)
                .preload();

        // Starts the cache-only attempt with retry count 0. The new Handler is bound to the
        // calling thread's looper, and the listener uses it to schedule retries.
        startThumbnailLoad(fileName, fileUrl, 0, new Handler(), callback, context, height);
    }

    /**
     * Makes one cache-only load attempt that skips the memory cache. A cache miss reaches the
     * listener's onLoadFailed, which may schedule this method again with errorCount + 1.
     */
    static void startThumbnailLoad(final String fileName, final String fileUrl, final int errorCount, final Handler handler, final ImageLoadCallback callback, final Context context, int height) {

        ImageLoader.with(context).as(byte[].class)
                .load(fileUrl)
                .skipMemoryCache(true)
                .onlyRetrieveFromCache(true)
                .optionalTransform(GifDrawable.class, new GifDrawableTransformation(new FitCenter())).dontAnimate()
                .override(height)
                .listener(new ThumbnailLoadListener(errorCount, handler, fileName, fileUrl, callback, context, height))
                .preload();

    }



    /**
     * Removes json/fileName from internal storage if it exists. A missing folder or file does
     * nothing, and the result of delete is ignored.
     */
    public static void deleteJsonFile(String fileName, Context context) {

        File path = context.getFilesDir();
        File folder = new File(path + File.separator + "json" + File.separator);
        if (!folder.exists()) {
            return;
        } else {
            File myPath = new File(folder, fileName);

            if (myPath.exists()) {
                myPath.delete();
            }
        }
    }

    /**
     * Deletes a file, or a directory after emptying it depth first, because File.delete removes
     * only empty directories. Only the result of deleting path itself is returned; a child that
     * fails to delete shows up only as that last delete returning false.
     */
    public static boolean deleteRecursively(File path) {
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteRecursively(f);
                    } else {
                        f.delete();
                    }
                }
            }
        }
        return path.delete();
    }

    /**
     * Returns ids from 1 up to 0x00ffffff, then starts again at 1, so 0 is never returned.
     */
    public static int nextId() {
        for (;;) {
            final int result = idCounter.get();
            int newValue = result + 1;
            // Wraps around to 1 once the 24-bit id range is used up
            if (newValue > 0x00ffffff) {
                newValue = 1;
            }
            // If another thread changed the counter after the read, the compare-and-set fails and
            // the loop tries again with the fresh value.
            if (!idCounter.compareAndSet(result, newValue)) {
                continue;
            }
            // Returns the value that was read, not newValue: the first call returns 1 and leaves 2
            // in the counter.
            return result;
        }
    }

    /**
     * Crops src to a centered circle whose diameter is its shorter side, on a new transparent
     * bitmap of the same size. Pixels outside the circle stay fully transparent.
     */
    public static Bitmap toCircleBitmap(Bitmap src) {

        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Uses integer division: for a 101x80 source the center is (50, 40) and the radius is 40.
        canvas.drawCircle(src.getWidth() / 2, src.getHeight() / 2, Math.min(src.getWidth(), src.getHeight()) / 2, paint);

        // SRC_IN keeps source pixels only where the opaque circle was drawn, so the circle works
        // as a mask and its gray color never appears.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);

        return output;
    }

    /**
     * Resolves an attribute against the context's current theme, following references, and returns
     * its raw data, such as a color value.
     */
    public static int resolveThemeAttr(Context context, int attrRes){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attrRes, typedValue, true);
        return typedValue.data;
    }

    /**
     * Reads json/fileName from internal storage as text in the platform default charset. Returns
     * null if the file does not exist, the contents on success, and an empty string if reading
     * fails. Line breaks are lost, because readLine strips them and lines are appended with no
     * separator.
     */
    public static String readJsonFile(String fileName, Context context) {
        String ret = "";

        try {
            File path = context.getFilesDir();
            File file = new File(path + File.separator + "json" + File.separator + fileName);

            if (file.exists()) {
                InputStream inputStream = new FileInputStream(file);
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;

                    while ( (line = reader.readLine()) != null ) {
                        stringBuilder.append(line);
                    }

                    ret = stringBuilder.toString();
                } finally {
                    // Closing the file stream in finally releases the file even when readLine
                    // throws.
                    inputStream.close();
                }
            } else {
                return null;
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Creates the json folder if needed and overwrites fileName with jsonStr in the default
     * charset. I/O errors are only printed, so the caller gets no sign of failure.
     */
    public static void writeJsonFile(String jsonStr, String fileName, Context context) {

        File path = context.getFilesDir();
        File folder = new File (path + File.separator + "json" + File.separator);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File myPath = new File(folder, fileName);
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(myPath));
            try {
                outputStreamWriter.write(jsonStr);
            } finally {
                outputStreamWriter.close();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds userSeq_programSeq_DSN from the store. Missing keys become empty strings, so a store
     * with neither key and programSeq "7" gives "_7_".
     */
    public static String buildUserKey(final PreferenceStore store, String programSeq) {
        return store.getString("key_UserSeq", "") + "_" + programSeq + "_" + store.getString("key_DSN", "");
    }

    /**
     * Scales the bitmap so its shorter side equals minimumSize, centers it in a minimumSize
     * square, and crops the longer side equally at both ends. A square source takes the else
     * branch with no translation.
     */
    public static Bitmap fitToSquare(Bitmap bitmap, int minimumSize) {
        Bitmap output = Bitmap.createBitmap(minimumSize, minimumSize, Bitmap.Config.ARGB_8888);

        float width = (float) bitmap.getWidth();
        float height = (float) bitmap.getHeight();

        Canvas canvas = new Canvas(output);

        float xTranslation = 0.0f, yTranslation = 0.0f, scaleFactor = 0.0f;

        if (height > width) {
            scaleFactor = minimumSize / width;
            xTranslation = 0.0f;
            yTranslation = (minimumSize - height * scaleFactor) / 2.0f;
        } else {
            scaleFactor = minimumSize / height;
            // Example: a 200x100 bitmap fitted into 50 gets scaleFactor 0.5 and a scaled width of
            // 100, so xTranslation is (50 - 100) / 2 = -25 and 25 pixels are cut from each side.
            xTranslation = (minimumSize - width * scaleFactor) / 2.0f;
            yTranslation = 0.0f;
        }

        Matrix transformation = new Matrix();
        transformation.postTranslate(xTranslation, yTranslation);
        // preScale applies before the existing translation, so the bitmap is scaled first and then
        // shifted by offsets that are already in output pixels.
        transformation.preScale(scaleFactor, scaleFactor);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        canvas.drawBitmap(bitmap, transformation, paint);

        return output;
    }
}
