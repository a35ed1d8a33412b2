/*
 * Downloads a PhotoModel's image as an InputStream for Glide, fetching it from a remote file
 * service. The factory hands Glide a loader. Its buildLoadData pairs a cache key, built from the
 * model's type and file name, with a fetcher that posts an XML download request to the model's
 * URL. Glide calls loadData on the fetcher and reads the delivered stream, then calls cleanup,
 * which closes the stream the fetcher kept.
 */
package app.photo;

import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import app.config.SessionInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class PhotoModelLoader implements ModelLoader<PhotoModel, InputStream> {

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(PhotoModel model, int width, int height, Options options) {
        // A new fetcher is created per request, so its stream field belongs to that single load;
        // width, height and options are not used.
        return new ModelLoader.LoadData<>(new ModelCacheKey(model), new RemoteStreamFetcher(model));
    }

    @Override
    public boolean handles(PhotoModel model) {
        // Every PhotoModel is accepted, whatever its type.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<PhotoModel, InputStream> {

        @Override
        public ModelLoader<PhotoModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new PhotoModelLoader();
        }

        @Override
        public void teardown() { /* Nothing */ }

    }

    /**
     * Builds the server-side file path from the model, sends it in an XML POST body, and hands the
     * response body to Glide on HTTP 200.
     */
    private static class RemoteStreamFetcher implements DataFetcher<InputStream> {

        private PhotoModel model;
        private InputStream stream;

        public RemoteStreamFetcher(PhotoModel model) {
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
            String fileDirectory = SessionInfo.fileServerDir;
            String filePath;

            // 서버 경로의 역슬래시를 이스케이프
            fileDirectory = fileDirectory.replace("\\", "\\\\");
            // 파일 종류 점검 THUMB, PROFILE, BACKGROUND
            if(model.getType().equals("THUMB")) {
                fileDirectory += "\\\\Org\\\\Thumbnail\\\\";
            } else if (model.getType().equals("PROFILE")) {
                fileDirectory += "\\\\Org\\\\Profile\\\\";
            } else if (model.getType().equals("BACKGROUND")) {
                fileDirectory += "\\\\Org\\\\Background\\\\";
            }
            // Example: base C:\Files becomes C:\\Files, and a THUMB model named a.jpg gives
            // C:\\Files\\Org\\Thumbnail\\/a.jpg, since File.separator follows the folder's
            // trailing backslashes; an unlisted type adds no subfolder.
            filePath = fileDirectory + File.separator + model.getFileName();

            String content = "";
            content += "<FileData xmlns= 'MobileFileService'>";
            content += "<type>download</type>";
            // htmlEncode escapes characters such as & and < so the path cannot break the XML body.
            content += "<path>" + TextUtils.htmlEncode(filePath) + "</path>";
            content += "</FileData>";

            HttpURLConnection conn = null;
            try {
                URL uri = new URL(model.getUrl());
                conn = (HttpURLConnection) uri.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                conn.setRequestMethod("POST");

                // The body has to be written before getResponseCode, which sends the request and
                // reads the reply.
                OutputStream os = conn.getOutputStream();
                byte[] input = content.getBytes("UTF8");
                os.write(input);

                conn.connect();

                int nStatus = conn.getResponseCode();
                Log.d("Status line", nStatus + "");
                // Only 200 counts as success; any other status disconnects and fails with the code
                // in the message.
                if(nStatus == HttpURLConnection.HTTP_OK) {

                    // The stream is kept so that cleanup() can close it once the caller has read it.
                    stream = conn.getInputStream();
                    callback.onDataReady(stream);
                } else {
                    conn.disconnect();
                    callback.onLoadFailed(new Exception("Status " + nStatus));
                }
            } catch (MalformedURLException e) {
                // Caught ahead of the IOException branch because it is a subclass of it; no
                // connection exists yet, so there is nothing to disconnect.
                callback.onLoadFailed(e);
            } catch (java.io.IOException e) {
                // conn is still null if openConnection itself threw.
                if (conn != null) {
                    conn.disconnect();
                }
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // Nothing is closed when the load failed and no stream was kept; if close throws, the
            // field keeps its reference.
            if(stream != null) {
                try {
                    stream.close();
                    stream = null;
                } catch (IOException e) {
                    Log.w("YlwPhotoLoader", "Could not close stream", e);
                }
            }
        }

        @Override
        public void cancel() { /* Nothing */ }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            // Tells Glide the bytes came from the network.
            return DataSource.REMOTE;
        }

    }

    /**
     * Identity is the string type_fileName, used alike for the disk key, equals and hashCode, so
     * the URL plays no part: two models with the same type and file name share one cache entry.
     */
    private static class ModelCacheKey implements Key {
        private PhotoModel model;

        public ModelCacheKey(PhotoModel model) {
            this.model = model;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // Bytes use the platform default charset; type THUMB with file a.jpg feeds THUMB_a.jpg
            // into the digest.
            messageDigest.update((model.getType() + "_" + model.getFileName()).getBytes(Charset.defaultCharset()));
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ModelCacheKey)) {
                return false;
            }
            ModelCacheKey other = (ModelCacheKey) o;
            return (model.getType() + "_" + model.getFileName())
                    .equals(other.model.getType() + "_" + other.model.getFileName());
        }

        @Override
        public int hashCode() {
            return (model.getType() + "_" + model.getFileName()).hashCode();
        }

    }

}
