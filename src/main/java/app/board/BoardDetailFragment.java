/*
 * Shows one board post and opens its attachments. onCreateView fills the text from boardItem and,
 * for a file sequence other than "0", runs loadAttachments, which appends to the list the adapter
 * reads. A tapped row opens a decrypted copy under cache/Temp, else decrypts an encrypted cached
 * copy, else goes through openAttachment. That path needs two requests the first time and one once
 * cachedResult is set. Temp is deleted when the view goes away other than for a configuration
 * change.
 */
package app.board;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.common.AppUtils;
import app.common.DecryptFileTask;
import app.image.ImageLoader;
import app.login.ApiRequest;
import app.model.Attachment;
import app.model2.DataSet;
import app.remote.SoapClient;

import kr.co.lanleto.everwork.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BoardDetailFragment extends Fragment {
    private TextView attachmentLabel;
    private TextView attachmentCountView;
    private BoardItem boardItem;
    /**
     * The same list object is handed to AttachmentAdapter, so rows added here show after
     * notifyDataSetChanged without passing a new list.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();
    private RecyclerView attachmentList;
    private AttachmentAdapter attachmentAdapter;
    private ApiRequest request;
    /**
     * Null until the first openAttachment fetch succeeds; later taps reuse it and skip the fetch
     * for as long as this fragment instance lives.
     */
    private DataSet.Database cachedResult = null;
    /**
     * Created by showProgress and cancelled by the cached-result callbacks in openAttachment.
     */
    Dialog progressDialog;

    /**
     * Must be called before the view is created, since onCreateView reads boardItem without a null
     * check.
     */
    public void setBoardItem(BoardItem boardItem) {
        this.boardItem = boardItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_menu_board_detail, container, false);
        TextView catagory = view.findViewById(R.id.board_catagory_txt);
        TextView title = view.findViewById(R.id.board_detail_title);
        TextView userAndDate = view.findViewById(R.id.board_detail_user_and_date_txt);
        TextView body = view.findViewById(R.id.board_detail_body);
        attachmentLabel = view.findViewById(R.id.tv_attachment);
        attachmentCountView = view.findViewById(R.id.tv_attachment_count);
        attachmentList = view.findViewById(R.id.attachment_list);
        attachmentAdapter = new AttachmentAdapter(attachments);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        attachmentList.setLayoutManager(layoutManager);
        attachmentList.setItemAnimator(new DefaultItemAnimator());
        // Label and count stay hidden until loadAttachments succeeds.
        attachmentLabel.setVisibility(View.GONE);
        attachmentCountView.setVisibility(View.GONE);

        // Only a list already holding more than four items, as when the view is rebuilt while the
        // fragment keeps its attachments, gets its height capped here.
        if (attachments.size() > 4) {
            ViewGroup.LayoutParams params = attachmentList.getLayoutParams();
            params.height = (int)
                    getResources().getDimension(R.dimen.board_detail_recycler_view_max_height);
            attachmentList.setLayoutParams(params);
        }
        attachmentList.setAdapter(attachmentAdapter);
        attachmentLabel.setText("Attachments");
        attachmentCountView.setText(attachments.size() + " ");
        attachmentLabel.setTextColor(getResources().getColor(R.color.light_gray));
        attachmentCountView.setTextColor(getResources().getColor(R.color.black));
        catagory.setTextColor(AppUtils.resolveThemeAttr(requireActivity(), R.attr.theme_color));

        view.findViewById(R.id.board_detail_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the fragment leads to onDestroyView, which clears the Temp folder.
                requireActivity().getSupportFragmentManager().beginTransaction().remove(BoardDetailFragment.this).commit();
            }
        });


        // A file sequence of "0" means the post has no attachments, so no request is made.
        if (!"0".equals(boardItem.getFileSeq())) {
            loadAttachments(boardItem.getFileSeq());
        }

        String dateStr = boardItem.getBegDateTime();

        // The start time arrives in the first pattern and is shown in the second after the user
        // name; if parsing fails the stack trace is printed and that line keeps its layout text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        Date date = null;
        try {
            date = sdf.parse(dateStr);
            userAndDate.setText(boardItem.getUserName() + "   " + formatter.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        catagory.setText(boardItem.getCategoryName());
        title.setText(boardItem.getTitle());
        body.setText(boardItem.getBody());
        return view;

    }

    @Override
    public void onDestroyView() {

        // The Temp folder survives only when the host is being recreated for a configuration
        // change and isRemoving() is false. In every other case it is deleted.
        if (!requireActivity().isChangingConfigurations() || isRemoving()) {
            // clear temp
            File cacheDir = requireActivity().getCacheDir();
            // Temp holds the decrypted copies opened from this screen.
            final File dir = new File(cacheDir, "Temp");
            AppUtils.deleteRecursively(dir);
        }

        super.onDestroyView();
    }

    /**
     * Binds attachment rows and decides how a tapped file is opened.
     */
    class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Attachment> items;
        public AttachmentAdapter(List<Attachment> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AttachmentViewHolder vh = (AttachmentViewHolder) holder;
            Attachment attachment = items.get(position);
            vh.nameView.setText(attachment.getFileName());
            // The size string is bytes parsed as int; integer division truncates, so 1500 shows
            // "1KB" and 900 shows "0KB", and a non-numeric size throws.
            vh.sizeView.setText(Integer.parseInt(attachment.getFileSize()) / 1024 + "KB");
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final File cacheDir = requireActivity().getCacheDir();
                    // Server paths use backslashes; replacing them gives nested folders, so a
                    // FilePath of \a\b places the file in cache/Temp/a/b.
                    final File dir = new File(cacheDir + File.separator + "Temp" + attachment.getFilePath().replace("\\", File.separator));
                    File file = new File(dir, attachment.getFileName());
                    // Canonical paths resolve ".." and links, so a name or path that leaves Temp
                    // makes the tap do nothing.
                    if (!isInside(new File(cacheDir, "Temp"), file)) {
                        return;
                    }
                    if (file.exists()) {
                        // just open
                        openFile(file);
                    } else {
                        // check whether the encrypted file was already downloaded
                        File encryptedFile = new File(cacheDir + attachment.getFilePath().replace("\\", File.separator), attachment.getFileName());
                        // The encrypted copy sits under the cache directory, outside Temp, and
                        // gets the same containment check against the cache root.
                        if (!isInside(cacheDir, encryptedFile)) {
                            return;
                        }
                        if(encryptedFile.exists())
                        {
                            // need decrypt
                            new DecryptFileTask(requireContext(), new DecryptFileTask.DecryptListener() {
                                @Override
                                public void onDecryptFinished(boolean result) {
                                    if (result) {
                                        final File dir = new File(cacheDir + File.separator + "Temp" + attachment.getFilePath().replace("\\", File.separator));
                                        File file = new File(dir, attachment.getFileName());
                                        openFile(file);
                                    }
                                }
                            }).execute(attachment.getFileName(), attachment.getFilePath());
                        }
                        else
                        {
                            // open attachment with API query
                            openAttachment(attachment.getWorkingTag(), attachment.getAttachFileSeq(), attachment.getAttachFileNo(), attachment.getFilePath(), attachment.getRealFilePath(), attachment.getFileName(), attachment.getRealFileName());
                        }
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attachment_list, parent, false);
            AttachmentViewHolder vh = new AttachmentViewHolder(view);
            return vh;
        }

        public class AttachmentViewHolder extends RecyclerView.ViewHolder {
            public final TextView nameView;
            public final TextView sizeView;

            public AttachmentViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.attachment_name);
                sizeView = itemView.findViewById(R.id.attachment_size);
                ImageView iv = itemView.findViewById(R.id.iv_icon_attachment);
                nameView.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Requests the attachment list for fileSeq and turns each row of the returned "Query" table
     * into an Attachment.
     */
    private void loadAttachments(String fileSeq) {
        ApiRequest.ApiCallback callback = new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(boolean result, DataSet.Database dataset) {
                DataSet.Table table = dataset.tables.getTableByName("Query");
                // Column positions are looked up once by name, then used to index every row's
                // values in the order the Attachment constructor takes them.
                int workingTag = table.getColumnIndex("WorkingTag");
                int attach_file_seq = table.getColumnIndex("AttachFileSeq");
                int attach_file_no = table.getColumnIndex("AttachFileNo");
                int is_rep_file = table.getColumnIndex("IsRepFile");
                int file_path = table.getColumnIndex("FilePath");
                int file_name = table.getColumnIndex("FileName");
                int real_file_path = table.getColumnIndex("RealFilePath");
                int real_file_name = table.getColumnIndex("RealFileName");
                int file_ext = table.getColumnIndex("FileExt");
                int file_size = table.getColumnIndex("FileSize");
                int constant_file_seq = table.getColumnIndex("AttachFileConstSeq");
                int remark = table.getColumnIndex("Remark");
                int file_upload_datetime = table.getColumnIndex("FileUploadDateTime");
                for (DataSet.Row row : table.rows) {
                    // Rows are appended to whatever the list already holds; it is not cleared
                    // first.
                    BoardDetailFragment.this.attachments.add(new Attachment(
                            row.values[workingTag],
                            row.values[attach_file_seq],
                            row.values[attach_file_no],
                            row.values[is_rep_file],
                            row.values[file_path],
                            row.values[file_name],
                            row.values[real_file_path],
                            row.values[real_file_name],
                            row.values[file_ext],
                            row.values[file_size],
                            row.values[constant_file_seq],
                            row.values[remark],
                            row.values[file_upload_datetime]
                    ));
                }
                // The empty onFailure and onError handlers leave this section hidden when the
                // request fails.
                attachmentLabel.setVisibility(View.VISIBLE);
                attachmentCountView.setVisibility(View.VISIBLE);
                // The adapter reads the same list, so this refresh is all it needs to show the new
                // rows.
                attachmentAdapter.notifyDataSetChanged();
                attachmentCountView.setText(attachments.size() + " ");
            }

            @Override
            public void onFailure(boolean result, DataSet.Database dataset, String errorCode, String error) {

            }
        };

        SoapClient.ErrorListener onError = new SoapClient.ErrorListener() {
            @Override
            public void onError(boolean result) {
            }
        };

        request = new ApiRequest(requireActivity(), callback, 0, onError);
        request.execute(fileSeq);

    }

    /**
     * On the first call the fetch for workingTag stores its dataset in cachedResult and calls this
     * method again, which then takes the else branch and sends the cached dataset with the file
     * details.
     */
    private void openAttachment(String workingTag, String attachFileSeq, String attachFileNo, String filePath, String realFilePath, String fileName, String realFileName) {
        // download
        if (cachedResult == null) {
            // call api
            ApiRequest.ApiCallback callback = new ApiRequest.ApiCallback() {
                @Override
                public void onSuccess(boolean result, DataSet.Database dataset) {
                    // Setting the cache before the recursive call is what sends that call to the
                    // else branch instead of fetching again.
                    cachedResult = dataset;
                    // call again with the cached result
                    openAttachment(workingTag, attachFileSeq, attachFileNo, filePath, realFilePath, fileName, realFileName);
                }

                @Override
                public void onFailure(boolean result, DataSet.Database dataset, String errorCode, String error) {

                }
            };

            request = new ApiRequest(requireActivity(), callback, 0, null);
            request.fetch(workingTag);
        } else {
            // result already cached
            ApiRequest.ApiCallback callback = new ApiRequest.ApiCallback() {
                @Override
                public void onSuccess(boolean result, DataSet.Database dataset) {
                    // Closes the dialog opened by showProgress after this request was started.
                    progressDialog.cancel();
                    // Rebuilds the Temp path the tap checked, e.g. FilePath \a with name f.pdf
                    // gives cache/Temp/a/f.pdf, and opens it only if it stays inside Temp.
                    File file = new File(requireActivity().getCacheDir() + File.separator + "Temp" + filePath.replace("\\", File.separator), fileName);
                    if (isInside(new File(requireActivity().getCacheDir(), "Temp"), file)) {
                        openFile(file);
                    }
                }

                @Override
                public void onFailure(boolean result, DataSet.Database dataset, String errorCode, String error) {
                    progressDialog.cancel();
                    // The error text from the callback is shown to the user.
                    Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show();
                }
            };

            request = new ApiRequest(requireActivity(), callback, 0, null);
            request.sendCached(this.cachedResult, attachFileSeq, attachFileNo, filePath, realFilePath, fileName, realFileName);
            // True selects the download animation.
            showProgress(true);
        }
    }

    /**
     * Compares canonical paths with a trailing separator, so a sibling such as Temp2 is not inside
     * Temp and base itself is not inside; an IOException counts as outside.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The URI comes from the FileProvider registered under the package name plus ".provider", so
     * the file must lie in a path that provider exposes or getUriForFile throws; the viewer gets
     * read and write grants.
     */
    public void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkURI =
                FileProvider.getUriForFile(
                        requireActivity(),
                        requireContext().getPackageName() + ".provider",
                        file);
        intent.setData(apkURI);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Without an app that can view the file, a toast is shown instead of launching.
        if (intent.resolveActivity(requireActivity().getPackageManager()) != null) startActivity(intent);
        else Toast.makeText(requireContext(), R.string.no_app_for_file, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a new full-screen dialog each call, replacing the field, that a touch outside cannot
     * close, and plays a download or upload GIF in it, falling back to the cancel drawable if
     * loading fails.
     */
    public void showProgress(boolean progressIsDownload) {
        progressDialog = new Dialog(requireContext(),R.style.FullDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.file_input_dialog);
        ImageLoader.with(requireContext())
                .asGif()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .load((Integer) (progressIsDownload ? R.drawable.file_download : R.drawable.file_upload))
                .error(R.drawable.cancel)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) progressDialog.findViewById(R.id.file_control_img));
        progressDialog.show();

    }



}
