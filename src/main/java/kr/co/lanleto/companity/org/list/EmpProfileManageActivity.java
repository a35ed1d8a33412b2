/*
 * Shows one employee's profile text and photo, and lets the user replace the profile or background
 * photo from the gallery or the camera, reset it, or edit the profile text. onCreate reads the
 * EmpDto passed under "DTO_Emplist" and loads the photo. The update buttons open an overlay menu
 * inside the layout. Picked or captured images come back through onActivityResult: request code 0
 * is a gallery pick, 1 a camera capture, 2 a uCrop crop and 3 a text edit. The results go to
 * PhotoUploader, or to FileService for a reset. The fields mode, photoType and tempUri carry state
 * between these steps, and AppFlags holds the locally known photo paths.
 */
package kr.co.lanleto.companity.org.list;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;

import app.callback.ImageLoadCallback;
import app.common.AppUtils;
import app.config.SessionInfo;
import app.model2.DataSet;
import model.EmpDto;
import flags.AppFlags;
import app.image.ImageLoader;
import com.bumptech.glide.RequestBuilder;
import app.photo.PhotoModel;
import upload.PhotoUploader;
import request.OrgInfoRequest;
import upload.UploadResult;
import app.remote.FileService;
import app.util.PreferenceStore;

import kr.co.lanleto.companity.controls.LoadingView;
import kr.co.lanleto.companity.photoview.PhotoView;
import kr.co.lanleto.everwork.R;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

/**
 * Implements OrgInfoRequest.OrgInfoRequestListener so it can pass itself to OrgInfoRequest after
 * uploads and deletes; the callbacks at the end of the class do nothing.
 */
public class EmpProfileManageActivity extends Activity implements View.OnClickListener, OrgInfoRequest.OrgInfoRequestListener {

    /**
     * Holds idleState or editState. onClick sets editState whenever the photo overlay is shown,
     * and onBackPressed reads it to decide between closing the overlay and finishing the screen.
     */
    private int mode = 0;
    private static int idleState = 0;
    private static int editState = 1;

    /**
     * These sizes are static, so they are shared by every instance. initViews overwrites them with
     * pixel values: with density 3.0, thumbSize becomes 120 * 3 = 360 and offsetPx becomes 45 * 3
     * = 135.
     */
    private static int layoutWidth = 0;
    private static int moreIconSize = 0;
    private static int thumbSize = 120;
    private static int offsetPx = 45;

    private boolean busy = false;
    /**
     * Gates the full-screen viewer in onCreate. It becomes true when Glide delivers the profile
     * image or a profile upload succeeds, and false again after the thumbnail delete finishes.
     */
    private boolean photoReady = false;

    /**
     * Either "PROFILE" or "BACKGROUND", set in onClick before the overlay opens. It decides the
     * overlay title, the upload type and what a reset deletes. It is saved in onSaveInstanceState
     * because the camera or crop screen may outlive this activity instance.
     */
    private String photoType;
    private TextView profileText;
    private ImageView profileImage;
    RelativeLayout dialogBackground;
    LinearLayout dialogLayout;
    private EmpDto employeeDto;
    private Uri tempUri;
    private ProgressDialog progressDialog;

    /**
     * dialogLayout is only looked up in showPhotoDialog, so that method must have run before this
     * is called.
     */
    private void hideDialog(){
        dialogBackground.setVisibility(View.GONE);
        dialogLayout.setVisibility(View.GONE);
    }
    /**
     * Makes the profile text area as wide as the screen minus the more-icon width. For example,
     * 1080 px - 72 px gives 1008 px.
     */
    private void initViews(){
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;

        int halfHeight = screenHeight / 13;
        moreIconSize = (int) getResources().getDimension(R.dimen.organization_list_profile_more_icon_width_height);
        layoutWidth = screenWidth - moreIconSize;

        thumbSize = (int) (thumbSize * density);
        offsetPx = (int) (offsetPx * density);

        RelativeLayout updateBtnLayout = findViewById(R.id.org_profile_update_btn_lo);
        RelativeLayout updateBgBtnLayout = findViewById(R.id.org_profile_update_background_btn_lo);
        RelativeLayout profileTextLayout = findViewById(R.id.org_profile_profiletv_lo);

        RelativeLayout updatePhotoBtnLayout = findViewById(R.id.org_profile_update_profile_photo_btn_lo);

        profileText = findViewById(R.id.org_profile_profiletv);
        profileImage = findViewById(R.id.org_profile_photo);
        dialogBackground = findViewById(R.id.org_profile_dialog_background);

        Button backButton = findViewById(R.id.org_profile_backbutton);
        Button updateButton = findViewById(R.id.org_profile_update_btn);
        Button updatePhotoButton = findViewById(R.id.org_profile_update_profile_photo_btn);
        Button updateBgButton = findViewById(R.id.org_profile_update_background_btn);

        // Both the wrapping layouts and the buttons inside them route to onClick, which handles
        // each pair of IDs as one case.
        updateBtnLayout.setOnClickListener( this );
        updateBgBtnLayout.setOnClickListener( this );
        updatePhotoBtnLayout.setOnClickListener( this );

        backButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        updatePhotoButton.setOnClickListener(this);
        updateBgButton.setOnClickListener(this);


        RelativeLayout.LayoutParams profileLayoutParams = new RelativeLayout.LayoutParams(
                layoutWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        profileTextLayout.setLayoutParams(profileLayoutParams);
    }
    /**
     * Runs as a chain through the completion callback. A PROFILE delete that succeeds starts a
     * THUMB delete. Only the THUMB step clears AppFlags.profilePath, refreshes org info, resets
     * photoReady and reloads the image view. A BACKGROUND delete clears AppFlags.backgroundPath
     * and refreshes org info with false. A failed delete stops the chain silently.
     */
    private void deletePhoto(final String type){
        FileService.FileOperationListener fosl = new FileService.FileOperationListener() {
            @Override
            public void onComplete(boolean isSuccess) {
                if(isSuccess){
                    if(type.equals("PROFILE")){
                        deletePhoto("THUMB");
                    }else if(type.equals("BACKGROUND")){
                        AppFlags.backgroundPath = "";
                        OrgInfoRequest orgInfoRequest = new OrgInfoRequest(EmpProfileManageActivity.this,EmpProfileManageActivity.this);
                        orgInfoRequest.requestOrgInfo(false);
                    }else if(type.equals("THUMB")){
                        AppFlags.profilePath = "";
                        OrgInfoRequest orgInfoRequest = new OrgInfoRequest(EmpProfileManageActivity.this,EmpProfileManageActivity.this);
                        orgInfoRequest.requestOrgInfo(true);
                        photoReady = false;
                        loadProfileImage();
                    }
                }
            }

            @Override
            public void onFileSaved(boolean isSuccess, String path, String type) {

            }

            @Override
            public void onUploadResult(UploadResult data) {

            }
        };
        FileService mFileService = new FileService(this,fosl);

        // Each backslash in the server directory is doubled, then folder segments already written
        // with doubled backslashes are appended. A directory of srv\files becomes
        // srv\\files\\Org\\Profile\\EmpSeq_42.Jpg. An unknown type adds no folder, so the file
        // name follows the directory directly.
        String path = SessionInfo.fileServerDir.replace("\\","\\\\");
        if(type.equals("PROFILE")){
            path += "\\\\Org\\\\Profile\\\\";
        }else if(type.equals("BACKGROUND")){
            path += "\\\\Org\\\\Background\\\\";
        }else if(type.equals("THUMB")){
            path += "\\\\Org\\\\Thumbnail\\\\";
        }

        // The same file name is used in the Profile, Background and Thumbnail folders, so the
        // folder alone tells the three files apart.
        String fileName = "EmpSeq_" + employeeDto.getEmpSeq() + ".Jpg";
        path += fileName;

        // The delete endpoint is the stored FileServiceUrl with "delete" appended. The file name
        // and the full server path are sent separately.
        String profileUrl = new PreferenceStore(this).getString("FileServiceUrl", "") +  "delete";
        mFileService.deleteAsync(profileUrl, fileName,path);

    }
    /**
     * For the signed-in employee with a known local path, it loads the local file from
     * AppFlags.profilePath. Otherwise it loads a PhotoModel that names the server file, the type
     * and the download URL. It returns that download URL so onCreate's full-screen viewer can
     * build the same model.
     */
    private String loadProfileImage() {

        String profileUrl = new PreferenceStore(this).getString("FileServiceUrl", "") +  "downloadWithInfo";

        Object model;
        if(employeeDto.getEmpSeq() == SessionInfo.empSeq && AppFlags.profilePath != null){
            model  = AppFlags.profilePath;
        }else{
            model = new PhotoModel("EmpSeq_" + employeeDto.getEmpSeq() + ".Jpg", "PROFILE", profileUrl);
        }
        RequestBuilder<Drawable> request = ImageLoader.with(this).load(model)
                .error(R.drawable.icon_img_none_map)
                .diskCacheStrategy(DiskCacheStrategy.DATA);
                // Using the photo path as the Glide signature keys the cached image to that path,
                // so a changed path makes Glide load again instead of reusing the old cached
                // result.
                if(employeeDto.getPhotoPath() != null){
                    request = request.signature(new ObjectKey(employeeDto.getPhotoPath()));
                }
        request.fitCenter()
               .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target targetView, DataSource dataSource, boolean isFirstResource) {
                        photoReady = true;
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target targetView, boolean isFirstResource) {

                        return false;

                    }
                })
               .into(profileImage);

        return profileUrl;
    }
    /**
     * Returns the DATA column of the first row for the picked image URI, or null when there is no
     * row or no readable column.
     */
    private String getPathFromUri(Uri uri){
        String[] proj = { MediaStore.Images.Media.DATA };

        // Only the DATA column is requested. It holds a file path that uploadPhoto can read
        // directly.
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        String imgPath = null;
        try {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(proj[0]);

                if (column_index >= 0) {
                    imgPath = cursor.getString(column_index);
                }
            }
        } finally {
            // The finally block closes the cursor even when reading the column throws.
            cursor.close();
        }
        return imgPath;
    }
    /**
     * Clearing the field lets showProgress build a fresh dialog the next time, because
     * showProgress does nothing while the field is non-null.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Shows an overlay that is part of the activity layout, not a separate Dialog window. Tapping
     * the dimmed background reaches the org_profile_dialog_background case in onClick, which
     * closes the overlay.
     */
    private void showPhotoDialog(){
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;

        int fortyEight = screenWidth /8;
        int forty = screenHeight /12;
        dialogBackground.setOnClickListener(this);
        dialogBackground.setVisibility(View.VISIBLE);

        dialogLayout = findViewById(R.id.org_profile_dialog);

        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        // Starts the menu at half the screen height. A 1920 px tall screen puts its top at y =
        // 960.
        dialogLayout.setY(screenHeight/2);
        dialogLayout.setVisibility(View.VISIBLE);

        // Each menu row is 54 dp high. At density 2.75 that is (int) 148.5 = 148 px.
        LinearLayout.LayoutParams dialogItemParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,(int) (density * 54));

        RelativeLayout dialogTitleLayout = findViewById(R.id.org_profile_dialog_title);
        RelativeLayout dialogAlumbLayout = findViewById(R.id.org_profile_dialog_album);
        RelativeLayout dialogCameraLayout = findViewById(R.id.org_profile_dialog_camera);
        RelativeLayout dialogInitLayout = findViewById(R.id.org_profile_dialog_init);


        dialogTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
        dialogAlumbLayout.setGravity(Gravity.CENTER_VERTICAL);
        dialogCameraLayout.setGravity(Gravity.CENTER_VERTICAL);
        dialogInitLayout.setGravity(Gravity.CENTER_VERTICAL);

        dialogTitleLayout.setLayoutParams(dialogItemParams);
        dialogAlumbLayout.setLayoutParams(dialogItemParams);
        dialogCameraLayout.setLayoutParams(dialogItemParams);
        dialogInitLayout.setLayoutParams(dialogItemParams);


        dialogAlumbLayout.setOnClickListener(this);
        dialogCameraLayout.setOnClickListener(this);
        dialogInitLayout.setOnClickListener(this);


        TextView textView = (TextView)dialogTitleLayout.findViewById(R.id.org_profile_title_tv);
        // Any photoType other than "PROFILE" gets the background-photo title.
        int title =  photoType.equals("PROFILE") ? R.string.org_empinfo_dialog_profilephoto :
                                 R.string.org_profile_background_photo;
        textView.setText(title);
    }
    /**
     * Returns to idle and hides the overlay before leaving, so the screen is not left in editState
     * when the picker returns. The pick result comes back to onActivityResult under request code
     * 0.
     */
    private void openGallery(){
        mode = idleState;
        hideDialog();

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 0);
    }
    private void openCamera(){
        mode = idleState;
        hideDialog();

        // The name uses the current time in milliseconds, giving tmp_<millis>.JPEG, so each
        // capture gets a new file name.
        String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".JPEG";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File path = Environment.getExternalStorageDirectory();
        File dir = new File(path, "Download/MobileERP/Org/Temp");

        if(!dir.exists()){
            dir.mkdirs();
        }

        // Empties the temp folder first, so only the file for the current capture remains there.
        File[] orgFiles = dir.listFiles();
        if(orgFiles != null){
            for( File f : orgFiles ){
                f.delete();
            }
        }

        File mFile = new File(path,"Download/MobileERP/Org/Temp" + File.separator + url);

        try{
            mFile.createNewFile();
            tempUri = Uri.fromFile(mFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", mFile));
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 1);

        }catch(IOException e){
            e.printStackTrace();
        }

    }
    /**
     * Creates at most one non-cancelable spinner at a time. Its content is replaced by a
     * FrameLayout holding a centred LoadingView, sized from the loading_anim_size dimension.
     */
    private void showProgress(){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this, R.style.SpinnerTheme);
            progressDialog.setCancelable(false);
            progressDialog.show();

            //layout1
            FrameLayout layout = new FrameLayout(this);
            //layout2 - animation
            LoadingView loadingView = new LoadingView(this);
            int loadingAnimViewSize = (int) getResources().getDimension(R.dimen.loading_anim_size);
            loadingView.setLayoutParams(new FrameLayout.LayoutParams(loadingAnimViewSize, loadingAnimViewSize, Gravity.CENTER));
            //add layouts
            layout.addView(loadingView);

            //set layout to dialog
            progressDialog.setContentView(layout);

            //start loading animation
            loadingView.startAnimation();
        }
    }
    /**
     * Shows the spinner, then uploads the file. A successful PROFILE upload shows the local file
     * at once, refreshes org info and records the path in AppFlags. It then builds a thumbnail
     * whose completion uploads it as "THUMB". That nested call finds the spinner already showing,
     * so the spinner stays up until a later callback falls into the else branch.
     */
    private void uploadPhoto(final String fileName, String type, final String path){
        PhotoUploader mPhotoUploader = new PhotoUploader(this, new PhotoUploader.PhotoUploadListener() {
            @Override
            public void onUploaded(boolean isSuccess, final String fileName, String type) {
                // The type tested here is the one the uploader reports back, not the outer
                // parameter.
                if(isSuccess && type.equals("PROFILE")){
                    photoReady = true;
                    ImageLoader.with(profileImage).load(path).fitCenter().into(profileImage);

                    OrgInfoRequest orgInfoRequest = new OrgInfoRequest(EmpProfileManageActivity.this,EmpProfileManageActivity.this);
                    orgInfoRequest.requestOrgInfo(true);

                    ImageLoadCallback ilc = new ImageLoadCallback() {
                        @Override
                        public void onComplete() {

                            // This local path shadows the outer one and points to where the
                            // thumbnail is read from for the THUMB upload.
                            String path = Environment.getExternalStorageDirectory().toString()
                                            + File.separator + "Download/MobileERP/Org/ThumbNail" + File.separator + fileName ;
                            uploadPhoto(fileName, "THUMB", path);

                        }
                    };

                    AppUtils.loadThumbnail(fileName, path, ilc,EmpProfileManageActivity.this);
                    AppFlags.profilePath = path;

                }else{
                    // Every callback except a successful PROFILE upload ends here: a BACKGROUND
                    // result, a THUMB result or any failure. So the spinner is dismissed only
                    // here.
                    if(isSuccess && type.equals("BACKGROUND")){
                        AppFlags.backgroundPath = path;
                        OrgInfoRequest orgInfoRequest = new OrgInfoRequest(EmpProfileManageActivity.this,EmpProfileManageActivity.this);
                        orgInfoRequest.requestOrgInfo(false);

                    }

                    dismissProgressDialog();
                }
            }
        });

        showProgress();
        mPhotoUploader.upload(fileName, type,path);



    }

    /**
     * A gallery pick (0) is uploaded directly with no crop. A camera capture (1) is sent to uCrop,
     * which returns under 2. A crop result (2) is uploaded from tempUri's path. A text edit (3)
     * updates the view and the DTO. In every photo case, a photoType other than "BACKGROUND" is
     * uploaded as PROFILE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch(requestCode){
                case 0: {
                    String fileName = "EmpSeq_" + employeeDto.getEmpSeq() + ".Jpg";
                    String path = getPathFromUri(data.getData());
                    // A URI whose DATA column is missing or unreadable gives null, and then
                    // nothing is uploaded.
                    if(path == null) break;

                    if(photoType.equals("BACKGROUND")) {
                        uploadPhoto(fileName, "BACKGROUND", path);
                    }else{
                        uploadPhoto(fileName, "PROFILE", path);
                    }

                }break;
                case 1:{

                    UCrop.Options options = new UCrop.Options();
                    // uCrop takes gestures for its scale, rotate and aspect-ratio tabs in that
                    // order. Here each of the first two tabs allows only its own gesture, and the
                    // aspect-ratio tab allows all of them.
                    options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);

                    int color = ContextCompat.getColor(this, R.color.color_set_green);

                    options.setToolbarColor(color);
                    options.setStatusBarColor(color);
                    options.setActiveWidgetColor(color);

                    // The crop writes back into tempUri, which is why case 2 can read tempUri's
                    // path and needs no data from the returned intent.
                    startActivityForResult(UCrop.of(tempUri, tempUri)
                         .withOptions(options)
                         .getIntent(this), 2);

                }break;
                case 2 : {

                    String path = tempUri.getPath();
                    String fileName = "EmpSeq_" + employeeDto.getEmpSeq() + ".Jpg";

                    if(photoType.equals("BACKGROUND")) {
                        uploadPhoto(fileName, "BACKGROUND", path);
                    }else{
                        uploadPhoto(fileName, "PROFILE", path);
                    }

                }break;
                case 3: {
                    // Only a non-null text from ProfileEditActivity replaces the current text.
                    // Otherwise the view and the DTO stay as they were.
                    String content = data.getStringExtra("ProfileContent");
                    if(content != null) {
                        profileText.setText(content);
                        employeeDto.setProfileText(content);
                    }
                }break;
            }

        }else if(resultCode == RESULT_CANCELED){
            // Cancelling the picker, camera or crop only logs an error. Nothing is uploaded, and
            // the spinner was never shown.
            if (requestCode == 0 || requestCode == 1 || requestCode == 2 ){
                Log.e("skTest","getProfileImage Failure _ Activity Result canceled");
            }
        }
    }
    /**
     * In idle mode it returns the possibly edited DTO with RESULT_OK and finishes. In edit mode it
     * only closes the overlay. The default back behaviour is never invoked, so this method decides
     * alone.
     */
    @Override
    public void onBackPressed() {

        if(mode == idleState) {
            Intent intent = new Intent();
            intent.putExtra("DTO_Emplist", employeeDto);
            setResult(RESULT_OK, intent);

            finish();
        }

        if(mode == editState) {
            hideDialog();
            mode = idleState;
        }
    }
    @Override
    public void onClick(View view) {

        // The background cases set the type and deliberately fall through into the profile cases.
        // Because type is then no longer empty, only the profile buttons set "PROFILE", and both
        // paths share the lines that store photoType and open the menu.
        String type = "";
        switch (view.getId()){
            case R.id.org_profile_update_background_btn:
            case R.id.org_profile_update_background_btn_lo:
                Log.i("skTest", "update_background_btn");
                mode = editState;
                type = "BACKGROUND";
            case R.id.org_profile_update_profile_photo_btn:
            case R.id.org_profile_update_profile_photo_btn_lo: {
                if(type.equals("")){
                    mode = editState;
                    type = "PROFILE";
                }
                photoType = type;
                showPhotoDialog();
            }break;
            case R.id.org_profile_update_btn:
            case R.id.org_profile_update_btn_lo:{
                // Passes the current text to the editor and waits for request code 3, handled in
                // onActivityResult.
                Intent intent = new Intent(this, ProfileEditActivity.class);
                intent.putExtra("ProfileContent",employeeDto.getProfileText());
                startActivityForResult(intent,3);
            }break;
            case R.id.org_profile_backbutton:{
                // The same as an idle back press: it returns the DTO so the caller sees profile
                // text changes.
                Intent intent = new Intent();
                intent.putExtra("DTO_Emplist", employeeDto);
                setResult(RESULT_OK, intent);

                finish();

            }break;
            case R.id.org_profile_dialog_background:
                mode = idleState;
                hideDialog();
                break;

            case R.id.org_profile_dialog_album: {
                // Without read-storage permission, it either shows a snackbar whose action opens
                // the app's settings page, when a rationale is due, or requests the permission
                // with code 11. onRequestPermissionsResult then opens the gallery if the
                // permission is granted.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Snackbar.make(dialogBackground, R.string.storage_permission_info, Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Open Permission Setting Screen
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                }).show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                11);
                    }
                } else {
                    openGallery();
                }
                break;
            }
            case R.id.org_profile_dialog_camera:{

                int permissionCheckCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                int permissionCheckExterWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE, because openCamera
                // writes the capture file to external storage. Missing either one leads to the
                // rationale snackbar or a request with code 12.
                if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED ||
                    permissionCheckExterWrite != PackageManager.PERMISSION_GRANTED) {

                    boolean isCameraPer = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                    boolean isStoragePer = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (isCameraPer || isStoragePer) {
                        Snackbar.make(dialogBackground, R.string.camera_storage_permission_info, Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Open Permission Setting Screen
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                }).show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                12);
                    }
                } else {
                    openCamera();

                }
            }break;
            // The reset removes whichever photo the overlay was opened for. The overlay closes at
            // once, while the delete and any follow-up run when FileService reports back.
            case R.id.org_profile_dialog_init: {
                deletePhoto(photoType);
                mode = idleState;
                hideDialog();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tempUri and photoType are restored before anything else, so camera and crop results
        // delivered to a recreated activity still find the capture file and the photo type.
        if(savedInstanceState != null){
            tempUri = savedInstanceState.getParcelable("tempUri");
            photoType = savedInstanceState.getString("photoType");
        }
        setContentView(R.layout.org_emp_profile_manage);
        initViews();

        // The screen requires an EmpDto in the intent: every later step reads employeeDto without
        // a null check.
        employeeDto = (EmpDto) getIntent().getSerializableExtra("DTO_Emplist");

        // Null or empty profile text shows the placeholder string from resources instead.
        if(employeeDto.getProfileText() != null && !employeeDto.getProfileText().isEmpty()){
            profileText.setText(employeeDto.getProfileText().toString());
        }else{
            profileText.setText(getResources().getString(R.string.org_profile_ment));
        }
        //Load Profile Image
        final String url = loadProfileImage();

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The viewer opens only after an image has loaded or been uploaded, so it never
                // shows an empty photo.
                if(!photoReady) return;

                // custom dialog
                final Dialog dialog = new Dialog(EmpProfileManageActivity.this, R.style.FullDialogTheme);

                final Button button = new Button(EmpProfileManageActivity.this);
                final FrameLayout layout = new FrameLayout(EmpProfileManageActivity.this);
                layout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                button.setBackgroundResource(R.drawable.icon_back);
                button.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        dialog.dismiss();
                    }
                });

                // The PhotoView starts centred and not zoomable, so the error drawable is not
                // stretched. It switches to FIT_CENTER with zoom once the real image is ready.
                final PhotoView view = new PhotoView(EmpProfileManageActivity.this);
                view.setScaleType(ImageView.ScaleType.CENTER);
                view.getIPhotoViewImplementation().setZoomable(false);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                // Chooses the same source as loadProfileImage, so the full-screen view matches the
                // thumbnail shown on the page.
                Object model;
                if(employeeDto.getEmpSeq() == SessionInfo.empSeq && AppFlags.profilePath != null){
                    model = AppFlags.profilePath;
                }else{
                    model = new PhotoModel("EmpSeq_" + employeeDto.getEmpSeq() + ".Jpg", "PROFILE", url);
                }

                // An override of Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the image is
                // loaded at full size rather than scaled to the view.
                RequestBuilder<Drawable> request = ImageLoader.with(EmpProfileManageActivity.this).load(model)
                       .error(R.drawable.icon_img_none_map)
                       .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                       .diskCacheStrategy(DiskCacheStrategy.DATA);


                if(employeeDto.getPhotoPath() != null){
                    request = request.signature(new ObjectKey(employeeDto.getPhotoPath()));
                }

                request.listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target targetView, DataSource dataSource, boolean isFirstResource) {
                        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        view.getIPhotoViewImplementation().setZoomable(true);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target targetView, boolean isFirstResource) {
                        return false;
                    }
                }).into(view);

                layout.addView(view);

                int closeBtnSize = (int) getResources().getDimension(R.dimen.close_btn_height_width);
                // Added after the PhotoView with no gravity, so the close button sits at the
                // top-left corner, above the image.
                layout.addView(button, new FrameLayout.LayoutParams(closeBtnSize,closeBtnSize));

                dialog.setContentView(layout,
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));

                dialog.show();
            }
        });

    }
    /**
     * Saves the two fields that onCreate restores, because the camera and crop flow depends on
     * them after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tempUri", tempUri);
        outState.putString("photoType", photoType);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Request code 11 comes only from the album case in onClick. Its result array
                    // is empty if the request was cancelled, hence the length check.
                    openGallery();
                }
                break;
            }
            case 12: {
                if(grantResults.length == 2) {
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only
                    // when both are granted. For example, 0 + (-1) = -1 does not open the camera.
                    int permissionCheck = grantResults[0] + grantResults[1];
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    }
                }
                break;
            }
        }
    }
    /**
     * Any message clears busy. The handler is created during construction, so it is tied to the
     * thread that built the activity.
     */
    private Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            busy = false;
        }
    };
    /**
     * Org info requests made after uploads and deletes report back here and in the methods below.
     * All of them are empty, so a refresh does not change anything on this screen.
     */
    @Override
    public void onEmpListReceived(DataSet.Database db) {

    }
    @Override
    public void onDeptListReceived(DataSet.Database db) {

    }
    @Override
    public void onEmpInfoReceived(DataSet.Database db) {

    }
    @Override
    public void onCodeListReceived(DataSet.Database db) {

    }
    @Override
    public void onDutyListReceived(DataSet.Database db) {

    }
    @Override
    public void onCompanyListReceived(DataSet.Database db) {

    }
    @Override
    public void onPositionListReceived(DataSet.Database db) {

    }
    @Override
    public void onFavoriteListReceived(DataSet.Database db) {

    }
    @Override
    public void onGroupListReceived(DataSet.Database db) {

    }
}
