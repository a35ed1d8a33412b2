/*
 * Lists hashtag strings in a RecyclerView and reports the tapped string to a listener. Every item
 * gets an equal share of the screen width. The list passed in is kept by reference, so later
 * changes the caller makes to it show after a notify call.
 */
package kr.co.lanleto.companity;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kr.co.lanleto.everwork.R;

public class HashtagSuggestionAdapter extends RecyclerView.Adapter<HashtagSuggestionAdapter.SuggestionViewHolder> {

    ArrayList<String> hashtags;
    private OnHashtagClickListener itemClickListener;
    int itemWidth;

    public HashtagSuggestionAdapter(ArrayList<String> items, Context context, int span) {
        hashtags = items;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // span must be nonzero or the integer division throws. A 1080-pixel-wide display with span
        // 3 gives 360-pixel items.
        itemWidth = size.x / span;
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        holder.hashtagText.setText(hashtags.get(position));
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hashtag_suggestion_layout, parent, false);
        return new SuggestionViewHolder(view);
    }


    public void setOnHashtagClickListener(OnHashtagClickListener listener) {
        this.itemClickListener = listener;
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        TextView hashtagText;

        public SuggestionViewHolder(View itemView) {
            super(itemView);

            // The width is written into layout params that the inflate call with the parent set,
            // so this relies on that call.
            itemView.getLayoutParams().width = itemWidth;
            hashtagText = itemView.findViewById(R.id.hashtag);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap is ignored when there is no listener or when the position is
                    // NO_POSITION, as it can be during a pending layout change.
                    int position = getAdapterPosition();
                    if (itemClickListener != null && position != RecyclerView.NO_POSITION)
                        itemClickListener.onHashtagClick(hashtags.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return hashtags.size();
    }

    public interface OnHashtagClickListener {
        void onHashtagClick(String hashtag);

    }

}
