/*
 * Shows a list of hashtag strings in a RecyclerView, one text row per string, and reports the
 * tapped string to a registered listener. The adapter keeps the caller's list itself, so the item
 * count and bound text follow that list's current contents. The click handler is set once per row,
 * when the holder is built. It reads the row's adapter position at tap time, not the position it
 * was bound with.
 */
package kr.co.lanleto.companity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kr.co.lanleto.everwork.R;

public class HashtagSuggestionAdapter2 extends RecyclerView.Adapter<HashtagSuggestionAdapter2.HashtagViewHolder> {

    /**
     * Held as passed in, not copied; getItemCount and onBindViewHolder both read this same list.
     */
    ArrayList<String> hashtags;
    private OnHashtagClickListener listener;

    public HashtagSuggestionAdapter2(ArrayList<String> hashtags) {
        this.hashtags = hashtags;
    }

    @Override
    public void onBindViewHolder(@NonNull HashtagViewHolder holder, int position) {
        holder.hashtagText.setText(hashtags.get(position));
    }

    @NonNull
    @Override
    public HashtagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters only; attachToRoot is false because
        // RecyclerView adds the row itself.
        return new HashtagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.companity_hashtag_suggestion_item,parent,false));
    }

    public void setOnHashtagClickListener(OnHashtagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return hashtags.size();
    }

    interface OnHashtagClickListener{
        public void onHashtagClick(String name);
    }

    class HashtagViewHolder extends RecyclerView.ViewHolder{
        TextView hashtagText;
        public HashtagViewHolder(@NonNull View itemView) {
            super(itemView);
            hashtagText = itemView.findViewById(R.id.hashtag_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // Taps during a layout pass or on a removed row give NO_POSITION and are
                    // dropped, as are taps before a listener is set.
                    if(listener != null && position != RecyclerView.NO_POSITION)
                        listener.onHashtagClick(hashtags.get(position));
                }
            });
        }
    }
}
