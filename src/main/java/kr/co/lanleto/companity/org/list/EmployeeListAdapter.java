/*
 * Shows a searchable list of employees in a RecyclerView and lets the user tick employees when
 * selection mode is on. Employees are first loaded through addItem into a master list and a map
 * keyed by employee sequence, but nothing is displayed until filter copies matching entries into
 * the visible list. Each row shows the employee's text fields and a Glide-loaded thumbnail. A row
 * click goes to the supplied listener, while the holder's root view opens an employee info screen.
 * Tick state lives on each EmployeeItem and in the shared selectedItems list, which
 * getSelectedItems turns back into EmpDto objects.
 */
package kr.co.lanleto.companity.org.list;

import com.bumptech.glide.signature.ObjectKey;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.config.SessionInfo;
import model.EmpDto;
import flags.AppFlags;
import app.image.ImageLoader;
import com.bumptech.glide.RequestBuilder;
import app.photo.PhotoModel;
import app.util.PreferenceStore;

import kr.co.lanleto.everwork.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

public class EmployeeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Rows currently on screen, always a subset of allItems rebuilt by filter or emptied by
     * clearItems; positions in the holder refer to this list.
     */
    private List<EmployeeItem> items = new ArrayList();
    private OnEmployeeClickListener listener;
    /**
     * Master list filled by addItem; it is never shown directly, only searched by filter.
     */
    private List<EmployeeItem> allItems = new ArrayList();
    private boolean selectionMode; //선택모드
    /**
     * Lookup by employee sequence; a repeated sequence replaces the map entry while allItems keeps
     * both items.
     */
    private LinkedHashMap<Integer, EmployeeListAdapter.EmployeeItem> itemsBySeq = new LinkedHashMap();
    /**
     * Base address read from preferences with the download endpoint appended; with no stored value
     * it is just "downloadWithInfo". Passed to PhotoModel for each thumbnail.
     */
    private String fileServiceUrl;
    /**
     * Items ticked in selection mode, shared by reference with the items in allItems, so a tick
     * survives a change of filter.
     */
    private List<EmployeeItem> selectedItems = new ArrayList();

    public EmployeeListAdapter(Context context,OnEmployeeClickListener onEmployeeClickListener){
        this.context = context;
        this.listener = onEmployeeClickListener;
        this.fileServiceUrl = new PreferenceStore(context).getString("FileServiceUrl", "") + "downloadWithInfo";
    }

    /**
     * Resets the flag on every ticked item before emptying the list, so rows redrawn later show
     * unticked.
     */
    private void clearSelection() {
        for (EmployeeItem item : selectedItems) {
            item.setSelected(false);
        }
        selectedItems.clear();
    }

    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the visible list from allItems in four ranked groups: names starting with the
     * query, names containing it, department names starting with it, department names containing
     * it. Matching ignores case, and the else-if chain puts each employee in at most one group.
     * For query "kim", "Kim Ji" lands in the first group, "Park Kimin" in the second, and someone
     * in "Kimpo Sales" in the third. An empty query skips every employee, leaving the list empty.
     */
    public void filter(String query){
        String lowerQuery = query.toLowerCase();
        items.clear();


        List<EmployeeItem> nameStartWith = new ArrayList<>(); // 사람이름으로 검색
        List<EmployeeItem> nameSearch = new ArrayList<>();
        List<EmployeeItem> deptStartWith = new ArrayList<>(); //부서 명으로 검색
        List<EmployeeItem> deptSearch = new ArrayList<>();

        for (int i = 0; i < allItems.size(); i++) {
            if(lowerQuery.length() == 0){
                continue;
            }

            String empName = allItems.get(i).getData().getName().toLowerCase();
            String deptName = allItems.get(i).getData().getDeptName().toLowerCase();


            if(empName.startsWith(lowerQuery)){
                nameStartWith.add(allItems.get(i));
            } else if(empName.contains(lowerQuery)) {
                nameSearch.add(allItems.get(i));

            } else  if(deptName.startsWith(lowerQuery)){
                deptStartWith.add(allItems.get(i));
            } else if(deptName.contains(lowerQuery)) {
                deptSearch.add(allItems.get(i));
            }

        }

        items.addAll(nameStartWith);
        items.addAll(nameSearch);
        items.addAll(deptStartWith);
        items.addAll(deptSearch);
        notifyDataSetChanged();
    }

    /**
     * Copies the EmpDto of each ticked item in the order they were ticked.
     */
    public ArrayList<EmpDto> getSelectedItems(){
        ArrayList<EmpDto> result = new ArrayList<>();

        for (EmployeeItem item : selectedItems) {
            result.add(item.getData());
        }

        return result;
    }

    /**
     * Adds to the master list only, and calls no notify method, so the new employee appears only
     * after the next filter call.
     */
    public void addItem(EmpDto emp) {
        EmployeeItem item = new EmployeeItem();
        item.setData(emp);
        allItems.add(item);
        itemsBySeq.put(emp.getEmpSeq(), item);
    }

    /**
     * Leaving selection mode unticks everything; the full refresh then hides or shows the select
     * icon on every bound row.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            clearSelection();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The position indexes the filtered list, not allItems.
        EmployeeItem item = this.items.get(position);
        EmployeeViewHolder holder = (EmployeeViewHolder) viewHolder;
        // the select icon is shown only in selection mode and never for the current user
        boolean showSelectIcon = this.selectionMode;
        holder.setEmpName(item.getEmpName());
        Log.i("skTest", "setEmpNameTv " + item.getEmpName());
        holder.setDeptName(item.getDeptName());
        holder.setWorkPost(item.getWorkPost());
        holder.setProfile(item.getProfile());
        if (SessionInfo.empSeq == this.items.get(position).getData().getEmpSeq()) {
            showSelectIcon = false;
        }
        holder.setSelectIconVisible(showSelectIcon);
        // 이미지를 보여주는 부분
        RequestBuilder<Drawable> imageRequest = ImageLoader.with(holder.thumbnailView.getContext())
                .load(this.items.get(position).getData().getEmpSeq() == SessionInfo.empSeq && AppFlags.cachedProfile != null ? AppFlags.cachedProfile : new PhotoModel("EmpSeq_" + item.getData().getEmpSeq() + ".Jpg", "THUMB", this.fileServiceUrl));
        int errorImage = R.drawable.image_not_found_gridview;
        // Integer.MIN_VALUE is Glide's original-size value, so the image is not downscaled to the
        // view. DATA caches the fetched source bytes on disk.
        RequestBuilder<Drawable> request = imageRequest.error(errorImage).override(Integer.MIN_VALUE, Integer.MIN_VALUE).diskCacheStrategy(DiskCacheStrategy.DATA);
        // Using the photo path as the cache signature makes Glide fetch again when the path
        // changes, instead of reusing the cached thumbnail under the same name.
        if (this.items.get(position).getData().getPhotoPath() != null) {
            request = request.signature(new ObjectKey(this.items.get(position).getData().getPhotoPath()));
        }
        request.fitCenter().into(holder.thumbnailView);
        // The listener is rebound on each bind so that it captures this row's item rather than one
        // left over from a recycled view.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeListAdapter.this.listener.onEmployeeClick(item.getData());
            }
        });
        // Outside selection mode the icon is GONE, so its background is left as it was.
        if (this.selectionMode) {
            boolean isSelected = item.isSelected();
            holder.selectIconView.setBackgroundResource(isSelected ? R.drawable.icon_mode_check_on : R.drawable.icon_mode_check_off);
        }
    }//onBindViewHolder

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new EmployeeViewHolder(((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.org_emplist_item, viewGroup, false));
    }


    public interface OnEmployeeClickListener {
        void onEmployeeClick(EmpDto employeeDTO);
    }

    /**
     * Holds the views of one row. Clicks are resolved through getAdapterPosition at click time, so
     * a recycled holder always acts on the row it currently shows.
     */
    public class EmployeeViewHolder extends RecyclerView.ViewHolder {
        private TextView empNameText;
        private ImageView selectIconView;
        private TextView workPostText;
        private TextView deptNameText;
        private TextView profileText;
        private RelativeLayout itemLayout;
        private ImageView thumbnailView;

        public EmployeeViewHolder(View view) {
            super(view);
            this.empNameText = (TextView) view.findViewById(R.id.orglist_child_empnametv);
            this.workPostText = (TextView) view.findViewById(R.id.orglist_child_workpostv);
            this.deptNameText = (TextView) view.findViewById(R.id.orglist_child_deptnametv);
            this.profileText = (TextView) view.findViewById(R.id.orglist_child_profiletv);
            this.itemLayout = (RelativeLayout) view.findViewById(R.id.emplistview_emplistlo);
            this.thumbnailView = (ImageView) view.findViewById(R.id.emplistview_thumbnail);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION occurs while the row is being removed or the data is being
                    // reset; indexing items with it would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    Intent intent = new Intent(EmployeeListAdapter.this.context, EmpInfoActivity.class);
                    intent.putExtra("DTO_Emplist", EmployeeListAdapter.this.items.get(getAdapterPosition()).getData());// getAdapterPosition(): 선택한 itemPosition 알아오기
                    EmployeeListAdapter.this.context.startActivity(intent); //인원정보 Activity 로 intent
                }
            });
            this.selectIconView = (ImageView) view.findViewById(R.id.orglist_child_isselectimg);
            // Toggles the tick on the item under this row and keeps selectedItems in step. Only
            // the icon of this row is redrawn, with no adapter notify.
            this.selectIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    EmployeeItem item = EmployeeListAdapter.this.items.get(getAdapterPosition());
                    if (item.isSelected()) {
                        EmployeeListAdapter.this.selectedItems.remove(item);
                        item.setSelected(false);
                        EmployeeViewHolder.this.selectIconView.setBackgroundResource(R.drawable.icon_mode_check_off);
                        return;
                    }
                    item.setSelected(true);
                    EmployeeListAdapter.this.selectedItems.add(item);
                    EmployeeViewHolder.this.selectIconView.setBackgroundResource(R.drawable.icon_mode_check_on);
                }
            });

        }

        /**
         * A null name leaves whatever text the view already had.
         */
        public void setDeptName(String str) {
            if (str != null) {
                this.deptNameText.setText(str);
            }
        }

        public void setEmpName(String empName) {
            if (empName != null) {
                this.empNameText.setText(empName);
            }
        }

        public void setSelectIconVisible(boolean visible) {
            ImageView imageView;
            int visibility;
            if (visible) {
                imageView = this.selectIconView;
                visibility = View.VISIBLE;
            } else {
                imageView = this.selectIconView;
                visibility = View.GONE;
            }
            imageView.setVisibility(visibility);
        }

        /**
         * Unlike the name setters, a null value here clears the text to an empty string.
         */
        public void setProfile(String str) {
            if (str != null) {
                this.profileText.setText(str);
            } else {
                this.profileText.setText("");
            }
        }

        public void setWorkPost(String workPost) {
            if (workPost != null) {
                this.workPostText.setText(workPost);
            } else {
                this.workPostText.setText("");
            }
        }
    }


    /**
     * Pairs one EmpDto with its tick flag; the getters read through to the stored EmpDto, so
     * setData must run before any of them is called, as addItem ensures.
     */
    public static class EmployeeItem{
        private boolean selected; //선택 여부
        private EmpDto deptName;


        public String getDeptName() {
            return deptName.getDeptName();
        }

        public String getEmpName() {
            return deptName.getName();
        }

        public EmpDto getData(){
            return deptName;
        }

        public String getProfile() {
            return deptName.getProfileText();
        }

        public String getWorkPost() {
            return deptName.getWorkPost();
        }

        public boolean isSelected() {
            return selected;
        }

        public void setData(EmpDto employeeDTO){
            this.deptName = employeeDTO;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
