/*
 * Backs a RecyclerView of an organisation chart with one flat list of rows of three kinds (section
 * titles, department headers and employees), each wrapped in an OrgListItem whose type picks the
 * view holder. Tapping an expandable department header records it as currentDept and asks the
 * listener to load it; employees then added with addEmployeeItem collect in that department's
 * children until insertDeptChildren splices them in after the header, and a second tap on the
 * header pulls them out again. Employees cached with cacheEmployee are kept in pendingEmployees
 * and later shown from position 3 by showPendingEmployees. Selection mode adds check images whose
 * taps fill selectedItems. ProfileImageTask decodes a Base64 photo, saves a full image and a round
 * thumbnail named after the employee in row 1, and uploads both.
 */
package kr.co.lanleto.companity.org.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.config.SessionInfo;
import app.model2.DataSet;
import model.EmpDto;
import app.image.ImageLoader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.signature.ObjectKey;
import model.DeptModel;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.photo.PhotoModel;
import presenter.ContactPresenter;
import flags.AppFlags;
import upload.PhotoUploader;
import util.ContactsHelper;
import app.util.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kr.co.lanleto.everwork.R;

public class OrgEmployeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The flat list the RecyclerView shows; every position argument and notify call below indexes
     * into it.
     */
    private List<OrgListItem> items = new ArrayList<>();
    private Context context;
    private OrgListListener listener;
    private boolean selectionMode;
    /**
     * The running image task; onPostExecute sets it back to null only if it is still the newest
     * task.
     */
    private ProfileImageTask profileTask;
    /**
     * Built once in the constructor from the stored file service URL; it is the download address
     * passed to every thumbnail PhotoModel.
     */
    private String downloadUrl;
    /**
     * The department header last tapped open; addEmployeeItem and insertDeptChildren both act on
     * it, so a header must be expanded before either is called.
     */
    private OrgListItem currentDept;
    /**
     * Employees registered through cacheEmployee, keyed by employee sequence number; the
     * LinkedHashMap keeps insertion order, which showPendingEmployees relies on.
     */
    private HashMap<Integer, OrgListItem> pendingEmployees = new LinkedHashMap<>();
    /**
     * Every employee row made by addEmployeeItem, keyed by sequence number, so cacheEmployee can
     * reuse the same EmpDto object.
     */
    private HashMap<Integer, OrgListItem> employeesById = new LinkedHashMap<>();
    /**
     * Rows whose check image is on, in the order they were ticked; getSelectedEmployees reads it
     * and clearSelection empties it.
     */
    private List<OrgListItem> selectedItems = new ArrayList<>();

    public OrgEmployeeAdapter(Context context, OrgListListener listener) {
        this.context = context;

        this.listener = listener;

        // With no stored FileServiceUrl the empty default leaves downloadUrl as just
        // "downloadWithInfo".
        PreferenceStore prefsManager = new PreferenceStore(context);
        downloadUrl = prefsManager.getString("FileServiceUrl", "") + "downloadWithInfo";
    }

    /**
     * Shows the loaded employees of currentDept right under its header. Example: header at
     * position 4 with three non-null children puts them at 5, 6 and 7, ends with itemPos 8 and
     * reports 8 - 4 - 1 = 3 rows inserted from 5.
     */
    public void insertDeptChildren() {
        int pos = items.indexOf(currentDept);
        Log.i("skTest", "pos" + pos);
        int itemPos = pos + 1;
        // Null children are skipped, so the count passed to notifyItemRangeInserted comes from
        // itemPos and not from the size of the children list.
        for (OrgListItem item1 : currentDept.getChildren()) {
            if (item1 != null) {
                items.add(itemPos++, item1);
            }
        }
        notifyItemRangeInserted(pos + 1, itemPos - pos - 1);
    }

    /**
     * Hides an expanded department's employees by removing every consecutive EMPLOYEE row after
     * its header. Example: header at 4, employees at 5 to 7 and a department at 8 removes three
     * rows and reports the range (5, 3).
     */
    public void collapseDept(OrgListItem item) {
        int pos = items.indexOf(item);
        int curPos = pos + 1;
        int removedCount = 0;
        // Stops at the first non-employee row or at the end of the list, so only this department's
        // rows are taken.
        while (items.size() > curPos && items.get(curPos).getType() == OrgListItem.EMPLOYEE) {
            // Removing at the same index each pass shifts the next row into curPos.
            item.addChild(items.remove(curPos));
            removedCount++;
        }
        // Rebinding the header makes onBindViewHolder redraw its arrow after clearChildren below
        // sets children to null.
        notifyItemChanged(pos);
        notifyItemRangeRemoved(pos + 1, removedCount);
        // Ending with children null marks the department as collapsed, which is the state the
        // header click and onBindViewHolder test for.
        if (item != null) {
            item.clearChildren();
        }
    }

    /**
     * Builds a new list of the EmpDto objects of the ticked rows, in the order they were ticked.
     */
    public ArrayList<EmpDto> getSelectedEmployees() {
        ArrayList<EmpDto> empDtos = new ArrayList<>();
        for (OrgListItem orgListItem : selectedItems) {
            empDtos.add(orgListItem.getEmployee());
        }
        return empDtos;
    }

    /**
     * Clears the flag on every ticked row and empties selectedItems; it does not notify the
     * adapter, so callers that need the check images redrawn must rebind.
     */
    public void clearSelection() {
        for (OrgListItem orgListItem : selectedItems) {
            orgListItem.setSelected(false);
            orgListItem.setSelected(false);
        }
        selectedItems.clear();
    }

    /**
     * Registers an employee to be shown later by showPendingEmployees; if a row for empSeq was
     * already added, its EmpDto replaces the one given, so both rows share one object.
     */
    public void cacheEmployee(int empSeq, EmpDto employee) {
        if (employeesById.get(empSeq) != null) {
            employee = employeesById.get(empSeq).getEmployee();
        }

        OrgListItem item = new OrgListItem();
        item.setEmployee(OrgListItem.EMPLOYEE, employee);
        // A second call with the same empSeq replaces the earlier entry and keeps its place in the
        // insertion order.
        pendingEmployees.put(empSeq, item);
    }

    /**
     * Appends a department header at the end of the list without notifying the adapter; a null or
     * empty name adds nothing, though the DeptModel is built either way.
     */
    public void addDeptItem(int deptSeq, String deptName, boolean isExpandable) {
        DeptModel deptModel = new DeptModel(deptSeq, deptName, isExpandable);
        if (deptName != null && !deptName.isEmpty()) {
            OrgListItem item = new OrgListItem();
            item.setDept(OrgListItem.DEPT, deptModel);
            items.add(item);
        }
    }

    /**
     * Makes an employee row and either puts it at position 1 or files it as a child of
     * currentDept; addLine is not read.
     */
    public void addEmployeeItem(boolean addLine, boolean insertTop, int empSeq, EmpDto employee) {
        // An employee already held in pendingEmployees keeps that EmpDto, and below its state is
        // set to 1.
        if (pendingEmployees.get(empSeq) != null) {
            employee = pendingEmployees.get(empSeq).getEmployee();
        }

        OrgListItem item = new OrgListItem();
        item.setEmployee(OrgListItem.EMPLOYEE, employee);

        if (pendingEmployees.get(empSeq) != null) {
            employee.setState(1);
        }

        // Position 1 needs at least one row already in the list, or add throws
        // IndexOutOfBoundsException.
        if (insertTop) {
            items.add(1, item);
            notifyItemInserted(1);
        } else {
            // Not shown until insertDeptChildren runs; this needs currentDept with a non-null
            // children list, which the header click creates.
            currentDept.addChild(item);
        }
        // Recorded under empSeq in both branches, replacing any earlier row with the same number.
        employeesById.put(empSeq, item);
    }

    /**
     * Leaving selection mode also clears every selection; the full rebind then shows or hides
     * every row's check image.
     */
    public void setSelectionMode(boolean isChecked) {
        selectionMode = isChecked;

        if (!isChecked) {
            clearSelection();
        }

        notifyDataSetChanged();
    }
    /**
     * Starts decoding the Base64 photo off the main thread; lastQueried becomes the path whose
     * non-empty value lets the thumbnail upload reload the contacts.
     */
    public void downloadProfileImage(String photoBase64, String lastQueried) {
        profileTask = new ProfileImageTask(lastQueried);
        profileTask.execute(photoBase64);
    }

    /**
     * Returns a two-element array: index 0 holds the decoded image, index 1 the square,
     * circle-cropped thumbnail.
     */
    private class ProfileImageTask extends AsyncTask<String, Void, Bitmap[]> {
        private PhotoUploader uploader;
        String imagePath;
        public ProfileImageTask(String paramImagePath) {
            this.imagePath = paramImagePath;
        }

        /**
         * Uploads one saved file; the callback reloads contacts and rebinds row 1 only when path
         * is non-empty, and asks ContactsHelper to delete the file named imgId for any type
         * reported other than "THUMB".
         */
        private void uploadImage(String path, String timeStamp, String imgType, String localPathImgTemp) {
            uploader = new PhotoUploader(context, new PhotoUploader.PhotoUploadListener() {
                @Override
                public void onUploaded(boolean result, String imgId, String imgType) {
                    // Only an upload started with a non-empty path reloads the contacts
                    if (!path.isEmpty()) {
                        ContactPresenter contactPresenter = new ContactPresenter(context, new ContactPresenter.ContactPresenterListener() {
                            @Override
                            public void onLoadStart(DataSet.Database resultResponse) {

                            }

                            @Override
                            public void onLoadFinish(DataSet.Database resultResponse) {

                            }

                            @Override
                            public void onLoadError(DataSet.Database resultResponse) {

                            }

                            @Override
                            public void onLoadCancel(DataSet.Database resultResponse) {

                            }

                            @Override
                            public void onListResult(DataSet.Database resultResponse) {

                            }

                            @Override
                            public void onSave(DataSet.Database resultResponse) {

                            }

                            @Override
                            public void onDelete(DataSet.Database resultResponse) {

                            }

                            @Override
                            public void onUpdate(DataSet.Database resultResponse) {

                            }

                            @Override
                            public void onRefresh(DataSet.Database resultResponse) {

                            }
                        });
                        contactPresenter.loadContacts(true);
                        notifyItemChanged(1);
                    }
                    // This imgType is the one passed to onUploaded, which shadows the uploadImage
                    // parameter of the same name.
                    if (!imgType.equals("THUMB")) {
                        ContactsHelper.deleteFile("\\\\Org\\\\Profile\\\\", imgId);
                    }
                }
            });
            uploader.upload(timeStamp, imgType, localPathImgTemp);
        }

        @Override
        protected Bitmap[] doInBackground(String... params) {
            // The array is returned even if decoding fails, so onPostExecute always gets both
            // slots, possibly null.
            Bitmap[] bitmaps = new Bitmap[2];
            try {
                bitmaps[0] = ContactsHelper.decodeBitmap(params[0]);
                if (bitmaps[0] != null) {
                    // The thumbnail side comes from a dimension resource, converted to pixels and
                    // truncated to an int.
                    int size = (int) context.getResources().getDimension(R.dimen.companity_photo_thumbnail_size);
                    bitmaps[1] = AppUtils.fitToSquare(bitmaps[0], size);
                    bitmaps[1] = AppUtils.toCircleBitmap(bitmaps[1]);
                } else {
                    bitmaps[1] = null;
                }
            } catch (IllegalArgumentException e) {
                Log.e("BitmapTask", e.getMessage());
            }

            return bitmaps;
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            if (bitmaps != null) {
                // The file name is taken from the employee in row 1, not from the photo. Example:
                // empSeq 1234 gives "EmpSeq_1234.Jpg", the same name onBindViewHolder asks for
                // when loading thumbnails.
                String timeStamp = "EmpSeq_" + items.get(1).getEmployee().getEmpSeq() + ".Jpg";
                ContactsHelper.saveBitmapToStorage("Download/MobileERP/Org/Profile", timeStamp, bitmaps[0]);
                ContactsHelper.saveBitmapToStorage("Download/MobileERP/Org/ThumbNail", timeStamp, bitmaps[1]);

                PreferenceStore prefsManager = new PreferenceStore(context);
                String fileUrl = prefsManager.getString("FileServiceUrl", "");
                // Nothing is uploaded when no file service URL is stored; the two local files stay
                // saved.
                if (!fileUrl.isEmpty()) {
                    String fileRoot = Environment.getExternalStorageDirectory().toString() + File.separator;
                    String profilePath = fileRoot + "Download/MobileERP/Org/Profile" + File.separator + timeStamp;
                    String thumbnailPath = fileRoot + "Download/MobileERP/Org/ThumbNail" + File.separator + timeStamp;
                    // The full image goes up with an empty path, so its callback skips the
                    // contacts reload.
                    uploadImage("", timeStamp, "PROFILE", profilePath);
                    // The thumbnail goes up with the task's path, so only this upload can reload
                    // contacts and refresh row 1.
                    uploadImage(imagePath, timeStamp, "THUMB", thumbnailPath);
                }

            }

            Log.e("StringToBitmapTask", "Complete");

            // Checks identity so that a task finishing after a newer one started does not clear
            // the newer task's reference.
            if (profileTask == this) {
                profileTask = null;
            }
        }
    }
    /**
     * Appends a section title at the end without notifying the adapter.
     */
    public void addSectionHeader(String sectionText) {
        OrgListItem item = new OrgListItem();
        item.setSectionText(OrgListItem.SECTION, sectionText);
        items.add(item);
    }

    /**
     * Inserts every pending employee starting at position 3, in the order they were cached.
     * Example: two pending entries raise i to 4 then 5, insert at 3 and 4, and report the range
     * (3, 2); the list must already hold at least three rows.
     */
    public void showPendingEmployees() {
        Set<Integer> keys = pendingEmployees.keySet();
        Iterator<Integer> iterator = keys.iterator();
        int i = 3;
        while (iterator.hasNext()) {
            Integer key = iterator.next();
            i++;
            // Entries are not removed from pendingEmployees, so a second call inserts the same
            // rows again.
            items.add(i-1, pendingEmployees.get(key));
        }
        notifyItemRangeInserted(3,i-3);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type is one of SECTION, DEPT or EMPLOYEE, which onCreateViewHolder turns into
        // the matching holder.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrgListItem item = items.get(position);
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).setSectionTitle(item.getText());
        } else if (holder instanceof DeptHeaderViewHolder) {
            DeptHeaderViewHolder deptHeaderViewHolder = (DeptHeaderViewHolder) holder;
            deptHeaderViewHolder.setDeptName(item.getDeptName());

            // The arrow is shown only for expandable departments; children being null means
            // collapsed, and a list (even an empty one right after the tap) means expanded.
            if (item.hasChildren()) {
                deptHeaderViewHolder.expandImage.setVisibility(View.VISIBLE);
                if (item.children == null) {
                    deptHeaderViewHolder.setExpanded(false);
                } else {
                    deptHeaderViewHolder.setExpanded(true);
                }
            } else {
                deptHeaderViewHolder.expandImage.setVisibility(View.GONE);
            }
        } else if (holder instanceof EmployeeViewHolder) {
            EmployeeViewHolder employeeViewHolder = (EmployeeViewHolder) holder;
            employeeViewHolder.setContext(context);

            employeeViewHolder.setEmpName(item.getJobTitle());
            employeeViewHolder.setDeptName(item.getEmployee().getDeptName());
            employeeViewHolder.setWorkPost(item.getEmployeeExtra());
            employeeViewHolder.setProfileText(item.getProfileImageUrl());
            // The logged-in user's own row never shows a check image, so they cannot select
            // themselves.
            if (SessionInfo.empSeq==(item.getEmployee().getEmpSeq())) {
                employeeViewHolder.setCheckVisible(false);
            } else {
                employeeViewHolder.setCheckVisible(selectionMode);
            }

            PhotoModel model;
            RequestBuilder<Drawable> builder;

            RequestManager request = ImageLoader.with(employeeViewHolder.thumbnailView.getContext());

            // The user's own row loads the locally cached profile image when one exists; every
            // other row loads its thumbnail from the file service.
            if (item.getEmployee().getEmpSeq() == SessionInfo.empSeq && AppFlags.cachedProfile != null) {
                // Integer.MIN_VALUE is Glide's original-size value, so the image is not resized
                // before fitCenter, and DATA stores the downloaded source on disk.
                builder = request.load(AppFlags.cachedProfile)
                        .error(R.drawable.image_not_found_gridview)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .diskCacheStrategy(DiskCacheStrategy.DATA);
            } else {
                // The name follows the same "EmpSeq_<seq>.Jpg" pattern the upload task saves
                // under, with type "THUMB".
                model = new PhotoModel("EmpSeq_" + item.getEmployee().getEmpSeq() + ".Jpg", "THUMB", downloadUrl);
                builder = request.load(model)
                        .error(R.drawable.image_not_found_gridview)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .diskCacheStrategy(DiskCacheStrategy.DATA);
            }

            // A signature makes the image load again after it changes
            if (item.getEmployee().getPhotoPath() != null) {
                builder = builder.signature(new ObjectKey(item.getEmployee().getPhotoPath()));
            }

            // fitCenter is added last so it applies to either branch's builder.
            builder.fitCenter().into(employeeViewHolder.thumbnailView);


            // The check image shows the row's saved state on every bind, because recycled holders
            // may show another row's state.
            if (selectionMode) {
                boolean selected = item.isSelected();
                int backgroundResource = selected ?
                        R.drawable.icon_mode_check_on : R.drawable.icon_mode_check_off;
                employeeViewHolder.checkImage.setBackgroundResource(backgroundResource);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (viewType) {
            case OrgListItem.SECTION:
                view = inflater.inflate(R.layout.org_emplist_header, parent, false);
                viewHolder = new SectionViewHolder(view);
                break;
            case OrgListItem.DEPT:
                view = inflater.inflate(R.layout.org_list_header_dept, parent, false);
                viewHolder = new DeptHeaderViewHolder(view);
                break;
            case OrgListItem.EMPLOYEE:
                view = inflater.inflate(R.layout.org_emplist_item, parent, false);
                viewHolder = new EmployeeViewHolder(view);
                break;
            // An unknown view type yields a null holder.
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Shows a section title row; it is static because it needs no adapter state.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView sectionView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionView = (TextView) itemView.findViewById(R.id.orglist_sectiontv);
        }

        public void setSectionTitle(String title) {
            sectionView.setText(title);
        }

    }

    /**
     * Inner (non-static) so its click handler can reach items, currentDept and listener.
     */
    public class DeptHeaderViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout headerLayout;
        private TextView deptNameView;
        private ImageView expandImage;


        public DeptHeaderViewHolder(View itemView) {
            super(itemView);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.orglist_header);
            deptNameView = (TextView) itemView.findViewById(R.id.orglist_header_depttv);
            expandImage = (ImageView) itemView.findViewById(R.id.orglist_expandableimg);
            headerLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A holder being removed or moved has no adapter position, so the tap
                            // is ignored.
                            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                                return;
                            OrgListItem item = items.get(getAdapterPosition());
                            // Taps on non-expandable departments do nothing.
                            if (item.hasChildren()) {
                                // Collapsed: an empty list is created first so addEmployeeItem has
                                // somewhere to file the employees the listener loads.
                                if (item.children == null) {
                                    item.children = new ArrayList<OrgListItem>();
                                    int deptId = item.getDeptId();
                                    // Must be set before the listener runs, because
                                    // addEmployeeItem and insertDeptChildren read currentDept.
                                    currentDept = item;
                                    listener.onDeptExpand(deptId);
                                    items.indexOf(item);
                                    // Rebinding now turns the arrow to the expanded icon, since
                                    // children is no longer null.
                                    notifyItemChanged(getAdapterPosition());
                                } else {
                                    // Already expanded: the header's employee rows are pulled back
                                    // out of the list.
                                    collapseDept(item);
                                }
                            }
                        }
                    });
        }

        public void setDeptName(String deptName) {
            deptNameView.setText(deptName);
        }

        /**
         * Expanded shows the down arrow and collapsed the up arrow.
         */
        public void setExpanded(boolean isExpanded) {
            int backgroundResId = isExpanded ? R.drawable.icon_arrow_down : R.drawable.icon_arrow_up;
            expandImage.setBackgroundResource(backgroundResId);
        }
    }

    /**
     * Inner so its click handlers can read items, selectedItems, selectionMode and listener.
     */
    public class EmployeeViewHolder extends RecyclerView.ViewHolder {

        private TextView empNameView;
        private TextView workPostView;
        private TextView deptNameView;
        private TextView profileView;
        private ImageView thumbnailView;
        private ImageView checkImage;

        public EmployeeViewHolder(View itemView) {
            super(itemView);
            empNameView = (TextView) itemView.findViewById(R.id.orglist_child_empnametv);
            workPostView = (TextView) itemView.findViewById(R.id.orglist_child_workpostv);
            deptNameView = (TextView) itemView.findViewById(R.id.orglist_child_deptnametv);
            profileView = (TextView) itemView.findViewById(R.id.orglist_child_profiletv);
            checkImage = (ImageView) itemView.findViewById(R.id.orglist_child_isselectimg);
            RelativeLayout emplistView = (RelativeLayout) itemView.findViewById(R.id.emplistview_emplistlo);
            thumbnailView = (ImageView) itemView.findViewById(R.id.emplistview_thumbnail);
            // A tap on the row outside selection mode hands its EmpDto to the listener.
            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                                return;
                            OrgListItem item = items.get(getAdapterPosition());
                            listener.onOrgEmployeeClick(item.getEmployee());
                        }
                    });

            // Toggles the row's selection and keeps selectedItems in step, then redraws only this
            // check image without rebinding.
            checkImage.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                                return;
                            OrgListItem item = items.get(getAdapterPosition());
                            int resId;
                            if (item.isSelected()) {
                                item.setSelected(false);
                                selectedItems.remove(item);
                                resId = R.drawable.icon_mode_check_off;
                            } else {
                                item.setSelected(true);
                                selectedItems.add(item);
                                resId = R.drawable.icon_mode_check_on;
                            }
                            checkImage.setBackgroundResource(resId);
                        }
                    });

            // Returning true in selection mode consumes the row's own touches, so the row's click
            // listener does not fire and only the check image reacts.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return selectionMode;
                }
            });
        }


        public void setContext(Context context) {
        }

        /**
         * A null department name leaves whatever text the view already had.
         */
        public void setDeptName(String deptName) {
            if (deptName != null) {
                deptNameView.setText(deptName);
            }
        }

        public void setEmpName(String empName) {
            if (empName != null) {
                empNameView.setText(empName);
            }
        }

        public void setCheckVisible(boolean isSelectMode) {
            int visibility = isSelectMode ? View.VISIBLE : View.GONE;
            checkImage.setVisibility(visibility);
        }

        /**
         * Unlike the name setters, null clears the text.
         */
        public void setProfileText(String profileText) {
            if (profileText != null) {
                profileView.setText(profileText);
            } else {
                profileView.setText("");
            }
        }

        public void setWorkPost(String workPost) {
            if (workPost != null) {
                workPostView.setText(workPost);
            } else {
                workPostView.setText("");
            }
        }
    }

    /**
     * Callbacks the adapter makes to its owner for a department tap and an employee tap.
     */
    public interface OrgListListener {
        /**
         * Called once a collapsed expandable header is tapped; the employees added afterwards with
         * addEmployeeItem (without insertTop) fill that department and insertDeptChildren shows
         * them.
         */
        void onDeptExpand(int deptSeq);

        void onOrgEmployeeClick(EmpDto empDto);
    }

    /**
     * One row of the list: type says which of its fields are set (text, dept or employee); the
     * getters for the other kinds dereference null fields.
     */
    public static class OrgListItem {

        /**
         * The three row types double as RecyclerView view types.
         */
        public static final int SECTION = 0;
        public static final int DEPT = 1;
        public static final int EMPLOYEE = 2;

        private String text;
        private EmpDto employee;
        private int type;
        private DeptModel dept;
        /**
         * Null means a department is collapsed; a list means it is expanded or waiting for its
         * employees.
         */
        private List<OrgListItem> children;
        private boolean selected;

        public OrgListItem() {
        }

        /**
         * Needs a non-null children list, so only a department opened by a header tap can take
         * children.
         */
        public void addChild(OrgListItem item) {
            children.add(item);
        }

        /**
         * Empties and then drops the list, leaving the department collapsed.
         */
        public void clearChildren() {
            children.clear();
            children = null;
        }

        public String getDeptName() {
            return dept.getName();
        }

        public int getDeptId() {
            return dept.getId();
        }

        public String getEmployeeName() {
            return employee.getName();
        }

        /**
         * Returns the employee's name, which onBindViewHolder shows in the name view.
         */
        public String getJobTitle() {
            return employee.getName();
        }

        public List<OrgListItem> getChildren() {
            return children;
        }

        public EmpDto getEmployee() {
            return employee;
        }

        public int getType() {
            return this.type;
        }

        public String getProfileImageUrl() {
            return employee.getProfileText();
        }

        public String getText() {
            return text;
        }

        public String getEmployeeExtra() {
            return employee.getWorkPost();
        }

        /**
         * Reports the department's expandable flag, not whether children are loaded; call only on
         * DEPT rows.
         */
        public boolean hasChildren() {
            return dept.isExpandable();
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Each setter sets the type together with its payload, so a row's type and its filled
         * field stay matched.
         */
        public void setDept(int type, DeptModel dept) {
            this.type = type;
            this.dept = dept;
        }

        public void setEmployee(int type, EmpDto employee) {
            this.type = type;
            this.employee = employee;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setSectionText(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }
}
