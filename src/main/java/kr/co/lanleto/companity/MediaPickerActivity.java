/*
 * Lets the user pick photos or videos from on-device folders, or take a new one with the camera,
 * and returns the chosen path or paths to its caller under "PhotoPath" or "VideoPath". onCreate
 * reads the intent extras to choose mode 1 (all folders, shown after a storage permission check)
 * or mode 2 (one album passed in as "AlbumDetails"). Both modes build a PhotoPickerAdapter that
 * shares the selectedPaths list with this activity. The camera tile calls back through
 * permissionCallback, which checks permissions before launchImageCapture or launchVideoCapture.
 * Those methods store the target file in capturedPath, and onActivityResult later forwards either
 * that file or the selection from an album picker that answers with request code 16, then
 * finishes.
 */
package kr.co.lanleto.companity;

import android.Manifest;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import app.base.BaseActivity;
import app.image.MediaFolders;
import app.model.TagGroup;
import kr.co.lanleto.everwork.R;

public class MediaPickerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * 1 when all folders are listed, 2 when a single album came in through "AlbumDetails";
     * okClick, onBackPressed and the adapter all branch on it.
     */
    int mode;
    /**
     * Absolute path of the file the camera app was asked to write; it is saved in
     * onSaveInstanceState so it is still known if the activity is recreated before the capture
     * result arrives.
     */
    private String capturedPath;
    /**
     * Shared with the adapter; in mode 2 it is the very list received from the caller as
     * "PhotoPath", and onActivityResult replaces its contents with an album picker's selection.
     */
    private ArrayList<String> selectedPaths;
    private PhotoPickerAdapter adapter;
    private RecyclerView recyclerView;
    private boolean imagePicker, singleSelect;
    private SharedPreferences preferences;
    private View anchorView;
    /**
     * Assigned only in checkStoragePermission, after storage read access is granted.
     */
    PhotoPickerAdapter.OnCameraClickListener permissionCallback;

    /**
     * Creates an empty file in the public DCIM folder named "JPEG_", then the yyyyMMdd_HHmmss
     * timestamp, "_", the random suffix of createTempFile and ".jpg". It returns a FileProvider
     * content URI with authority packageName + ".provider", which the camera app receives as
     * EXTRA_OUTPUT.
     */
    private Uri createImageUri() throws IOException {
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        capturedPath = image.getAbsolutePath();
        return FileProvider.getUriForFile(this,
                getApplicationContext()
                        .getPackageName() + ".provider", image);
    }

    /**
     * Unlike createImageUri, only the path is built here and no file is created on disk; the name
     * is "VID_" + timestamp + "_.mp4" with no random part.
     */
    private Uri createVideoUri() throws IOException {
        String videoFileName = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File video = new File(storageDir, videoFileName + ".mp4");
        capturedPath = video.getAbsolutePath();
        return FileProvider.getUriForFile(this,
                getApplicationContext()
                        .getPackageName() + ".provider", video);
    }

    /**
     * Has three outcomes. Not granted with a rationale due: a snackbar leads to settings. Not
     * granted otherwise: the permission is requested with code 12, and a grant re-enters this
     * method through onRequestPermissionsResult. Granted: the camera callback and the all-folders
     * grid are built.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // The snackbar stays until acted on; its action opens this app's details page in
                // system settings and finishes the picker, because the grant then happens outside
                // this screen.
                Snackbar.make(anchorView, R.string.storage_permission_info,
                        Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
            } else
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        12);
        } else {
            // Invoked from the camera tile of the grid
            permissionCallback = new PhotoPickerAdapter.OnCameraClickListener() {
                @Override
                public void onCameraClick() {
                    // Both permissions are needed because the capture target is a file in the
                    // public DCIM folder.
                    if (ContextCompat.checkSelfPermission(MediaPickerActivity.this,
                            Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(MediaPickerActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (imagePicker) {
                            launchImageCapture();
                        } else {
                            launchVideoCapture();
                        }
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(MediaPickerActivity.this,
                                Manifest.permission.CAMERA)) {
                            Snackbar.make(anchorView, R.string.camera_permission_info,
                                    Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package",
                                                    getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }).show();
                        } else {
                            // The result arrives in onRequestPermissionsResult under code 14,
                            // which starts the capture once both are granted.
                            ActivityCompat.requestPermissions(MediaPickerActivity.this,
                                    new String[]{Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    14);
                        }
                    }
                }
            };

            // Mode 1 is passed literally; the folders come from MediaFolders for the image or
            // video kind chosen by imagePicker.
            adapter = new PhotoPickerAdapter(this, MediaFolders.listFolders(this, imagePicker),
                    permissionCallback, singleSelect, imagePicker,
                    1, selectedPaths);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Starts only if some app handles ACTION_IMAGE_CAPTURE and the target file could be made; an
     * IOException leaves photoUri null, so nothing happens. The result comes back with request
     * code 1.
     */
    private void launchImageCapture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            Uri photoUri = null;
            try {
                photoUri = createImageUri();
            } catch (IOException ignored) {
            }

            if (photoUri != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    /**
     * Same flow as launchImageCapture, but for video, with the result returned under request code
     * 2.
     */
    private void launchVideoCapture() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            Uri videoUri = null;
            try {
                videoUri = createVideoUri();
            } catch (IOException ignored) {
            }

            if (videoUri != null) {
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                startActivityForResult(takeVideoIntent, 2);
            }
        }
    }

    /**
     * Runs before setContentView in onCreate, so the inflated views take the theme. "colorSet"
     * values 1 to 6 pick a style; a missing value or any other number, such as 7, falls to
     * GreenTheme.
     */
    private void applyColorTheme() {
        switch (preferences.getInt("colorSet", 2)) {
            case 1:
                setTheme(R.style.OrangeTheme);
                break;
            case 2:
            default:
                setTheme(R.style.GreenTheme);
                break;
            case 3:
                setTheme(R.style.LightGreenTheme);
                break;
            case 4:
                setTheme(R.style.LightBlueTheme);
                break;
            case 5:
                setTheme(R.style.BlueTheme);
                break;
            case 6:
                setTheme(R.style.StrongOrangeTheme);
                break;
        }
    }

    /**
     * The loader callbacks do nothing, and onCreateLoader returns null.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    public void cancelClick(View view) {
        onBackPressed();
    }

    /**
     * In mode 2, RESULT_OK is always set, even with no selection, in which case the intent carries
     * no extras. In mode 1 it is set only when at least one path is chosen; otherwise the activity
     * finishes with whatever result was set before. A single-select image picker returns a String,
     * a multi-select one the whole list, and a video picker the first path.
     */
    public void okClick(View view) {
        if (mode == 2
                || mode == 1 && selectedPaths.size() > 0) {
            Intent intent = new Intent();
            if (selectedPaths.size() > 0) {
                if (adapter.isImagePicker()) {
                    if (adapter.isSingleSelect())
                        intent.putExtra("PhotoPath", selectedPaths.get(0));
                    else
                        intent.putExtra("PhotoPath", selectedPaths);
                } else
                    intent.putExtra("VideoPath", adapter.getSelectedPaths().get(0));
            }
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 16: result of the album detail picker; 1 and 2: camera image and video capture
        if (requestCode == 16) {
            Intent intent = new Intent();
            // A video picked in the album is handed on under "VideoPath", as a captured one is.
            if (resultCode == RESULT_OK && data.getStringExtra("VideoPath") != null) {
                setResult(RESULT_OK, intent.putExtra("VideoPath", data.getStringExtra("VideoPath")));
                finish();
                return;
            }
            // A "PhotoPath" list from the album replaces the shared selection, so choices made
            // inside the album carry over; without that extra the current list stays.
            Serializable paths = data.getSerializableExtra("PhotoPath");
            if (paths != null) {
                selectedPaths.clear();
                selectedPaths.addAll((Collection<? extends String>) paths);
            }
            // Single select returns the first path at once; with nothing selected, the picker
            // stays open unless the album answered RESULT_OK.
            if (singleSelect) {
                if (selectedPaths.size() <= 0) {
                    if (resultCode == RESULT_OK) finish();
                } else {
                    intent.putExtra("PhotoPath", selectedPaths.get(0));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                // RESULT_OK finishes and returns the list only if it is non-empty.
                if (resultCode == RESULT_OK) {
                    if (selectedPaths.size() > 0) {
                        intent.putExtra("PhotoPath", selectedPaths);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled album picker in mode 2 reports its album's count under "Count"
                    // (see onBackPressed). That count is written into the album that was opened,
                    // and then its cell (one past the camera tile) is redrawn.
                    final int selectedIndex = adapter.getSelectedIndex();
                    adapter.getAlbums().get(selectedIndex)
                            .setCount(data.getIntExtra("Count", 0));
                    adapter.notifyItemChanged(selectedIndex + 1);
                }
            }
        } else {
            // Request codes 1 and 2 both refer to the file named by capturedPath.
            final File file = new File(capturedPath);
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    // scanFile registers the new photo with the media store, so galleries and this
                    // picker's folder lists can see it.
                    MediaScannerConnection.scanFile(MediaPickerActivity.this,
                            new String[]{file.getAbsolutePath()}, null, null);
                    Intent intent = new Intent();
                    if (singleSelect)
                        intent.putExtra("PhotoPath", capturedPath);
                    else {
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(capturedPath);
                        intent.putExtra("PhotoPath", paths);
                    }

                    setResult(RESULT_OK, intent);
                    finish();
                } else if (file.exists()) {
                    file.delete();
                    MediaScannerConnection.scanFile(MediaPickerActivity.this,
                            new String[]{file.getAbsolutePath()}, null, null);
                }
            } else if (requestCode == 2) {
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra("VideoPath", capturedPath);
                    MediaScannerConnection.scanFile(MediaPickerActivity.this,
                            new String[]{file.getAbsolutePath()}, null, null);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (file.exists()) {
                    file.delete();
                    MediaScannerConnection.scanFile(MediaPickerActivity.this,
                            new String[]{file.getAbsolutePath()}, null, null);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * In mode 2, the current selection and the count of the only album (index 0) are reported as
     * RESULT_CANCELED, which the opener merges in its request-code-16 branch. Single select
     * finishes plainly, and multi select uses finishAfterTransition so the exit transition plays.
     */
    @Override
    public void onBackPressed() {
        if (mode == 2) {
            Intent intent = new Intent();
            if (adapter.isImagePicker()) {
                intent.putExtra("PhotoPath", adapter.getSelectedPaths());
                intent.putExtra("Count",
                        adapter.getAlbums().get(0).getCount());
            } else if (!adapter.getSelectedPaths().isEmpty())
                intent.putExtra("VideoPath", adapter.getSelectedPaths().get(0));

            setResult(RESULT_CANCELED, intent);
        }
        ViewCompat.setTransitionName(recyclerView, "");
        if (singleSelect)
            finish();
        else
            finishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored here so that a camera result delivered after recreation still finds its file.
        if (savedInstanceState != null)
            capturedPath = savedInstanceState.getString("capturedPath");

        // The theme has to be set before setContentView, which is why preferences are loaded this
        // early.
        preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        applyColorTheme();
        setContentView(R.layout.companity_activity_photo_picker);
        anchorView = findViewById(R.id.picker);
        recyclerView = findViewById(R.id.photoRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3,
                GridLayoutManager.VERTICAL, false));
        TagGroup folder = (TagGroup) getIntent().getSerializableExtra("AlbumDetails");
        TextView toolbarHeading = findViewById(R.id.toolbar_heading);
        // Missing extras default to a single-select image picker.
        singleSelect = getIntent().getBooleanExtra("isSingleSelect", true);
        imagePicker = getIntent().getBooleanExtra("isImagePicker", true);
        // With an album given, only that album is shown (mode 2); otherwise all folders (mode 1)
        if (folder != null) {
            mode = 2;
            ImageView closeImageView = findViewById(R.id.close_fragment);
            closeImageView.setImageResource(R.drawable.icon_back_board);
            // The caller's own selection list is used, so paths chosen in the opening picker and
            // in this album view stay in one list.
            selectedPaths = (ArrayList<String>) getIntent()
                    .getSerializableExtra("PhotoPath");
            ArrayList<TagGroup> albums = new ArrayList<>();
            albums.add(folder);
            adapter = new PhotoPickerAdapter(this, albums, permissionCallback,
                    singleSelect, imagePicker, mode, selectedPaths);
            recyclerView.setAdapter(adapter);
            toolbarHeading.setText(folder.getName());
            // The album key names the grid for the shared-element transition; onBackPressed clears
            // it before finishing.
            ViewCompat.setTransitionName(recyclerView, folder.getKey());

        } else {
            mode = 1;
            selectedPaths = new ArrayList<>();
            toolbarHeading.setText(getString(
                    imagePicker ? R.string.photo_all : R.string.video_all));
            checkStoragePermission();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capturedPath", capturedPath);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Code 12 (storage) re-runs checkStoragePermission on a grant and finishes on a denial or on
     * an empty result array. For code 14, PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so
     * the sum is 0 only when both are granted; for example, 0 + -1 = -1 skips the capture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 12:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    checkStoragePermission();
                else
                    finish();
                break;
            case 14:
                if (grantResults.length == 2
                        && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (imagePicker)
                        launchImageCapture();
                    else
                        launchVideoCapture();
                }
                break;

        }
    }
}
