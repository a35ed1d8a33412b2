/*
 * Shows vote options, one Section per row, in a RecyclerView, each with its name, an attachment
 * counter, a level or level-over-limit label and a close button. The adapter keeps the list it was
 * given rather than a copy, so a change to that list shows up only after the adapter is notified.
 * selectedPosition splits the rows into a fixed leading part drawn in black and a removable tail
 * drawn in red with a close button. A close tap only reports the row's position to the
 * OptionRemoveListener, and removing the item and refreshing the rows are left to that listener.
 */
package kr.co.lanleto.companity.Vote;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Section;

import java.util.ArrayList;

import kr.co.lanleto.everwork.R;

public class VoteOptionAdapter extends RecyclerView.Adapter<VoteOptionAdapter.OptionViewHolder> {
    private OptionRemoveListener removeListener;
    /**
     * Starts at 0, which makes every row removable until setSelectedPosition is called; with a
     * value of 3, rows 0 to 2 are fixed and rows 3 onward can be closed.
     */
    private int selectedPosition;
    private ArrayList<Section> items;

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView attachmentCount;
        ImageView attachmentIndicator;
        ImageView closeButton;
        TextView limitCount;
        TextView optionText;

        public OptionViewHolder(View view) {
            super(view);
            optionText = (TextView) view.findViewById(R.id.vote_option_txt);
            attachmentIndicator = (ImageView) view.findViewById(R.id.attachment_indicator);
            attachmentCount = (TextView) view.findViewById(R.id.attachment_count);
            this.closeButton = (ImageView) view.findViewById(R.id.vote_option_close);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // While the row is being removed or before the next layout, the holder has no
                    // adapter position, so the tap is dropped rather than reporting -1 to the
                    // listener.
                    if (OptionViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    if (VoteOptionAdapter.this.removeListener != null) {
                        VoteOptionAdapter.this.removeListener.removeItem(OptionViewHolder.this.getAdapterPosition());
                    }
                }
            });
            limitCount = view.findViewById(R.id.limit_count);
        }
    }

    interface OptionRemoveListener {
        void removeItem(int position);
    }

    VoteOptionAdapter(ArrayList<Section> arrayList) {
        this.items = arrayList;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public void onBindViewHolder(OptionViewHolder optionViewHolder, int position) {
        optionViewHolder.optionText.setText(this.items.get(position).getName());
        // A null entries list is treated like an empty one: the indicator and the count are both
        // hidden. When the size is 0 the count text is still set, but it stays out of view.
        if (this.items.get(position).getEntries() != null) {
            int size = this.items.get(position).getEntries().size();
            optionViewHolder.attachmentCount.setText(String.valueOf(size));
            if (size > 0) {
                optionViewHolder.attachmentIndicator.setVisibility(View.VISIBLE);
                optionViewHolder.attachmentCount.setVisibility(View.VISIBLE);
            } else {
                optionViewHolder.attachmentIndicator.setVisibility(View.GONE);
                optionViewHolder.attachmentCount.setVisibility(View.GONE);
            }
        } else {
            optionViewHolder.attachmentIndicator.setVisibility(View.GONE);
            optionViewHolder.attachmentCount.setVisibility(View.GONE);
        }
        // options from the selected position on are removable and shown in red
        if (position > this.selectedPosition - 1) {
            optionViewHolder.closeButton.setVisibility(View.VISIBLE);
            optionViewHolder.optionText.setTextColor(Color.RED);
        } else {
            optionViewHolder.closeButton.setVisibility(View.GONE);
            optionViewHolder.optionText.setTextColor(Color.BLACK);
        }
        // With no positive limit only the level is shown, for example "2"; with level 2 and limit
        // 5 the label reads "2/5".
        if (this.items.get(position).getLimit() == null || this.items.get(position).getLimit().intValue() <= 0) {
            optionViewHolder.limitCount.setText(String.valueOf(this.items.get(position).getLevel()));
            return;
        }
        optionViewHolder.limitCount.setText(String.format("%d/%d", Integer.valueOf(this.items.get(position).getLevel()), this.items.get(position).getLimit()));
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vote_add_option_item, viewGroup, false));
    }

    public void setOnRemoveListener(OptionRemoveListener optionRemoveListener) {
        this.removeListener = optionRemoveListener;
    }

    /**
     * Rows already on screen are not redrawn here; they pick up the new split only when they are
     * next bound.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
