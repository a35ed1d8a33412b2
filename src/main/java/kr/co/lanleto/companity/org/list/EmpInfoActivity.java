/*
 * Shows one employee's profile card: name, department, profile text, a photo and a background
 * image, plus info rows fetched from the server for that employee. onCreate reads the passed
 * EmpDto, marks it bookmarked if its key is in saved preferences, builds the views, asks
 * OrgInfoRequest for the detail rows and loads both images. For other employees the buttons dial,
 * text, mail or add a contact. For the signed-in user they open profile editing or a sheet to
 * pick, shoot or reset a photo, which leads through onActivityResult to uploadPhoto or
 * deletePhoto. Both paths end by reloading images through loadImages. On exit the possibly changed
 * EmpDto is returned, with RESULT_OK only when the bookmark, profile text or profile photo
 * changed.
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
import android.provider.ContactsContract;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;

import app.common.AppUtils;
import app.callback.ImageLoadCallback;
import app.store.MessageDatabase;
import app.model2.DataSet.Database;
import model.EmpDto;
import app.remote.FileService;
import flags.AppFlags;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import app.image.ImageLoader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import kr.co.lanleto.companity.controls.LoadingView;
import kr.co.lanleto.companity.photoview.PhotoView;
import kr.co.lanleto.everwork.R;
import request.OrgInfoRequest;
import app.photo.PhotoModel;
import app.config.SessionInfo;
import app.base.BaseActivity;
import upload.UploadResult;
import upload.PhotoUploader;
import app.util.DataSetHelper;
import app.util.PreferenceStore;

/**
 * Acts as its own click listener for most views and as the OrgInfoRequest listener, so one onClick
 * switch and the onXxxReceived callbacks carry the screen's behaviour.
 */
public class EmpInfoActivity extends BaseActivity implements View.OnClickListener, OrgInfoRequest.OrgInfoRequestListener {
    /**
     * One fourteenth of the screen height in pixels, set in initViews and used as the unit for the
     * heights of the main blocks.
     */
    private static int unitHeight;
    private static float profileSizePx = 45.f;
    /**
     * Values for dialogMode; MODE_SELECT means the photo source sheet is open, so Back closes the
     * sheet instead of leaving the screen.
     */
    private static int MODE_NONE = 0;
    private static int MODE_SELECT = 1;

    private PreferenceStore prefs;
    /**
     * Becomes true once the profile image has loaded (or a new one was uploaded); the
     * tap-to-enlarge viewer does nothing while it is false.
     */
    private boolean photoLoaded = false;
    private EmpDto emp;
    /**
     * True when the shown employee is the signed-in user; this decides which button row is shown
     * and which change test is used on exit.
     */
    private boolean isMine;
    /**
     * Bookmark state when the screen opened; compared with emp's current bookmark on exit to
     * decide the result code.
     */
    private boolean isBookmarked;

    /**
     * Profile text at open, with null stored as "", so the exit check can compare it with the
     * current text the same way.
     */
    private String originalName;
    private Uri cameraImageUri;
    /**
     * Either "PROFILE" or "BACKGROUND", set by the button that opened the photo sheet; it picks
     * the sheet title, the upload type and what a reset deletes.
     */
    private String photoType;

    private int dialogMode = MODE_NONE;

    private LinearLayout infoLayout;
    private RelativeLayout dialogBackground;
    private LinearLayout dialogLayout;
    private RelativeLayout backgroundImgLayout;
    private ImageView profileImage,backgroundImage;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture file and photo kind, so a result that arrives after the activity
        // was recreated behind the camera or crop screen still knows where the photo is and what
        // it is for.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
            photoType = savedInstanceState.getString("photoType");
        }
        setContentView(R.layout.org_empinfo);

        prefs = new PreferenceStore(this);

        Intent intent = getIntent();
        emp = (EmpDto)intent.getSerializableExtra("DTO_Emplist");
        // Compared by EmpSeq with the session's own employee number.
        isMine = emp.getEmpSeq() == SessionInfo.empSeq;
        String bookmarkUsers = prefs.getString("Bookmark_EmpSeq", "");

        // Bookmarks are stored as one string of entries shaped "~,<seq>-,"; the delimiters on both
        // sides keep seq 1 ("~,1-,") from matching inside "~,12-,".
        if (bookmarkUsers.contains("~," + emp.getEmpSeq() + "-,")) {
            emp.setBookmark(1);
        }
        isBookmarked = emp.getBookmark() == 1;
        // Must run before initViews, which does not read it, but onBackPressed and the close
        // button depend on it being non-null.
        if(emp.getProfileText() != null)
            originalName = emp.getProfileText();
        else
            originalName = "";
        // Views are built first because the request and the image loads below write into
        // infoLayout, profileImage and backgroundImage.
        initViews();

        OrgInfoRequest orgRequest = new OrgInfoRequest(this, this);
        orgRequest.requestInfo(SessionInfo.companySeq, emp.getEmpSeq());
        loadImages();
        // Set after initViews, so this viewer listener replaces the activity listener registered
        // there for profileImage.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is shown until the thumbnail has loaded, so the viewer is only opened
                // for a photo that exists.
                if(!photoLoaded)
                    return;
                String url = prefs.getString("FileServiceUrl", "") + "downloadWithInfo";
                final Dialog dialog = new Dialog(EmpInfoActivity.this, R.style.FullDialogTheme);
                Button closebtn = new Button(EmpInfoActivity.this);
                FrameLayout layout = new FrameLayout(EmpInfoActivity.this);
                layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                closebtn.setBackgroundResource(R.drawable.icon_cancel);
                closebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                PhotoView photoView = new PhotoView(EmpInfoActivity.this);
                // Starts cropped and not zoomable; once the full image arrives the listener
                // switches to fit-center with zoom on, so a placeholder or error image cannot be
                // zoomed.
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photoView.getIPhotoViewImplementation().setZoomable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                RequestManager request = ImageLoader.with(EmpInfoActivity.this);
                // For the user's own card, a local path kept in AppFlags after an upload takes
                // precedence; otherwise the image is fetched by file name and kind from the file
                // service's downloadWithInfo endpoint.
                Object url_model = emp.getEmpSeq() == SessionInfo.empSeq && AppFlags.profilePath != null ?
                        AppFlags.profilePath : new PhotoModel("EmpSeq_" + emp.getEmpSeq() + ".Jpg",
                        "PROFILE", url);
                RequestBuilder<Drawable> builder = request.load(url_model).error(R.drawable.icon_img_none_map)
                        .diskCacheStrategy(DiskCacheStrategy.DATA);
                // Using the photo path as the cache signature makes Glide treat a changed path as
                // a new image instead of serving the disk-cached copy.
                builder = emp.getPhotoPath() != null ?
                        builder.signature(new ObjectKey(emp.getPhotoPath())) : builder;
                // Returning false from both callbacks lets Glide go on to set the image or the
                // error drawable into the view as usual.
                builder.listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target,
                                                boolean isFirstResource) {return false;}
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        photoView.getIPhotoViewImplementation().setZoomable(true);
                        return false;
                    }
                }).into(photoView);
                layout.addView(photoView);
                // The close button is sized from a dimension resource and, added second, sits over
                // the top-left corner of the photo in the FrameLayout.
                int sizePx= (int)getResources().getDimension(R.dimen.close_btn_height_width);
                layout.addView(closebtn, new FrameLayout.LayoutParams(sizePx, sizePx));
                dialog.setContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                dialog.show();
            }
        });
    }

    /**
     * Hides the photo source sheet and its dimmed backdrop; it does not change dialogMode, so
     * callers reset that themselves.
     */
    private void hideDialog() {
        dialogBackground.setVisibility(View.GONE);
        dialogBackground.setClickable(false);
        dialogLayout.setVisibility(View.GONE);
    }

    /**
     * photoType must be set before this is called, since the title is chosen from it.
     */
    private void showDialog() {
        ((TextView)dialogLayout.findViewById(R.id.org_empinfo_title_tv)).
                setText(photoType.equals("PROFILE") ?
                        R.string.org_empinfo_dialog_profilephoto : R.string.org_profile_background_photo);
        dialogBackground.setVisibility(View.VISIBLE);
        dialogLayout.setVisibility(View.VISIBLE);
        dialogBackground.setClickable(true);
    }

    /**
     * Lays the screen out in units of unitHeight: background 4 units, main block 3, button row 2,
     * whole header 5. For example, a 2800 px tall screen gives unitHeight 200, a 800 px background
     * and a 400 px button row.
     */
    private void initViews() {
        int w, h;
        float dp =
                getApplicationContext().getResources().getDisplayMetrics().density;

        h=getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        w=getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        // Integer division, so any remainder of the height is dropped.
        unitHeight =(h / 14);
        profileSizePx *= dp;
        TextView nameTV = findViewById(R.id.org_empinfo_nametv);
        // Name and department are both pushed down by a quarter of the profile_layout dimension
        // plus the name margin so they line up under the photo.
        float nameY = getResources().getDimension(R.dimen.profile_layout) / 4 +
                getResources().getDimension(R.dimen.empname_margin_top);
        String empname = emp.getName();
        nameTV.setText(empname);
        nameTV.setY(nameY);
        TextView deptnameTV = findViewById(R.id.org_empinfo_deptanmetv);
        String deptname = emp.getDeptName();
        deptnameTV.setText(deptname);

        TextView positionNameTV = findViewById(R.id.org_empinfo_profile);
        String position = emp.getProfileText();
        positionNameTV.setText(position);

        Button bookmark = (Button) findViewById(R.id.org_empinfo_bookmarkbtn);
        // A user cannot bookmark themselves, so the button is hidden on their own card.
        if (isMine) {
            bookmark.setVisibility(View.GONE);
        }
        bookmark.setBackgroundResource(isBookmarked ? R.drawable.icon_bookmark_on_1 : R.drawable.icon_bookmark);

        RelativeLayout photoLayout = (RelativeLayout) findViewById(R.id.org_empinfo_photo_layout);
        profileImage = (ImageView)findViewById(R.id.org_empinfo_photo);
        // Places the photo block so its top sits three quarters of its own height above the bottom
        // of the 4-unit background, leaving it overlapping the background's lower edge.
        photoLayout.setY(unitHeight * 4 - (getResources().getDimension(R.dimen.profile_layout) / 2 +
                getResources().getDimension(R.dimen.profile_layout) / 4));
        backgroundImage = (ImageView) findViewById(R.id.emp_bg_image);
        Button close = findViewById(R.id.org_empinfo_closebtn);
        close.setOnClickListener(this);

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.org_empinfo_profile_mainlayout);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , unitHeight * 3));

        LinearLayout deptDescripLayout = (LinearLayout)findViewById(R.id.org_empinfo_profile_deptlayout);
        deptDescripLayout.setY(nameY);

        infoLayout = (LinearLayout) findViewById(R.id.org_emplinfo_infolayout);
        dialogBackground = findViewById(R.id.org_empinfo_dialog_background);
        dialogLayout = findViewById(R.id.org_empinfo_dialog);

        backgroundImgLayout = findViewById(R.id.org_empinfo_backgroundImg);
        LinearLayout empMainLayout = findViewById(R.id.org_empinfo_mainlayout);
        LinearLayout btnMainLayout = findViewById(R.id.org_empinfo_btn_mainlayout);
        LinearLayout extensionBtn, cellphoneBtn, smsBtn, mailBtn, saveBtn;
        extensionBtn = findViewById(R.id.org_empinfo_extension_btn_layout);
        cellphoneBtn = findViewById(R.id.org_empinfo_cellphone_btn_layout);
        smsBtn = findViewById(R.id.org_empinfo_sms_btn_layout);
        mailBtn = findViewById(R.id.org_empinfo_mail_btn_layout);
        saveBtn = findViewById(R.id.org_empinfo_save_btn_layout);

        LinearLayout profileBtn, backgroundBtn, profilePhotoBtn;
        profileBtn = findViewById(R.id.org_empinfo_profile_change_btn_layout);
        backgroundBtn = findViewById(R.id.org_empinfo_background_photo_change_btn_layout);
        profilePhotoBtn = findViewById(R.id.org_empinfo_profile_photo_change_btn_layout);

        // Width is the full screen width in pixels rather than MATCH_PARENT.
        LinearLayout.LayoutParams backgroundParam = new LinearLayout.LayoutParams(w, unitHeight * 4);
        LinearLayout.LayoutParams btnMainParam = new LinearLayout.LayoutParams(w, unitHeight * 2);
        RelativeLayout dialogTitle, dialogAlbum, dialogCamera, dialogInit;
        dialogTitle = findViewById(R.id.org_empinfo_dialog_title);
        dialogAlbum = findViewById(R.id.org_empinfo_dialog_album);
        dialogCamera = findViewById(R.id.org_empinfo_dialog_camera);
        dialogInit = findViewById(R.id.org_empinfo_dialog_init);

        backgroundImgLayout.setLayoutParams(backgroundParam);

        btnMainLayout.setLayoutParams(btnMainParam);

        btnMainLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        // Own card shows three edit buttons at a third of the width each; other cards show five
        // contact buttons at a fifth each. All eight get listeners below, but only the visible
        // ones can be tapped.
        if(isMine) {
            LinearLayout.LayoutParams profileBtnParam = new LinearLayout.LayoutParams(w/3, ViewGroup.LayoutParams.MATCH_PARENT);
            profileBtn.setLayoutParams(profileBtnParam);
            backgroundBtn.setLayoutParams(profileBtnParam);
            profilePhotoBtn.setLayoutParams(profileBtnParam);
            profileBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            backgroundBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            profilePhotoBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            profileBtn.setVisibility(View.VISIBLE);
            backgroundBtn.setVisibility(View.VISIBLE);
            profilePhotoBtn.setVisibility(View.VISIBLE);
        }
        else {
            LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(w/5, ViewGroup.LayoutParams.WRAP_CONTENT);

            extensionBtn.setLayoutParams(btnParam);
            cellphoneBtn.setLayoutParams(btnParam);
            smsBtn.setLayoutParams(btnParam);
            mailBtn.setLayoutParams(btnParam);
            saveBtn.setLayoutParams(btnParam);

            extensionBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            cellphoneBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            smsBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            mailBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            saveBtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

            extensionBtn.setVisibility(View.VISIBLE);
            cellphoneBtn.setVisibility(View.VISIBLE);
            smsBtn.setVisibility(View.VISIBLE);
            mailBtn.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.VISIBLE);
        }


        empMainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, unitHeight * 5));
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        // The sheet starts at half the screen height and each of its four rows is 54 dp tall.
        dialogLayout.setY(h / 2);
        LinearLayout.LayoutParams dialogTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(54 * dp));
        dialogTitle.setGravity(Gravity.CENTER_VERTICAL);
        dialogAlbum.setGravity(Gravity.CENTER_VERTICAL);
        dialogCamera.setGravity(Gravity.CENTER_VERTICAL);
        dialogInit.setGravity(Gravity.CENTER_VERTICAL);
        dialogTitle.setLayoutParams(dialogTextParam);
        dialogAlbum.setLayoutParams(dialogTextParam);
        dialogCamera.setLayoutParams(dialogTextParam);
        dialogInit.setLayoutParams(dialogTextParam);

        bookmark.setOnClickListener(this);
        extensionBtn.setOnClickListener(this);
        cellphoneBtn.setOnClickListener(this);
        smsBtn.setOnClickListener(this);
        mailBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        profileBtn.setOnClickListener(this);
        backgroundBtn.setOnClickListener(this);
        profilePhotoBtn.setOnClickListener(this);

        // The dimmed backdrop gets the activity listener so a tap outside the sheet closes it.
        backgroundImgLayout.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        dialogBackground.setOnClickListener(this);

        dialogAlbum.setOnClickListener(this);
        dialogCamera.setOnClickListener(this);
        dialogInit.setOnClickListener(this);
    }

    /**
     * Returns null unless the MediaStore URI resolves to at least one row with the DATA column.
     * Only the first row is read.
     */
    private String getPathFromUri(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null)
            return null;
        String imagePath = null;
        try {
            int column_index = cursor.getColumnIndex(projection[0]);
            if (column_index >= 0 && cursor.moveToFirst())
                imagePath = cursor.getString(column_index);
        } finally {
            // The cursor is closed even when reading the column fails.
            cursor.close();
        }

        return imagePath;
    }

    /**
     * Safe to call repeatedly; the null reset lets showLoading create a new dialog next time.
     */
    private void dismissProgress() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Only onEmpInfoReceived acts on a result; this and the other empty callbacks ignore theirs.
     */
    @Override
    public void onDeptListReceived(Database result) {

    }
    @Override
    public void onCodeListReceived(Database result) {

    }
    @Override
    public void onDutyListReceived(Database result) {

    }
    @Override
    public void onCompanyListReceived(Database result) {

    }
    @Override
    public void onPositionListReceived(Database result) {

    }
    @Override
    public void onFavoriteListReceived(Database result) {

    }
    @Override
    public void onGroupListReceived(Database result) {

    }
    /**
     * Each row of the first table becomes one info line, titled by its MobileColumnName and
     * showing its Value; an empty table adds nothing.
     */
    @Override
    public void onEmpInfoReceived(Database result) {
        DataSetHelper.logDataSet(result);
        int cnt= result.tables.get(0).rows.size();
        Log.i("skTest", "OnReceiveOrgEmpInfoQuery");
        // Rows are appended to infoLayout without clearing it, so a second result would add a
        // second set of lines.
        for (int i = 0; i < cnt; i++) {
            addInfoRow(result.tables.get(0).rows.getRow(i).getValueByColumn("MobileColumnName"),
                    result.tables.get(0).rows.getRow(i).getValueByColumn("Value"));
        }
    }
    @Override
    public void onEmpListReceived(Database result) {

    }
    /**
     * Each call adds one EmpInformationView to the end of infoLayout.
     */
    private void addInfoRow(String title, String info) {
        EmpInformationView empInfo = new EmpInformationView(this, title, info);
        infoLayout.addView(empInfo);
    }
    /**
     * Closes the sheet before leaving; the picked image comes back to onActivityResult under
     * request code 0.
     */
    private void pickFromAlbum() {
        dialogMode = MODE_NONE;
        hideDialog();

        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType(MediaStore.Images.Media.CONTENT_TYPE);
        i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        this.startActivityForResult(i, 0);
    }
    /**
     * Captures a photo into a fresh temporary file and returns under request code 1, where it is
     * sent on to cropping.
     */
    private void takePhoto() {
        dialogMode = MODE_NONE;
        hideDialog();

        // The name is tmp_ followed by the current time in milliseconds.
        String fileName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".JPEG";
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String path = Environment.getExternalStorageDirectory().toString();
        File saveDir = new File(path, "Download/MobileERP/Org/Temp");
        // The folder is emptied before each capture, so only the newest temporary photo remains.
        if (!saveDir.exists()) saveDir.mkdirs();
        File[] oldFiles = saveDir.listFiles();
        if (oldFiles != null)
            for (File f : oldFiles)
                f.delete();
        File photoFile = new File(path, "Download/MobileERP/Org/Temp" + File.separator + fileName);
        try {
            photoFile.createNewFile();
            // The file Uri is kept for the crop step, while the camera app gets a FileProvider
            // content Uri for the same file.
            cameraImageUri = Uri.fromFile(photoFile);

            // The authority is the package name plus ".provider", which has to match a provider
            // declared for this app.
            Uri photoUri = FileProvider.getUriForFile(EmpInfoActivity.this,
                    getApplicationContext().getPackageName() + ".provider", photoFile);

            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            i.putExtra("return-data", true);
            // If creating the file throws, the camera is not started and only the stack trace is
            // printed.
            startActivityForResult(i, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows a non-cancelable spinner dialog; if one is already showing, nothing happens, so nested
     * uploads share a single dialog.
     */
    private void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.SpinnerTheme);
            progressDialog.setCancelable(false);
            progressDialog.show();

            FrameLayout layout = new FrameLayout(this);
            LoadingView loadingView = new LoadingView(this);

            int sizePx = (int) getResources().getDimension(R.dimen.loading_anim_size);
            loadingView.setLayoutParams(new FrameLayout.LayoutParams(sizePx, sizePx, Gravity.CENTER));
            layout.addView(loadingView);

            // Set after show, because ProgressDialog builds its own layout when first shown, which
            // would replace content set earlier.
            progressDialog.setContentView(layout);
            loadingView.startAnimation();
        }
    }
    /**
     * Deletes the user's stored image of the given kind on the file server, then refreshes state
     * in onComplete.
     */
    private void deletePhoto(String type) {
        FileService.FileOperationListener listener = new FileService.FileOperationListener() {
            @Override
            public void onUploadResult(UploadResult result) {

            }
            @Override
            public void onFileSaved(boolean isSuccess, String filename, String filepath) {

            }
            @Override
            public void onComplete(boolean status) {
                // A failed delete changes nothing locally.
                if(!status)
                    return;
                // Resetting the profile photo takes two deletes: the PROFILE file first, then, on
                // success, the THUMB file, and only the THUMB branch clears the cached path and
                // reloads.
                if(type.equals("PROFILE")) {
                    deletePhoto("THUMB");

                }
                else if(type.equals("BACKGROUND")) {
                    // Background reset clears the stored local path, asks for fresh org info with
                    // false, and reloads both images.
                    AppFlags.backgroundPath = "";
                    OrgInfoRequest orgRequest = new OrgInfoRequest(EmpInfoActivity.this, EmpInfoActivity.this);
                    orgRequest.requestOrgInfo(false);
                    loadImages();
                }
                else if(type.equals("THUMB")) {
                    // photoLoaded is cleared so the viewer stays closed until loadImages finds a
                    // photo again.
                    AppFlags.profilePath = "";
                    OrgInfoRequest orgRequest = new OrgInfoRequest(EmpInfoActivity.this, EmpInfoActivity.this);
                    orgRequest.requestOrgInfo(true);
                    photoLoaded = false;
                    loadImages();
                }
            }
        };
        FileService fileService = new FileService(this, listener);
        // Each backslash in the server folder is doubled and the sub-folder uses doubled
        // separators too. For example, D:\Files with PROFILE gives
        // D:\\Files\\Org\\Profile\\EmpSeq_7.Jpg for employee 7.
        String path = SessionInfo.fileServerDir.replace("\\", "\\\\");
        if (type.equals("PROFILE"))
            path += "\\\\Org\\\\Profile\\\\";
        else if (type.equals("BACKGROUND"))
            path += "\\\\Org\\\\Background\\\\";
        else if (type.equals("THUMB"))
            path += "\\\\Org\\\\Thumbnail\\\\";

        // One file per employee and kind; every kind uses the same EmpSeq_<seq>.Jpg name.
        String fileName = "EmpSeq_" + emp.getEmpSeq() + ".Jpg";
        fileService.deleteAsync(prefs.getString("FileServiceUrl", "") + "delete", fileName, path + fileName);
    }
    /**
     * Uploads a local image as the employee's PROFILE, BACKGROUND or THUMB file, showing the
     * spinner until the chain of uploads ends.
     */
    private void uploadPhoto(final String fileName, final String type, final String path) {
        PhotoUploader uploader = new PhotoUploader(this, new PhotoUploader.PhotoUploadListener() {
            @Override
            public void onUploaded(boolean isSuccess, final String filename, String type) {
                // type here is the value the uploader reports, which shadows the method's type
                // argument; path is still the local file given to this call.
                if(isSuccess && type.equals("PROFILE")) {
                    photoLoaded = true;
                    // The local file is shown right away instead of downloading it again.
                    ImageLoader.with(profileImage).
                            load(path).
                            fitCenter().into(profileImage);
                    OrgInfoRequest orgRequest = new OrgInfoRequest(EmpInfoActivity.this, EmpInfoActivity.this);
                    orgRequest.requestOrgInfo(true);

                    // After a profile upload, a thumbnail is made from the same file and uploaded
                    // as THUMB, so the spinner stays up until that second upload reports back.
                    ImageLoadCallback callback = new ImageLoadCallback() {
                        @Override
                        public void onComplete() {
                            String root = Environment.getExternalStorageDirectory().toString();
                            String thumbPath = root + File.separator +
                                    "Download/MobileERP/Org/ThumbNail"
                                    + File.separator + filename;
                            // Recursive call; its result goes to the else branch below, which
                            // dismisses the spinner.
                            uploadPhoto(filename, "THUMB", thumbPath);
                        }
                    };
                    // Thumbnail creation starts asynchronously, while the next line records the
                    // profile path before the callback runs.
                    AppUtils.loadThumbnail(filename, path, callback, EmpInfoActivity.this);
                    AppFlags.profilePath = path;
                }
                else {
                    // Every result other than a successful PROFILE upload ends here: background
                    // success, thumbnail upload, or any failure.
                    if(isSuccess && type.equals("BACKGROUND")) {
                        ImageLoader.with(backgroundImage).
                                load(path).into(backgroundImage);
                        AppFlags.backgroundPath = path;
                        OrgInfoRequest orgRequest = new OrgInfoRequest(EmpInfoActivity.this, EmpInfoActivity.this);
                        orgRequest.requestOrgInfo(false);
                    }
                    // Also runs on failure, so the spinner never outlives a failed upload.
                    dismissProgress();
                }
            }
        });
        // Shown before the upload starts, so the result callback always has a dialog to dismiss.
        showLoading();
        uploader.upload(fileName, type, path);
    }
    /**
     * Request codes: 0 album pick, 1 camera capture, 2 crop result, 5 profile edit screen. Cases 0
     * and 2 end with the sheet hidden; 1 and 5 return early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pick, capture or crop only logs and leaves the sheet and state as they are.
        if(resultCode == RESULT_OK) {
            String path;
            String photoName;
            switch (requestCode) {
                case 0:
                    photoName = "EmpSeq_" + emp.getEmpSeq() + ".Jpg";
                    // The album result is turned into a file path; if that fails, no upload
                    // starts, but the sheet is still hidden below.
                    path = getPathFromUri(data.getData());
                    if (path == null)
                        break;
                    // Any kind other than BACKGROUND, including a null-safe "PROFILE", uploads as
                    // PROFILE.
                    if(photoType.equals("BACKGROUND")) {
                        uploadPhoto(photoName, "BACKGROUND", path);
                    }
                    else {
                        uploadPhoto(photoName, "PROFILE", path);
                    }
                    break;
                case 1:     // 사진의 원본 파일을 가져오게됨
                    UCrop.Options options = new UCrop.Options();
                    options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
                    int color = ContextCompat.getColor(EmpInfoActivity.this, R.color.color_set_green);
                    options.setToolbarColor(color);
                    options.setStatusBarColor(color);
                    options.setActiveWidgetColor(color);

                    // Crops the captured file in place, writing the result over the same temporary
                    // file.
                    UCrop uCrop = UCrop.of(cameraImageUri, cameraImageUri).withOptions(options);
                    startActivityForResult(uCrop.getIntent(EmpInfoActivity.this), 2);
                    // Returns without hiding the sheet, since the crop screen's result arrives
                    // later under code 2.
                    return;
                case 2:    // crop된 사진가져옴
                    // The crop output is a file Uri, so getPath gives the local file path passed
                    // to the upload.
                    final Uri resultUri = UCrop.getOutput(data);
                    path = resultUri.getPath();
                    photoName = "EmpSeq_" + emp.getEmpSeq() + ".Jpg";
                    if(photoType.equals("BACKGROUND")) {
                        uploadPhoto(photoName, "BACKGROUND", path);
                    }
                    else {
                        uploadPhoto(photoName, "PROFILE", path);
                    }
                    break;
                case 5:
                    // The edit screen sends back an updated EmpDto, which replaces the current one
                    // before the null check, so exit returns whatever came back.
                    EmpDto newEmp = (EmpDto) data.getSerializableExtra("DTO_Emplist");
                    emp = newEmp;

                    if (newEmp != null) {
                        if (newEmp.getProfileText() != null) {
                            TextView positionTV = (TextView) findViewById(R.id.org_empinfo_profile);
                            positionTV.setText(newEmp.getProfileText());
                        }
                        loadImages();
                    }
                    // Returns before the hide below because the profile edit path never opened the
                    // sheet.
                    return;
                default:
                    return;
            }
            // Reached only from cases 0 and 2, including an album result with no readable path.
            hideDialog();
            dialogBackground.setVisibility(View.INVISIBLE);
            dialogBackground.setClickable(false);
        }
        else if(resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                case 1:
                case 2:
                    Log.e("skTest", "getProfileImage Failure _ Activity Result canceled");
                    break;
            }
        }
    }
    /**
     * Keeps the capture target and photo kind so a recreated activity can finish the camera and
     * crop steps.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
        outState.putString("photoType", photoType);
    }
    /**
     * Back first closes an open photo sheet; otherwise it finishes and returns the EmpDto like the
     * close button.
     */
    @Override
    public void onBackPressed() {
        if(dialogMode  == MODE_SELECT) {
            hideDialog();
            dialogMode = MODE_NONE;
            return;
        }
        Intent data = new Intent();
        data.putExtra("DTO_Emplist", emp);
        // For the own card, unchanged means the profile text equals the text at open and no new
        // profile photo path was recorded; for other cards, unchanged means the bookmark matches
        // its state at open.
        if ((isMine) ?
                (originalName.equals(emp.getProfileText() != null ? emp.getProfileText() : "") && AppFlags.profilePath == null) :
                isBookmarked == (emp.getBookmark() == 1)) { //수정 x - 이전상태와 현재 같으면
            setResult(Activity.RESULT_CANCELED, data);
        }
        else {
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }
    @Override
    public void onClick(View view) {
        // Views are told apart by id, so each listener registered in initViews maps to one case
        // here.
        switch (view.getId()) {
            case R.id.org_empinfo_closebtn:
                Intent data = new Intent();
                data.putExtra("DTO_Emplist", emp);
                // Same change test as onBackPressed; the EmpDto is returned with either result
                // code.
                if ((isMine) ?
                        (originalName.equals(emp.getProfileText() != null ? emp.getProfileText() : "") && AppFlags.profilePath == null) :
                        isBookmarked == (emp.getBookmark() == 1)) { //수정 x - 이전상태와 현재 같으면
                    setResult(Activity.RESULT_CANCELED, data);
                }
                else {
                    setResult(Activity.RESULT_OK, data);
                }
                finish();
                break;
            case R.id.org_empinfo_bookmarkbtn:
                // Toggles the bookmark in both the button image and the saved string. For example,
                // with "~,3-,~,12-," removing 12 leaves "~,3-,", and adding 12 again appends
                // "~,12-,".
                String bookmarkUsers = prefs.getString("Bookmark_EmpSeq", "");
                if (emp.getBookmark() == 1) {
                    Button bookmarkBtn = (Button) findViewById(R.id.org_empinfo_bookmarkbtn);
                    bookmarkBtn.setBackgroundResource(R.drawable.icon_bookmark);
                    bookmarkUsers = bookmarkUsers.replace("~," + emp.getEmpSeq() + "-,", "");
                    emp.setBookmark(0);
                }
                else {
                    Button bookmarkBtn = (Button) findViewById(R.id.org_empinfo_bookmarkbtn);
                    bookmarkBtn.setBackgroundResource(R.drawable.icon_bookmark_on_1);
                    bookmarkUsers = bookmarkUsers + "~," + emp.getEmpSeq() + "-,";
                    emp.setBookmark(1);
                }
                // Written on every toggle, so the stored bookmarks change at once even if the
                // screen is later left with Back.
                prefs.putString("Bookmark_EmpSeq", bookmarkUsers);
                break;
            case R.id.org_empinfo_mail_btn_layout:
                // A null or empty field shows a toast naming it instead of starting the intent;
                // the other contact buttons do the same check.
                if (emp.getEmail() == null || emp.getEmail().isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.org_empinfo_mailaddr) +
                            getResources().getString(R.string.org_data_notexist), Toast.LENGTH_SHORT).show();
                }
                else {
                    String email = "mailto:" + emp.getEmail();
                    Uri uri = Uri.parse(email);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                }
                break;
            case R.id.org_empinfo_extension_btn_layout:

                if (emp.getExtension() == null || emp.getExtension().isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.org_empinfo_extension_number) +
                            getResources().getString(R.string.org_data_notexist), Toast.LENGTH_SHORT).show();
                }
                else {
                    String extensionNumber = "tel:" + emp.getExtension();
                    Uri uriExtension = Uri.parse(extensionNumber);
                    Intent intentExtension = new Intent(Intent.ACTION_DIAL, uriExtension);
                    startActivity(intentExtension);
                }
                break;
            case R.id.org_empinfo_cellphone_btn_layout:
                Log.i("skTest", "tel");
                if (emp.getCellPhone() == null || emp.getCellPhone().isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.org_empinfo_cellphonenumber) +
                            getResources().getString(R.string.org_data_notexist), Toast.LENGTH_SHORT).show();
                }
                else {

                    String cellphone = "tel:" + emp.getCellPhone();
                    Uri uriCellphone = Uri.parse(cellphone);
                    Intent intentCellphone = new Intent(Intent.ACTION_DIAL, uriCellphone);
                    startActivity(intentCellphone);
                }
                break;
            case R.id.org_empinfo_sms_btn_layout:

                if (emp.getCellPhone() == null || emp.getCellPhone().isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.org_empinfo_cellphonenumber) +
                            getResources().getString(R.string.org_data_notexist), Toast.LENGTH_SHORT).show();
                }
                else {
                    String smsText = "smsto:" + emp.getCellPhone();
                    Log.i("skTest", "cellphone sms" + smsText);
                    Uri uri = Uri.parse(smsText);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
                break;
            case R.id.org_empinfo_save_btn_layout:
                Log.i("skTest", "save");
                if (emp.getCellPhone() == null || emp.getCellPhone().isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.org_empinfo_cellphonenumber) +
                            getResources().getString(R.string.org_data_notexist), Toast.LENGTH_SHORT).show();
                }
                else {
                    // Opens the system contact editor prefilled with name and cell phone, plus
                    // email when present; the phone number is the required field.
                    Intent contactIt = new Intent(Intent.ACTION_INSERT);
                    contactIt.setTypeAndNormalize(ContactsContract.Contacts.CONTENT_TYPE);

                    contactIt.putExtra(ContactsContract.Intents.Insert.NAME, emp.getName());
                    contactIt.putExtra(ContactsContract.Intents.Insert.PHONE, emp.getCellPhone());
                    if(emp.getEmail() != null)
                        contactIt.putExtra(ContactsContract.Intents.Insert.EMAIL, emp.getEmail());
                    startActivity(contactIt);
                }
                break;
            case R.id.org_empinfo_profile_change_btn_layout:
                // Opens the profile edit screen; its result returns under request code 5.
                Intent profileIt = new Intent(this, EmpProfileManageActivity.class);
                profileIt.putExtra("DTO_Emplist", emp);
                this.startActivityForResult(profileIt, 5);
                break;
            case R.id.org_empinfo_background_photo_change_btn_layout:
                // Only records the kind and opens the sheet; the actual action waits for album,
                // camera or reset.
                photoType = "BACKGROUND";
                dialogMode = MODE_SELECT;
                showDialog();
                break;
            case R.id.org_empinfo_profile_photo_change_btn_layout:
                photoType = "PROFILE";
                dialogMode = MODE_SELECT;
                showDialog();
                break;
            case R.id.org_empinfo_dialog_album:
                // Without storage read access, either explains it in a Snackbar whose action opens
                // this app's settings page, or asks directly with request code 11.
                if (ContextCompat.checkSelfPermission(EmpInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(EmpInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // opens the app's details page in system settings
                        Snackbar.make(dialogBackground,
                                R.string.storage_permission_info, Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent();
                                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        i.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(i);
                                    }
                                })
                                .show();
                    }
                    else {
                        ActivityCompat.requestPermissions(EmpInfoActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
                    }
                }
                else
                    pickFromAlbum();
                break;
            case R.id.org_empinfo_dialog_camera:
                // The camera needs both camera access and external storage write access, since the
                // photo is first written to a shared folder.
                int cameraPermissionCheck = ContextCompat.checkSelfPermission(EmpInfoActivity.this, Manifest.permission.CAMERA);
                int extStoragePermissionCheck = ContextCompat.checkSelfPermission(EmpInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED || extStoragePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    boolean cameraRationale = ActivityCompat.shouldShowRequestPermissionRationale(EmpInfoActivity.this, Manifest.permission.CAMERA);
                    boolean storageRationale = ActivityCompat.shouldShowRequestPermissionRationale(EmpInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (cameraRationale || storageRationale) {
                        // opens the app's details page in system settings
                        Snackbar.make(dialogBackground,
                                R.string.camera_storage_permission_info, Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent();
                                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        i.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(i);
                                    }
                                })
                                .show();
                    }
                    else {
                        // Asks for both at once under request code 12; onRequestPermissionsResult
                        // starts the capture only if both were granted.
                        ActivityCompat.requestPermissions(EmpInfoActivity.this,
                                new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                12);
                    }
                }
                else {
                    takePhoto();
                }
                break;
            // Deletes the server image of the kind that opened the sheet, then closes the sheet
            // without waiting for the delete.
            case R.id.org_empinfo_dialog_init:
                deletePhoto(photoType);
                dialogMode = MODE_NONE;
                hideDialog();
                break;
            // A tap on the dimmed backdrop closes the sheet.
            case R.id.org_empinfo_dialog_background:
                hideDialog();
                dialogMode = MODE_NONE;
                break;
        }
    }
    /**
     * Resumes the album pick or the camera capture once the permission request it waited for
     * returns.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch( requestCode ){
            case 11:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    pickFromAlbum();
                break;
            case 12:
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum of the two
                // results is 0 only when both were granted.
                if( grantResults.length == 2 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    takePhoto();
                }
                break;
        }
    }
    /**
     * Loads the profile photo and the background image into their views, using local paths kept in
     * AppFlags for the own card and the file service otherwise.
     */
    private void loadImages() {
        String url = prefs.getString("FileServiceUrl", "") + "downloadWithInfo";

        RequestManager profileRequest = ImageLoader.with(this);
        // For the own card a recorded local path wins; any other card always goes to
        // downloadWithInfo with the EmpSeq file name and kind PROFILE.
        Object profile_url_model =
                emp.getEmpSeq() == SessionInfo.empSeq && AppFlags.profilePath != null ?
                        AppFlags.profilePath : new PhotoModel("EmpSeq_" + emp.getEmpSeq() + ".Jpg",
                        "PROFILE", url);
        RequestBuilder<Drawable> builder = profileRequest.load(profile_url_model)
                .error(R.drawable.icon_img_none_map).diskCacheStrategy(DiskCacheStrategy.DATA);
        // Keying the cache on the photo path makes a changed path bypass the cached copy.
        builder = emp.getPhotoPath() != null ?
                builder.signature(new ObjectKey(emp.getPhotoPath())) : builder;
        // photoLoaded is set only when a real image arrives; a failure shows the error drawable
        // and leaves it unchanged.
        builder.fitCenter().listener(new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target,
                                           DataSource dataSource, boolean isFirstResource) {
                photoLoaded = true;
                return false;
            }
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target,
                                        boolean isFirstResource) {
                return false;
            }
        }).into(profileImage);

        RequestManager backgroundRequest = ImageLoader.with(this);
        // Same choice as the profile photo but with the background path and kind BACKGROUND; no
        // error drawable is set, so a failed load leaves the view empty.
        Object background_url_model =
                emp.getEmpSeq() == SessionInfo.empSeq &&
                        AppFlags.backgroundPath != null ?
                        AppFlags.backgroundPath :
                        new PhotoModel("EmpSeq_" + emp.getEmpSeq() + ".Jpg",
                                "BACKGROUND", url);
        RequestBuilder<Drawable> background_builder = backgroundRequest.load(background_url_model)
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        // The database is opened only to fetch a value used as the background's cache signature
        // and is closed before the load starts.
        MessageDatabase db = MessageDatabase.getInstance(this);
        String bgFileName = db.getLastQueried(String.valueOf(emp.getEmpSeq()), SessionInfo.dsnBis, SessionInfo.sessionToken,
                SessionInfo.companySeq, true);
        db.close();
        // When a value exists it becomes the signature, so a changed value forces a fresh
        // background download.
        background_builder = bgFileName != null ?
                background_builder.signature(new ObjectKey(bgFileName)) : background_builder;
        background_builder.into(backgroundImage);
    }
}
