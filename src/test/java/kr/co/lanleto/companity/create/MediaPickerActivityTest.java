/*
 * Runs the notice editor's media attachment flow against a fake media store. The editor opens
 * MediaPickerActivity as a list of albums; tapping an album cell starts a second
 * MediaPickerActivity for that album. Cells are tapped there and OK is pressed, then results are
 * delivered innermost first: album to the album list, then the album list to main. The notice is
 * posted and its PaperAttachment rows are read back. DeviceMedia stands for the device's media
 * store, serving static rows that signIn fills from temporary files. The camera test instead makes
 * an image-capture intent resolvable, writes the photo where the capture intent points and returns
 * RESULT_OK.
 */
package kr.co.lanleto.companity.create;

import static kr.co.lanleto.companity.create.Editors.confirm;
import static kr.co.lanleto.companity.create.Editors.frames;
import static kr.co.lanleto.companity.create.Editors.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.companity.MediaPickerActivity;
import kr.co.lanleto.companity.NoticeCreateFragment;
import kr.co.lanleto.everwork.R;
import stubs.StartApp;

/** Two photos or a video picked from an album for a notice, uploaded and stored as its attachments. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest extends EditorTest {
    /**
     * Each test gets a fresh album folder and fresh media rows before signing in as kim.
     */
    @Before
    public void signIn() throws Exception {
        // The device: storage readable by the app, and a camera album of two photos in its media store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A new temporary directory is made per test, so files from earlier tests never show up in
        // this album.
        File album = Files.createTempDirectory("Camera").toFile();
        // The lists are static, so they can outlive a test; they are cleared before being filled
        // again.
        DeviceMedia.photos.clear();
        for (int i = 1; i <= 2; i++) {
            File photo = new File(album, "photo" + i + ".jpg");
            // Each photo gets three bytes whose last byte is its index, so the two files differ.
            Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) i});
            // The row follows the order of COLUMNS: id i, the file path, bucket name "Camera" and
            // bucket id "1". All three media items share bucket "1", so they form one album.
            DeviceMedia.photos.add(new Object[] {i, photo.getAbsolutePath(), "Camera", "1"});
        }
        File video = new File(album, "clip.mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
        DeviceMedia.videos.clear();
        // The video takes id 3 so its id does not clash with the photos' 1 and 2.
        DeviceMedia.videos.add(new Object[] {3, video.getAbsolutePath(), "Camera", "1"});
        // Registering under MediaStore.AUTHORITY sends the app's queries on media URIs to
        // DeviceMedia.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
    }

    /** The device's media store: the photos and videos it holds. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Every row added to the cursor must give its values in this column order.
         */
        static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.BUCKET_ID};
        static final List<Object[]> photos = new java.util.ArrayList<>();
        static final List<Object[]> videos = new java.util.ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * The projection, selection, arguments and sort order are all ignored. The images URI gets
         * every photo row, the video URI gets every video row, and any other URI gets an empty
         * cursor with the same columns.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
                photos.forEach(cursor::addRow);
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI))
                videos.forEach(cursor::addRow);
            return cursor;
        }
        /**
         * The remaining operations change nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens the notice editor's picker of images or of videos (by its button) and returns its request. */
    ShadowActivity.IntentForResult openPicker(int button) throws InterruptedException {
        // Each call starts a fresh notice, with text and the official switch set so the post later
        // passes the editor's checks.
        main.findViewById(R.id.noticeFab).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment);
        View editor = top().getView();
        ((EditText) editor.findViewById(R.id.notice_edit_txt)).setText("Photos of the new office");
        editor.findViewById(R.id.official_switch).performClick();
        editor.findViewById(button).performClick();
        // The picker is started by main, so its request is looked up on main.
        return Editors.started(main, MediaPickerActivity.class);
    }

    /**
     * Taps the grid cell at the given adapter position in a picker.
     */
    static void tapCell(Activity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.photoRecyclerView);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // frames are run first to bind the grid.
        frames(100);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A short run after the click lets the picker act on the tap before the next step.
        frames(16);
    }

    /** Picks the album's cells in the picker that the notice editor's button opens, posts the notice; gives its stored attachments. */
    private List<String> pickAndPost(int button, int... cells) throws Exception {
        ShadowActivity.IntentForResult pick = openPicker(button);
        View editor = top().getView();
        Activity albums = StartApp.follow(pick.intent);
        // Cell 1 of the album list opens the album; in the camera test, cell 0 starts the camera
        // instead.
        tapCell(albums, 1);
        // The album list starts the second picker itself, so its request is read from the album
        // list rather than from main.
        ShadowActivity.IntentForResult open = Editors.started(albums, MediaPickerActivity.class);
        // The intent goes through Editors.parcelled before it is followed.
        Activity album = StartApp.follow(Editors.parcelled(open.intent));
        for (int cell : cells)
            tapCell(album, cell);
        // OK is pressed in the album, and its result is then handed back one level at a time.
        album.findViewById(R.id.toolbar_ok).performClick();
        // The album's result goes to the album list first, and only then does the album list's
        // result go to main.
        Editors.deliver(albums, open, album);
        Editors.deliver(main, pick, albums);
        RecyclerView attachments = editor.findViewById(R.id.notice_attachment_recycler);
        // The editor's attachment list must hold one item per tapped cell before the notice is
        // posted.
        StartApp.await(() -> attachments.getAdapter().getItemCount() == cells.length);
        assertEquals(cells.length, attachments.getAdapter().getItemCount());

        editor.findViewById(R.id.toolbar_ok).performClick();
        confirm();
        StartApp.await(() -> top() == null);
        // Ordering by AttachmentId keeps the rows in the order the cells were tapped.
        return rows(server, "SELECT AttachType, MediaURL FROM PaperAttachment WHERE PaperId = (SELECT MAX(PaperId) FROM Paper) ORDER BY AttachmentId");
    }

    @Test
    public void twoPhotosOfAnAlbumAreUploadedAndStored() throws Exception {
        // Album cells 0 and 1 are the two photo rows, in the order signIn added them.
        List<String> stored = pickAndPost(R.id.opt_img_attach, 0, 1);
        assertEquals(2, stored.size());
        // The stored URL has a run of digits between "101_" and the file name, so regular
        // expressions are used and the exact value is not checked.
        assertEquals(true, stored.get(0).matches("1\\|101_\\d+photo1\\.jpg") && stored.get(1).matches("1\\|101_\\d+photo2\\.jpg"));
    }

    @Test
    public void aVideoOfAnAlbumIsAttachedAndStored() throws Exception {
        // The video picker's album shows only the video rows, so cell 0 is clip.mp4.
        List<String> stored = pickAndPost(R.id.opt_vdo_attach, 0);
        assertEquals(1, stored.size());
        assertEquals(true, stored.get(0).matches("2\\|101_\\d+clip\\.mp4"));
    }

    @Test
    public void leavingAVideoAlbumWithoutAVideoKeepsThePickerOpen() throws Exception {
        ShadowActivity.IntentForResult pick = openPicker(R.id.opt_vdo_attach);
        Activity albums = StartApp.follow(pick.intent);
        tapCell(albums, 1);
        ShadowActivity.IntentForResult open = Editors.started(albums, MediaPickerActivity.class);
        Activity album = StartApp.follow(Editors.parcelled(open.intent));
        // Back is pressed in the album without picking anything, and that empty result is then
        // delivered.
        album.onBackPressed();
        Editors.deliver(albums, open, album);
        // The album list stays open instead of finishing with nothing to return.
        assertEquals(false, albums.isFinishing());
    }

    @Test
    public void aPhotoTakenWithTheCameraTileIsAttached() throws Exception {
        // The device also has a camera app, and the app may use the camera and write the photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On a device the public DCIM folder lies in the external storage (Robolectric puts them apart).
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The folder is created so that the photo file can be written into it later.
        dcim.mkdirs();
        // External storage is set to DCIM's parent, so the public DCIM folder lies inside it as it
        // does on a device.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        // A new process: FileProvider keeps the storage roots it read first (an earlier test's folders).
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // Without a ResolveInfo, no activity would resolve the image-capture intent, and the
        // picker's camera tile would have no camera to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        ShadowActivity.IntentForResult pick = openPicker(R.id.opt_img_attach);
        View editor = top().getView();
        Activity albums = StartApp.follow(pick.intent);
        // Cell 0 of the album list is the camera tile.
        tapCell(albums, 0);
        // The capture request is started by the album list, so it is read from the album list's
        // shadow.
        ShadowActivity.IntentForResult capture = shadowOf(albums).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The photo has to be written to the file this Uri names, because the result intent
        // carries no data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the photo to the file the output names (the provider's "external" root).
        Files.write(new File(dcim.getParentFile(), output.getPath().substring("/external/".length())).toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 9});
        // RESULT_OK is returned with a null intent, so the picker can find the photo only through
        // the output Uri it passed.
        Editors.deliver(albums, capture, Activity.RESULT_OK, null);
        // The album list's result then goes to main, just as after a pick from an album.
        Editors.deliver(main, pick, albums);
        RecyclerView attachments = editor.findViewById(R.id.notice_attachment_recycler);
        StartApp.await(() -> attachments.getAdapter().getItemCount() == 1);
        assertEquals(1, attachments.getAdapter().getItemCount());
    }
}
