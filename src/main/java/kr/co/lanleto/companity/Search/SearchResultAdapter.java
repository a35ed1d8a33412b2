package kr.co.lanleto.companity.Search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;

import java.util.List;

import kr.co.lanleto.everwork.R;

import search.SearchResult;

/**
 * Holds the search results, of which at most one is selected. A null entry stands for the loading
 * row.
 */
public class SearchResultAdapter extends RecyclerView.Adapter {

    /**
     * -1 means nothing is selected. Otherwise it must be a valid index, because SearchActivity
     * reads items.get(selectedPosition) on OK.
     */
    int selectedPosition;
    private List<SearchResult> items;
    private Context context;

    /**
     * Tapping the selected row clears the selection, and tapping another row moves it there. The
     * item's selected flag and selectedPosition are always changed together.
     */
    private void toggleSelection(int pos) {
        if (selectedPosition == -1) {
            items.get(pos).setSelected(true);
            selectedPosition =  pos;

        } else {
            if (selectedPosition == pos) {
                items.get(pos).setSelected(false);
                m(pos);
                selectedPosition =  -1;
                return; // no selection
            }
            // Update previous selection
            items.get(selectedPosition).setSelected(false);
            m(selectedPosition);
            // Update current selection
            selectedPosition =  pos;
            items.get(pos).setSelected(true);
        }
        m(pos);
    }

    public List<SearchResult> getItems() {
        return items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    public class TextResultViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView linkView;
        TextView snippetView;
        int position;

        protected TextResultViewHolder() {
            super(null);
        }
    }

    public class ImageResultViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView linkView;
        TextView snippetView;
        ImageView thumbImg;
        int position;

        public ImageResultViewHolder(View v) {
            super(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position stored at the last bind of this holder.
                    toggleSelection(position);
                }
            });

            titleView = (TextView) v.findViewById(R.id.title);
            linkView = (TextView) v.findViewById(R.id.url);
            snippetView = (TextView) v.findViewById(R.id.snippet);
            thumbImg = (ImageView) v.findViewById(R.id.thumbImg);
        }
    }

    SearchResultAdapter(List<SearchResult> items, Context context){
        this.items = items;
        this.context = context;
        this.selectedPosition = -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View types: 0 is the loading row, 1 is a result without an image URL, 2 is a result with
        // one.
        if (items.get(position) == null) { //Search Result null : Indicate loading
            return 0;
        } else if (items.get(position).getImageUrl() == null) { //SearchResult type is Text
            return 1;
        } else { //SearchResult type is Image
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        if (holder instanceof TextResultViewHolder) {
            ((TextResultViewHolder) holder).titleView.setText(items.get(position).getTitle());
            ((TextResultViewHolder) holder).linkView.setText(items.get(position).getLink());
            ((TextResultViewHolder) holder).snippetView.setText(items.get(position).getSnippet());
            ((TextResultViewHolder) holder).position = position;
            // The selected state is re-applied on every bind, so a recycled view never keeps
            // another row's highlight.
            holder.itemView.setSelected(items.get(position).isSelected());
        } else if (holder instanceof ImageResultViewHolder) {
            ((ImageResultViewHolder) holder).titleView.setText(items.get(position).getTitle());
            ((ImageResultViewHolder) holder).linkView.setText(items.get(position).getLink());
            ((ImageResultViewHolder) holder).snippetView.setText(items.get(position).getSnippet());
            ((ImageResultViewHolder) holder).position = position;
            holder.itemView.setSelected(items.get(position).isSelected());
            // Type 1 rows also get an ImageResultViewHolder, so this branch runs with a null image
            // URL for them.
            ImageLoader.with(context).load(items.get(position).getImageUrl())
                    .placeholder(R.drawable.preview).override(300).into(((ImageResultViewHolder) holder).thumbImg);
        } else {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        // Both result types share the image layout, and any other type gets the loading layout.
        if (viewType == 1 || viewType == 2) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.search_item_with_image, viewGroup, false);
            // Replaces the inflated params with plain ViewGroup.LayoutParams, which carry no
            // margins.
            v.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageResultViewHolder holder = new ImageResultViewHolder(v);
            return holder;

        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.layout_loading_item, viewGroup, false);
            LoadingViewHolder holder = new LoadingViewHolder(v);
            return holder;
        }
    }
}
