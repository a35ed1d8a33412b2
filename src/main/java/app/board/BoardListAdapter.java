/*
 * Feeds board items into a RecyclerView and can show one extra loading row after the last item.
 * The adapter holds the caller's list by reference, so the caller adds or clears items and then
 * sends the matching notify calls itself. View type 0 binds an item: it formats the date, shows or
 * hides the attachment icon and sets the text fields. View type 1 inflates an animated loading
 * view. Tapping an item adds a detail fragment for that item.
 */
package app.board;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.base.BaseActivity;
import app.common.AppUtils;
import kr.co.lanleto.companity.controls.LoadingView;
import kr.co.lanleto.everwork.R;

public class BoardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the list fragment, which appends and clears this same list, so counts and
     * positions here follow its changes.
     */
    ArrayList<BoardItem> items;
    /**
     * While true, getItemCount reports one row past the items, and that last position gets view
     * type 1.
     */
    private boolean loadingShown = false;
    public BoardListAdapter(ArrayList<BoardItem> items) {
        this.items = items;
    }

    private RecyclerView.ViewHolder createItemHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.board_item, parent, false);
        return new ItemViewHolder(view);
    }
    /**
     * The animation starts once, when the holder is built; onBindViewHolder does nothing for this
     * type.
     */
    protected class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);

            ((LoadingView) itemView.findViewById(R.id.progressBar1)).startAnimation();
        }
    }

    protected class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView categoryView;
        public final TextView titleView;
        public final TextView userView;
        public final TextView dateView;
        public final ImageView attachmentIcon;

        public ItemViewHolder(View view) {
            super(view);
            categoryView = (TextView) view.findViewById(R.id.tv_category_name);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            userView = (TextView) view.findViewById(R.id.tv_user_name);
            dateView = (TextView) view.findViewById(R.id.tv_begdatetime);
            attachmentIcon = (ImageView) view.findViewById(R.id.iv_icon_attachment);

            categoryView.setTextColor(AppUtils.resolveThemeAttr(view.getContext(), R.attr.theme_color));

            // The item is looked up by its current adapter position at click time. NO_POSITION
            // occurs for a row that is being removed or is not yet laid out, and such clicks are
            // ignored.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BoardDetailFragment fragment = new BoardDetailFragment();
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The view's context is cast to BaseActivity, so the row only works inside
                    // one. The detail fragment is added over the list rather than replacing it.
                    fragment.setBoardItem(items.get(position));
                    ((BaseActivity) v.getContext()).getSupportFragmentManager().beginTransaction().add(R.id.fragment_board_detail, fragment).commit();
                }
            });
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    /**
     * The flag is set before notifying so that getItemCount already counts the new row, which sits
     * at position items.size().
     */
    public void showLoadingFooter() {
        loadingShown = true;
        notifyItemInserted(items.size());
    }

    /**
     * The flag is cleared before notifying so the count already excludes the row, whose position
     * is taken as the current items.size().
     */
    public void hideLoadingFooter() {
        loadingShown = false;
        notifyItemRemoved(items.size());
    }

    @Override
    public int getItemCount() {
        // With 20 items and the footer shown, this reports 21 rows.
        return items.size() + (loadingShown ? 1 : 0);
    }

    // 1 marks the trailing loading row, 0 a board item
    @Override
    public int getItemViewType(int position) {
        // With 20 items and the footer shown, the count is 21, so position 20 gets type 1 and
        // positions 0 to 19 get type 0.
        return loadingShown && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind, so only type 0 is handled.
        if (getItemViewType(position) == 0) {
            BoardItem data = items.get(position);
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            String dateTime = data.getBegDateTime();
            // Dates must match this server pattern. On a parse failure the date view is cleared.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            // The output drops seconds and milliseconds and puts dots between the date parts.
            SimpleDateFormat targetSdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

            try {
                Date date = sdf.parse(dateTime);
                String formattedDateTime = targetSdf.format(date);
                itemHolder.dateView.setText(formattedDateTime);
            } catch (ParseException e) {
                e.printStackTrace();
                itemHolder.dateView.setText("");
            }

            // FileSeq must be a numeric string, because a non-numeric value makes parseInt throw a
            // NumberFormatException that is not caught here. A value of 0 means no attachment.
            int fileSeq = Integer.parseInt(items.get(position).getFileSeq());
            if (fileSeq == 0) {
                // Visibility is set in both branches because holders are recycled and may still
                // carry the previous row's state. INVISIBLE keeps the icon's space, so the layout
                // does not shift.
                itemHolder.attachmentIcon.setVisibility(View.INVISIBLE);
            } else {
                itemHolder.attachmentIcon.setVisibility(View.VISIBLE);
            }

            itemHolder.categoryView.setText(data.getCategoryName());
            itemHolder.titleView.setText(data.getTitle());
            itemHolder.userView.setText(data.getUserName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;

        // getItemViewType only yields 0 or 1, so these two cases cover every row.
        switch (viewType) {
            case 0:
                holder = createItemHolder(parent, inflater);
                break;
            case 1:
                View view = inflater.inflate(R.layout.item_loading, parent, false);
                holder = new LoadingViewHolder(view);
                break;
        }
        return holder;
    }

}
