/*
 * Lets the user manage the company background photos shown in a grid, where the first photo spans
 * the full width. The screen loads the list from a remote request, lets the user select photos
 * they own, uploads newly picked files or deletes the selected ones, and then reloads the list.
 * Picking photos leads to uploadPhotos, then saveBackground, then refreshPhotos. Deleting leads to
 * deletePhoto for each selected path and one database request after the last file completes. Each
 * server reply goes through refreshPhotos, which rebuilds photoItems and reports the new URL list
 * to the listener.
 */
package kr.co.lanleto.companity;

import app.image.ImageLoader;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.SessionInfo;
import app.image.BackPressHandler;
import app.login.RequestSender;
import app.model2.DataSet;
import app.remote.FileService;
import upload.UploadResult;
import config.PaperConstants;
import dialog.MessageBox;
import dialog.MessageBoxListener;
import kr.co.lanleto.everwork.R;
import util.KeyboardUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class PhotoEditorFragment extends Fragment implements BackPressHandler {


    /**
     * Holds the XML sent to the delete request. It is rebuilt each time a delete is confirmed, and
     * the block of any file that fails to delete is removed before the request is sent.
     */
    private StringBuilder deleteXml;

    /**
     * One grid entry: the stored media URL, the uploader's display name, and whether the current
     * employee created it. Only items where owner is true can be selected.
     */
    public class PhotoItem {
        private String url;
        private String userName;
        private boolean owner;

        public PhotoItem() {
        }

        public String getUrl() {
            return this.url;
        }

        public String getUserName() {
            return this.userName;
        }

        public void setUploading(boolean z) {

        }

        public void setOwner(boolean z) {
            this.owner = z;
        }

        /**
         * Two items count as equal when their URLs match. deletePhoto relies on this to find a
         * list entry with indexOf and a throwaway item that carries only the URL.
         */
        @Override
        public boolean equals(Object obj) {
            return getUrl().equals(((PhotoItem) obj).url);
        }

        public void setUrl(String str) {
            this.url = str;
        }

        public void setUserName(String str) {
            this.userName = str;
        }
    }

    /**
     * Binds photoItems to the grid. It shares the fragment's selectedPaths so that taps and badges
     * stay consistent with the delete and picker buttons.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
        private ArrayList<PhotoItem> photos;

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView photoImage;
            View selectedBadge;
            TextView uploaderNameView;

            public PhotoViewHolder(View view) {
                super(view);
                this.photoImage = (ImageView) view.findViewById(R.id.photoItem);
                this.selectedBadge = view.findViewById(R.id.selected_pic);
                this.uploaderNameView = (TextView) view.findViewById(R.id.uploader_name);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        // Taps that arrive while the holder is detached or being moved have no
                        // valid position, so they are ignored.
                        if (PhotoViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        // Only the current user's own photos toggle selection; taps on other
                        // users' photos do nothing.
                        if (PhotoAdapter.this.photos.get(PhotoViewHolder.this.getAdapterPosition()).owner) {
                            String b = PhotoAdapter.this.photos.get(PhotoViewHolder.this.getAdapterPosition()).getUrl();
                            if (PhotoEditorFragment.this.selectedPaths.contains(b)) {
                                PhotoEditorFragment.this.selectedPaths.remove(b);
                            } else {
                                PhotoEditorFragment.this.selectedPaths.add(b);
                            }
                            // The two buttons are mutually exclusive: with one or more selected,
                            // delete is enabled and picking is disabled; with none selected, the
                            // reverse.
                            PhotoEditorFragment.this.deleteButton.setEnabled(PhotoEditorFragment.this.selectedPaths.size() > 0);
                            PhotoEditorFragment.this.pickerButton.setEnabled(PhotoEditorFragment.this.selectedPaths.size() == 0);
                            PhotoAdapter.this.notifyItemChanged(PhotoViewHolder.this.getAdapterPosition());
                        }
                    }
                });
            }
        }

        public PhotoAdapter(ArrayList<PhotoItem> arrayList) {
            this.photos = arrayList;
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PhotoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return this.photos.size();
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder photoViewHolder, int i) {
            PhotoItem photoItem = this.photos.get(i);
            // The image URL is built from the file service base, the stored name, and the same
            // Companity folder that uploads and deletes use.
            ImageLoader.with(photoViewHolder.photoImage.getContext()).load(KeyboardUtil.getImageUrl(PaperConstants.fileServiceUrl, photoItem.getUrl(), "\\\\Companity\\\\")).into(photoViewHolder.photoImage);
            // The badge shows only for URLs in the selection list.
            if (PhotoEditorFragment.this.selectedPaths.indexOf(photoItem.getUrl()) != -1) {
                photoViewHolder.selectedBadge.setVisibility(View.VISIBLE);
            } else {
                photoViewHolder.selectedBadge.setVisibility(View.GONE);
            }
            // Photos owned by others show a lock icon and the uploader's name; the current user's
            // photos hide both.
            if (photoItem.owner) {
                photoViewHolder.itemView.findViewById(R.id.locked_img).setVisibility(View.GONE);
                photoViewHolder.uploaderNameView.setVisibility(View.GONE);
            } else {
                photoViewHolder.itemView.findViewById(R.id.locked_img).setVisibility(View.VISIBLE);
                photoViewHolder.uploaderNameView.setVisibility(View.VISIBLE);
            }
            photoViewHolder.uploaderNameView.setText(photoItem.getUserName());
        }
    }
    private RecyclerView recyclerView;
    private PhotoAdapter photoAdapter;
    private ArrayList<PhotoItem> photoItems;
    private View pickerButton;
    private View deleteButton;
    /**
     * URLs of the user's own photos currently selected. It drives the badges and the button
     * states, and deletePhoto shrinks it as each file completes.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private OnPhotosChangedListener listener;
    private ProgressDialog progressDialog;

    /**
     * Names returned by the successful uploads of the current batch; it is reset at the start of
     * each uploadPhotos call.
     */
    private ArrayList<String> uploadedUrls;
    /**
     * Starts one asynchronous upload for each path whose file exists, counting pending uploads in
     * a one-element array so the callback can change it. Each result decrements the count, and the
     * one that brings it to zero triggers saveBackground.
     */
    void uploadPhotos(ArrayList<String> paths){
        uploadedUrls = new ArrayList<>();
        this.progressDialog.show();
        final int[] uploadCount = {0};
        progressDialog.setMessage(getString(R.string.uploading));
        final FileService fileService = new FileService(requireActivity(), new FileService.FileOperationListener() {
            @Override
            public void onComplete(boolean isSuccess) {

            }

            @Override
            public void onFileSaved(boolean isSuccess, String remotePath, String localPath) {

            }

            @Override
            public void onUploadResult(UploadResult uploadResult) {
                // For example, with three existing files the count starts at 3 and the progress
                // maximum is 3. The results take the count to 2, then 1, then 0. Progress
                // therefore shows the number of uploads still pending.
                uploadCount[0]--;
                progressDialog.setProgress(uploadCount[0]);

                if(uploadResult != null) {
                    uploadedUrls.add(uploadResult.getFileName());
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.setUrl(uploadResult.getFileName());
                    photoItem.setOwner(true);
                    photoItem.setUploading(false);
                    // Each successful upload is shown straight away at the top of the grid; the
                    // later refresh replaces it with the server's list.
                    photoItems.add(0,photoItem);
                    photoAdapter.notifyItemInserted(0);
                }else {
                    Toast.makeText(requireActivity(), R.string.attachment_missing, Toast.LENGTH_SHORT).show();
                }
                // saveBackground runs once the last result arrives, even if some uploads failed;
                // only the names in uploadedUrls are sent.
                if(uploadCount[0] == 0)
                    saveBackground();
            }
        });

        for(int i = 0; i < paths.size(); i++){
            File srcFile = new File(paths.get(i));
            if(srcFile.exists()) {
                // The name is made unique per user and time. For example, user 12 uploading a.jpg
                // at time 1000 ms gets "12_1000a.jpg".
                String destPath = SessionInfo.userSeq + "_" + new Date().getTime() + srcFile.getName();
                // Each backslash in the server directory is doubled, for example a\b becomes a\\b,
                // which matches the doubled separators in the Companity folder literal.
                String relativePath = SessionInfo.fileServerDir.replace("\\", "\\\\");
                uploadCount[0]++;
                fileService.upload(PaperConstants.fileServiceUrl + "upload", relativePath + "\\\\Companity\\\\" + destPath, srcFile.getAbsolutePath());
            }
        }
        // If no file existed, no callback will ever arrive, so the dialog is closed and the screen
        // is left here instead.
        progressDialog.setMax(uploadCount[0]);
        if(uploadCount[0] == 0) {
            progressDialog.dismiss();
            onBackPressed();
        }
    }

    /**
     * Registers the uploaded file names with the server as background images for the company and
     * employee, then reloads the grid from the reply.
     */
    void saveBackground(){
        // The new items were inserted at position 0, so the grid scrolls there to show them.
        recyclerView.smoothScrollToPosition(0);
        progressDialog.setMessage(getString(R.string.uploading));
        final RequestSender.ResultListener resultListener = (format, xmlData, xmlSchema) -> refreshPhotos(format);

        ArrayList<String> params = new ArrayList<>();
        params.add(PaperConstants.companySeq);
        params.add(PaperConstants.empSeq);

        // Each name becomes an Attachment/MediaURL element; an empty uploadedUrls list yields an
        // empty string.
        StringBuilder attachments = new StringBuilder();
        for(int i = 0; i < uploadedUrls.size(); i++){
            attachments.append("<Attachment>");
            attachments.append("<MediaURL>");
            attachments.append(uploadedUrls.get(i));
            attachments.append("</MediaURL>");
            attachments.append("</Attachment>");
        }
        params.add(attachments.toString());
        final RequestSender backgroundRequest = new RequestSender(requireActivity(), resultListener,0, null);
        backgroundRequest.sendList("_SCAMobile_SaveCompanyBackground",params,true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as a cancelled picker, uploads nothing. The list in the
        // "PhotoPath" extra is assumed to be present whenever data is.
        if(data != null){
            ArrayList<String> paths = (ArrayList<String>) data.getSerializableExtra("PhotoPath");
            photoAdapter.notifyDataSetChanged();
            uploadPhotos(paths);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KeyboardUtil.setupKeyboardHiding(requireActivity(), container);
        View layout = inflater.inflate(R.layout.fragment_companity_photo_editor, container, false);
        // On API levels below 23 the status bar strip gets a translucent tint; onBackPressed
        // resets it to white.
        if(Build.VERSION.SDK_INT < 23){
            View statusBar = layout.findViewById(R.id.statusBarSub);
            statusBar.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.ylw_lightgreen_color_transparency));
        }
        photoItems = new ArrayList<>();
        progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);

        final RequestSender.ResultListener resultListener = (format, xmlData, xmlSchema) -> {
            refreshPhotos(format);
        };

        ArrayList<String> params = new ArrayList<>();
        params.add(PaperConstants.companySeq);

        // The initial load of existing backgrounds; its reply fills the grid through
        // refreshPhotos.
        final RequestSender backgroundRequest = new RequestSender(requireActivity(),resultListener,0, null);
        backgroundRequest.sendList("_SCAMobile_GetCompanyBackgroundImages",params,true);



        recyclerView = (RecyclerView) layout.findViewById(R.id.photoreg_recycler);
        // Three columns. The span lookup below makes position 0 take all three, so the newest
        // photo appears as a full-width header.
        final GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(),3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setReverseLayout(false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) { //첫 번째 항목은 한 줄 전체를 차지
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        photoAdapter = new PhotoAdapter(photoItems);
        recyclerView.setAdapter(photoAdapter);

        layout.findViewById(R.id.close_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        deleteButton = layout.findViewById(R.id.delete_image);
        pickerButton = layout.findViewById(R.id.image_picker);

        // Nothing is selected yet, so delete starts disabled.
        deleteButton.setEnabled(false);

        pickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent imagePicker = new Intent(requireActivity(), MediaPickerActivity.class);
                imagePicker.putExtra("isSingleSelect", false);
                imagePicker.putExtra("isImagePicker",true);
                // Multi-select image picking; the chosen paths come back through onActivityResult.
                startActivityForResult(imagePicker, 77);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageBox messageBox = new MessageBox(requireActivity());
                MessageBoxListener boxListener = new MessageBoxListener() {
                    @Override
                    public void onButtonClick(int iClickedButton) {
                        // Button 1 is the confirm choice; any other button leaves the selection
                        // untouched.
                        if (iClickedButton == 1) {
                            deleteXml = new StringBuilder();
                            progressDialog.show();
                            progressDialog.setMessage(getString(R.string.file_deleting));
                            // Progress later reports how many selected items remain, counting down
                            // from this maximum.
                            progressDialog.setMax(selectedPaths.size());
                            for (int i = 0; i < selectedPaths.size(); i++) {
                                // The file deletion is asynchronous, and the matching XML block is
                                // appended here so that a failure callback can find and remove it.
                                deletePhoto(selectedPaths.get(i));
                                deleteXml.append("<Attachment>");
                                deleteXml.append("<MediaURL>");
                                deleteXml.append(selectedPaths.get(i));
                                deleteXml.append("</MediaURL>");
                                deleteXml.append("</Attachment>");
                            }
                        }
                    }
                };
                messageBox.setMessage(getString(R.string.delete_cmpty_bg, String.valueOf(selectedPaths.size())));
                messageBox.setListener(boxListener);
                messageBox.setType("MsgBoxTypeConfirmCancel");
                messageBox.setCancelable(false);
                messageBox.show(requireActivity());
            }
        });

        return layout;
    }

    /**
     * Deletes one stored file through the file service. When the last selected path has been
     * handled, successful or not, it asks the server to remove the remaining attachments from the
     * database.
     */
    void deletePhoto(String path){
        final FileService.FileOperationListener fileOperationListener = new FileService.FileOperationListener() {
            @Override
            public void onComplete(boolean operationResult) {
                if(operationResult) {
                    // On success the path leaves the selection, and the matching grid entry is
                    // found by URL equality and removed with an animation.
                    int i = selectedPaths.indexOf(path);
                    PhotoItem p = new PhotoItem();
                    p.setUrl(path);
                    selectedPaths.remove(i);
                    i = photoItems.indexOf(p);
                    photoItems.remove(i);
                    photoAdapter.notifyItemRemoved(i);
                    // Progress is the count of selected items still waiting. For example, with two
                    // selected it goes from 2 to 1 to 0, and at 0 the database request goes out.
                    progressDialog.setProgress(selectedPaths.size());
                    deleteButton.setEnabled(false);
                } else {
                    // A failed delete leaves the selection and is not sent for removal from the
                    // database.
                    selectedPaths.remove(path);
                    String block = "<Attachment><MediaURL>" + path + "</MediaURL></Attachment>";
                    int at = deleteXml.indexOf(block);
                    if (at != -1) {
                        deleteXml.delete(at, at + block.length());
                    }
                    progressDialog.setProgress(selectedPaths.size());
                    deleteButton.setEnabled(false);
                }

                //삭제할 남은 아이템이 없다면 원격 DB 업데이트 요청
                if (selectedPaths.size() == 0) {
                    progressDialog.setMessage(getString(R.string.updating_database));
                    final RequestSender.ResultListener resultListener = (format, xmlData, xmlSchema) -> {
                        refreshPhotos(format);
                    };

                    ArrayList<String> params = new ArrayList<>();
                    params.add(PaperConstants.companySeq);
                    params.add(PaperConstants.empSeq);
                    params.add(deleteXml.toString());
                    final RequestSender backgroundRequest = new RequestSender(requireActivity(), resultListener,0, null);
                    backgroundRequest.sendList("_SCAMobile_DeleteCompanyBackground",params,true);
                }
            }

            @Override
            public void onFileSaved(boolean isSuccess, String remotePath, String localPath) {

            }

            @Override
            public void onUploadResult(UploadResult uploadResult) {

            }
        };
        FileService deleter = new FileService(requireActivity(), fileOperationListener);
        // Built with the same doubled-separator directory and Companity folder as in uploadPhotos,
        // so the remote path matches the one used at upload.
        String relativePath = SessionInfo.fileServerDir.replace("\\", "\\\\") + "\\\\Companity\\\\";
        deleter.delete(PaperConstants.fileServiceUrl + "delete", path, relativePath + path);
    }

    /**
     * Receives the complete list of background URLs after every reload.
     */
    public interface OnPhotosChangedListener {
        void onPhotosChanged(ArrayList<String> photoPaths);
    }

    /**
     * Closes the editor by resetting the status bar color and removing this fragment with slide
     * animations. It always returns true, so the back press counts as handled even when the
     * fragment is not attached.
     */
    @Override
    public boolean onBackPressed() {

        if (isAdded()) {
            View rootView = getView();
            View gradientStatusSub = rootView.findViewById(R.id.statusBarSub);
            gradientStatusSub.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white));
            getParentFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom, R.animator.slide_from_bottom, R.animator.push_to_bottom).remove(this).commit();
        }
        return true;
    }


    @Override
    public void onDestroyView() {
        // Undoes the keyboard-hiding setup made in onCreateView once the view is gone.
        KeyboardUtil.clearKeyboardHiding(requireActivity(), requireActivity().findViewById(R.id.addcreate));
        super.onDestroyView();
    }

    /**
     * Common handler for the load, save and delete replies. It closes the progress dialog and
     * rebuilds the grid from the rows of the first table. The listener is called without a null
     * check, so setListener must run before any reply arrives.
     */
    void refreshPhotos(DataSet.Database result){
        progressDialog.dismiss();
        photoItems.clear();
        photoAdapter.notifyDataSetChanged();
        ArrayList<String> newPaths = new ArrayList<>();
        for(DataSet.Row row : result.tables.get(0).rows){
            PhotoItem p = new PhotoItem();
            p.setUrl(row.getValue("MediaURL"));
            // Ownership means the row's creator equals the current employee, which is what allows
            // selection and hides the lock.
            p.setOwner(row.getValue("CreatedBy").equals(PaperConstants.empSeq));
            p.setUserName(row.getValue("UserName"));
            photoItems.add(p);
            newPaths.add(p.getUrl());
        }
        photoAdapter.notifyDataSetChanged();
        listener.onPhotosChanged(newPaths);
        // The picker is re-enabled after any reload, including reloads that follow a delete.
        pickerButton.setEnabled(true);
    }

    public void setListener(OnPhotosChangedListener listener) {
        this.listener = listener;
    }
}
