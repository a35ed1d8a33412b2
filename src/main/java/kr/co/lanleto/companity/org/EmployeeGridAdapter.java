/*
 * Fills a department's employee grid: each cell shows an employee's name and photo, and a tap
 * reports that employee's sequence number to the OnItemClickListener. Photos load through the
 * app's Glide-based ImageLoader from the file service URL kept in preferences, except for the
 * signed-in user, whose cached profile image is used when present. Holders remember the employee
 * they show, so a rebind for the same employee leaves the cell untouched.
 */
package kr.co.lanleto.companity.org;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

import app.config.SessionInfo;
import app.image.ImageLoader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import app.photo.PhotoModel;
import app.util.PreferenceStore;
import flags.AppFlags;
import kr.co.lanleto.everwork.R;
import thumbnail.ThumbnailLoader;
import model.EmpDto;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class EmployeeGridAdapter extends RecyclerView.Adapter<EmployeeGridAdapter.EmployeeViewHolder> {
    private static int photoSize;
    private List<Integer> employeeSeqs;
    /**
     * Keyed by employee sequence number, matching the ids in employeeSeqs.
     */
    private HashMap<Integer, EmpDto> deptInfoMap;
    private OnItemClickListener clickListener;
    private String serviceUrl;


    public EmployeeGridAdapter(List<Integer> employeeSeqs, HashMap<Integer, EmpDto> deptInfoMap, ThumbnailLoader thumbnailLoader, OnItemClickListener clickListener, Context context) {
        this.employeeSeqs = employeeSeqs;
        this.deptInfoMap = deptInfoMap;
        this.clickListener = clickListener;
        PreferenceStore prefs = new PreferenceStore(context);
        // The download endpoint is the stored file service base with "downloadWithInfo" appended;
        // it is read once per adapter.
        serviceUrl = new StringBuilder(prefs.getString("FileServiceUrl", "")).append("downloadWithInfo").toString();
    }

    @Override
    public void onBindViewHolder(EmployeeGridAdapter.EmployeeViewHolder viewHolder, int position) {
        EmpDto emp = deptInfoMap.get(employeeSeqs.get(position));
        // Skips reloading the image when the holder already shows this employee, which avoids a
        // new Glide request on every rebind.
        if(viewHolder.boundEmpSeq != emp.getEmpSeq()){
            viewHolder.boundEmpSeq = emp.getEmpSeq();
            viewHolder.nameView.setText(emp.getName());
            RequestBuilder<Drawable> request;
            final RequestManager requestMgr = ImageLoader.with(viewHolder.imageView.getContext());
            // The signed-in user's own cell uses AppFlags.cachedProfile when it is set, instead of
            // the server thumbnail.
            if( emp.getEmpSeq() == SessionInfo.empSeq && AppFlags.cachedProfile != null) request = requestMgr.load(AppFlags.cachedProfile);
            else request = requestMgr.load(new PhotoModel("EmpSeq_" + emp.getEmpSeq() + ".Jpg", "THUMB", serviceUrl));
            // 원본 크기로 로드
            request = request.override(Integer.MIN_VALUE, Integer.MIN_VALUE).diskCacheStrategy(DiskCacheStrategy.DATA);
            // Using the photo path as the cache signature makes a changed path produce a new cache
            // key, so an updated photo is fetched even though the DATA disk cache holds the old
            // one.
            if(emp.getPhotoPath()!=null) request = request.signature(new ObjectKey(emp.getPhotoPath()));
            request.fitCenter().into(viewHolder.imageView);
        }
    }

    @Override
    public EmployeeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.orgdetail_recycle_gridview, viewGroup, false);
        EmployeeViewHolder evh = new EmployeeViewHolder(v);
        return evh;
    }

    @Override
    public int getItemCount() {
        // A null list, as DepartmentAdapter passes for a department without employees, counts as
        // an empty grid.
        return employeeSeqs == null ? 0: employeeSeqs.size();
    }

    public interface OnItemClickListener {
        public void onItemClick(int tag);
    }

    public class EmployeeViewHolder extends RecyclerView.ViewHolder {
        /**
         * -1 until the first bind; a tap before binding would report -1.
         */
        private int boundEmpSeq = -1;
        private TextView nameView;
        private ImageView imageView;

        public EmployeeViewHolder(View view) {

            super(view);
            nameView = (TextView) view.findViewById(R.id.employee_name);
            imageView = (ImageView) view.findViewById(R.id.employee_image);

            // photoSize is static and computed once, by the first holder created.
            if(photoSize == 0){    // 모든 deptCard 단말안에서 일정하다.
                photoSize = (int)nameView.getContext().getResources().getDimension(R.dimen.organization_detail_employee_photo_height_width);
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reports the employee sequence of the cell as it is now, since the listener
                    // reads the field at tap time, not at creation.
                    clickListener.onItemClick(boundEmpSeq);
                }
            });
        }
    }

}
