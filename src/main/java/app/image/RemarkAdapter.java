/*
 * Feeds a RecyclerView a list of remarks, each shown as author name, remark text, date and profile
 * thumbnail. The adapter keeps the caller's list reference, so the caller fills that list and then
 * calls notifyDataSetChanged, as the vote list fragment does when its remarks request returns.
 * Each row is inflated from remark_item_layout, its views are looked up once in the holder, and
 * onBindViewHolder copies the item at that position into them.
 */
package app.image;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kr.co.lanleto.everwork.R;

public class RemarkAdapter extends RecyclerView.Adapter<RemarkAdapter.RemarkViewHolder> {
    private ArrayList<RemarkItem> remarks;
    private Context context;

    /**
     * Caches the four child views of one inflated row so binding doesn't search the layout again.
     */
    public class RemarkViewHolder
            extends RecyclerView.ViewHolder {
        TextView remarksText;
        TextView userNameText;
        ImageView profileImage;
        TextView dateText;
        public RemarkViewHolder(View view){
            super(view);

            remarksText = (TextView) view.findViewById(R.id.remarks);
            userNameText = (TextView) view.findViewById(R.id.tv_user_name);
            profileImage = (ImageView) view.findViewById(R.id.remark_dp);
            dateText = (TextView) view.findViewById(R.id.tv_remark_date);
        }
    }

    /**
     * Stores the given list itself, not a copy, so later additions by the caller show up after a
     * notify call.
     */
    RemarkAdapter(ArrayList <RemarkItem> remarks, Context context){
        this.remarks = remarks;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RemarkViewHolder holder, int position) {
        RemarkItem remark = remarks.get(position);
        holder.userNameText.setText(remark.getUserName());
        holder.remarksText.setText(remark.getRemarks());
        // The outer class reads the private modified field directly because RemarkItem has no
        // getter for it; an edited remark shows its date followed by the word Modified.
        if (remark.modified){
            holder.dateText.setText(
                    String.format("%s Modified ", remark.getDate())
            );
        } else {
            holder.dateText.setText(remark.getDate());
        }

        // The thumbnail URL is built from the author's employee sequence, and the user drawable is
        // shown if the load fails; DiskCacheStrategy.DATA keeps the fetched source data on disk.
        ImageLoader.with(context)
                .load(PaperParser.getThumbnailUrl(remarks.get(position).getEmpSeq()))
                .fitCenter()
                .error(R.drawable.user)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(holder.profileImage);

    }

    @Override
    public RemarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.remark_item_layout, parent, false);
        return new RemarkViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return remarks.size();
    }

    /**
     * Plain data holder that the fragment fills through setters from one reply row before adding
     * it to the adapter's list.
     */
    public static class RemarkItem {
        private String empSeq;
        private String remarks;
        private String date;
        private String userName;
        private boolean modified;

        RemarkItem(){}

        public String getEmpSeq() {
            return empSeq;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getDate() {
            return date;
        }

        public String getUserName() {
            return userName;
        }

        public void setEmpSeq(String empSeq) {
            this.empSeq = empSeq;
        }
        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public void setModified(boolean modified){
            this.modified = modified;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

}
