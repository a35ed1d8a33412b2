/*
 * Handles the result of one cache-only thumbnail attempt started by AppUtils.startThumbnailLoad.
 * On success it writes the bytes to Download/MobileERP/Org/ThumbNail/fileName in external storage,
 * clears ImageLoadState.loading and calls callback.onComplete. On failure it retries with growing
 * delays. After the last failure it clears the flag and still calls onComplete, so each path
 * through the attempts ends in exactly one onComplete.
 */
package app.common;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import app.callback.ImageLoadCallback;
import app.photo.ImageLoadState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ThumbnailLoadListener implements RequestListener<byte[]> {
    /**
     * Attempt number, starting at 0. RetryLoadRunnable reads it together with the other fields to
     * start the next attempt.
     */
    final int retryCount;
    final Handler handler;
    final String fileName;
    final String url;
    final ImageLoadCallback callback;
    final Context context;
    final int height;

    ThumbnailLoadListener(int retryCount, Handler handler, String fileName, String url, ImageLoadCallback callback, Context context, int height) {
        this.retryCount = retryCount;
        this.handler = handler;
        this.fileName = fileName;
        this.url = url;
        this.callback = callback;
        this.context = context;
        this.height = height;
    }

    @Override
    public boolean onResourceReady(byte[] bytes, Object o, Target<byte[]> imageTarget, DataSource dataSource, boolean b) {

        Log.e("glide", "onResourceReady");
        ImageLoadState.loading = false;

        if (bytes != null) {
            File folder = new File(Environment.getExternalStorageDirectory().toString(), "Download/MobileERP/Org/ThumbNail");


            File myPath = new File(Environment.getExternalStorageDirectory().toString(), "Download/MobileERP/Org/ThumbNail" + File.separator + fileName);


            if (!folder.exists()) {
                folder.mkdirs();
            }

            try {
                // createNewFile does nothing if the file already exists; the stream below
                // overwrites it in either case.
                myPath.createNewFile();

                FileOutputStream fos = new FileOutputStream(myPath);
                try {
                    fos.write(bytes);
                    fos.flush();
                } finally {
                    fos.close();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Deletes the partly written file so that no truncated thumbnail is left behind.
                myPath.delete();
            }
        }

        callback.onComplete();

        // Returning false lets the target also receive the bytes.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object o, Target<byte[]> imageTarget, boolean b) {

        Log.e("glide", "onLoadFailed " + retryCount);
        // Each retry waits one second longer than the last: attempt 0 retries after 1 s and
        // attempt 4 after 5 s. Attempt 5 ends the sequence, giving six attempts in all.
        if (retryCount < 5) {
            handler.postDelayed(new RetryLoadRunnable(this), (retryCount + 1) * 1000);
        } else {
            ImageLoadState.loading = false;
            callback.onComplete();
        }

        // Returning true marks the failure as handled, so the target's own failure callback is not
        // called.
        return true;
    }
}
