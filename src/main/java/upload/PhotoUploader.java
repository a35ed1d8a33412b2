/*
 * Uploads one local image file to the file service under a path built from the photo type and file
 * name, and reports back through PhotoUploadListener once the service answers. Success is whether
 * an UploadResult came back at all.
 */
package upload;

import android.content.Context;

import app.config.SessionInfo;
import app.remote.FileService;
import app.util.PreferenceStore;
import upload.UploadResult;

/**
 * Uploads one org photo (type PROFILE, BACKGROUND or THUMB) to the file service, under
 * fileServerDir\Org\{Profile|Background|Thumbnail}\fileName.
 */
public class PhotoUploader {
    public interface PhotoUploadListener {
        void onUploaded(boolean isSuccess, String fileName, String type);
    }

    private final Context context;
    private final PhotoUploadListener listener;

    public PhotoUploader(Context context, PhotoUploadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void upload(final String fileName, final String type, String path) {
        // Of the three FileService callbacks, only onUploadResult is passed on to the listener.
        FileService fileService = new FileService(context, new FileService.FileOperationListener() {
            @Override
            public void onComplete(boolean isSuccess) {
            }

            @Override
            public void onFileSaved(boolean isSuccess, String path, String type) {
            }

            @Override
            public void onUploadResult(UploadResult result) {
                listener.onUploaded(result != null, fileName, type);
            }
        });
        // Any type other than PROFILE or BACKGROUND, THUMB included, goes to the Thumbnail folder.
        // A null type throws NullPointerException.
        String folder = type.equals("PROFILE") ? "Profile" : type.equals("BACKGROUND") ? "Background" : "Thumbnail";
        // Each backslash in fileServerDir is doubled, and the separators are written doubled as
        // well. For example, dir C:\Files with PROFILE and a.jpg gives
        // C:\\Files\\Org\\Profile\\a.jpg.
        String serverPath = SessionInfo.fileServerDir.replace("\\", "\\\\") + "\\\\Org\\\\" + folder + "\\\\" + fileName;
        fileService.upload(new PreferenceStore(context).getString("FileServiceUrl", "") + "upload", serverPath, path);
    }
}
