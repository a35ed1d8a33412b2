/*
 * Drives a photo picker grid in two modes chosen by the caller. In mode 1, position 0 is a camera
 * cell and each later position shows one album's first image, name and selected count. Tapping an
 * album there opens MediaPickerActivity for a result, with a shared-element transition keyed by
 * the album key. In mode 2 the grid holds the paths of the first album only, and tapping toggles a
 * path in selectedPaths while keeping that album's count in step. The context must be an Activity,
 * since clicks cast it to start activities and to go back.
 */
package kr.co.lanleto.companity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;

import app.model.TagGroup;
import kr.co.lanleto.everwork.R;

public class PhotoPickerAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<TagGroup> albums;
    private OnCameraClickListener cameraListener;
    private boolean singleSelect, imagePicker;
    // 1: all albums, 2: single album
    private int mode;
    /**
     * Held by reference from the caller and also put into the intent for MediaPickerActivity, so
     * changes made here show in the caller's list.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Index in albums of the last album opened in mode 1. It stays 0 until an album is tapped.
     */
    private int selectedIndex;


    public PhotoPickerAdapter(Context context, ArrayList<TagGroup> albums, OnCameraClickListener cameraListener, boolean singleSelect, boolean selectImage, int mode, ArrayList<String> selectedPaths) {

        this.albums = albums;
        this.cameraListener = cameraListener;
        this.singleSelect = singleSelect;
        this.imagePicker = selectImage;
        this.mode = mode;
        this.context = context;
        this.selectedPaths = selectedPaths;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * getDimension returns a float that the cast truncates, so 48.7 pixels becomes 48.
     */
    public int getDimensionPixels(Context context, int res) {
        return (int) context.getResources().getDimension(res);
    }

    @Override
    public int getItemCount() {
        // Mode 1 adds one cell ahead of the albums for the camera. Any other mode counts only the
        // first album's paths and needs albums to be non-empty.
        return mode == 1 ? albums.size() + 1 : albums.get(0).getValues().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the camera cell gets type 1, so RecyclerView reuses its restyled holder only for
        // that cell and never for an ordinary photo.
        return (position == 0 && mode == 1) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (mode == 1) {

            final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (position > 0) {
                // Album cells are shifted by one for the camera cell, so position 3 shows album 2.
                // Each album needs at least one value to serve as its cover.
                photoHolder.albumName.setText(albums.get(position - 1).getName());
                Glide.with(photoHolder.photoImage.getContext()).load(albums.get(position - 1).getValues().get(0)).into(photoHolder.photoImage);
                TextView countTxt = photoHolder.selectedCount;

                // A count of zero shows empty text instead of 0.
                if (albums.get(position - 1).getCount() > 0)
                    countTxt.setText(String.valueOf(albums.get(position - 1).getCount()));
                else
                    countTxt.setText("");
                // The transition name matches the one passed to makeSceneTransitionAnimation when
                // this album is tapped.
                holder.itemView.setTransitionName(albums.get(position - 1).getKey());

            } else {
                Glide.with(photoHolder.photoImage.getContext()).load(R.drawable.icon_add_photography).into(photoHolder.photoImage);
                photoHolder.selectedCount.setText("");
                photoHolder.albumName.setText("");
            }

        } else if (mode == 2) {

            // Only the first cell carries the album key as its transition name. The others are
            // reset to empty so a reused view does not keep that key.
            if (position == 0)
                holder.itemView.setTransitionName(albums.get(0).getKey());
            else
                holder.itemView.setTransitionName("");

            final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            Glide.with(photoHolder.photoImage.getContext()).load(albums.get(0).getValues().get(position)).into(photoHolder.photoImage);
            // The badge follows selectedPaths on every bind, so a recycled view never keeps
            // another photo's badge state.
            boolean selectedPhoto = selectedPaths.contains(albums.get(0).getValues().get(position));

            final View selected = photoHolder.selectedBadge;

            if (selectedPhoto)
                selected.setVisibility(View.VISIBLE);
            else
                selected.setVisibility(View.GONE);

        }
    }

    public ArrayList<TagGroup> getAlbums() {
        return albums;
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    public boolean isImagePicker() {
        return imagePicker;
    }

    public boolean isSingleSelect() {
        return singleSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new PhotoViewHolder(view, viewType);
    }

    public interface OnCameraClickListener {
        void onCameraClick();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoImage;
        public View selectedBadge;
        public TextView selectedCount, albumName;

        public PhotoViewHolder(final View itemView, int type) {
            super(itemView);

            photoImage = itemView.findViewById(R.id.photoItem);
            albumName = itemView.findViewById(R.id.albumname);
            selectedCount = itemView.findViewById(R.id.album_selected_count);
            // Type 1 holders are restyled once here for the camera icon: a background color,
            // fit-center scaling, bottom anchoring and a fixed size from dimension resources. This
            // needs the item root to be a ConstraintLayout.
            if (type == 1) {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.camera_icon_bg));
                ConstraintSet constraints = new ConstraintSet();
                constraints.clone((ConstraintLayout) itemView);
                photoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                constraints.connect(R.id.photoItem, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

                constraints.constrainHeight(R.id.photoItem, getDimensionPixels(context, R.dimen.photo_picker_camera_icon_height));
                constraints.constrainWidth(R.id.photoItem, getDimensionPixels(context, R.dimen.photo_picker_camera_icon_width));

                constraints.applyTo((ConstraintLayout) itemView);

            } else {
                // Album name and count are made visible only for photo cells in mode 1.
                if (mode == 1) {
                    albumName.setVisibility(View.VISIBLE);
                    selectedCount.setVisibility(View.VISIBLE);
                }
            }

            selectedBadge = itemView.findViewById(R.id.selected_pic);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;

                    if (mode == 1) {

                        if (getAdapterPosition() == 0) {
                            cameraListener.onCameraClick();
                        } else {

                            Intent intent = new Intent(context, MediaPickerActivity.class);
                            // The album is passed as Serializable, so TagGroup must implement it
                            // or the cast throws.
                            intent.putExtra("AlbumDetails", (Serializable) albums.get(getAdapterPosition() - 1));
                            intent.putExtra("isSingleSelect", singleSelect);
                            intent.putExtra("isImagePicker", imagePicker);
                            intent.putExtra("PhotoPath", selectedPaths);

                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context, view, albums.get(getAdapterPosition() - 1).getKey());
                            ((Activity) context).startActivityForResult(intent, 16, options.toBundle());
                            selectedIndex = getAdapterPosition() - 1;
                        }
                    } else {

                        String currentPath = albums.get(0).getValues().get(getAdapterPosition());
                        // Tapping a selected path deselects it and lowers the album count by one.
                        if (selectedPaths.contains(currentPath)) {
                            selectedPaths.remove(currentPath);
                            albums.get(0).setCount(albums.get(0).getCount() - 1);
                        } else {

                            // In single-select mode a new pick first replaces the old one. For
                            // example, with the path at index 2 selected and index 5 tapped:
                            // removedIndex is 2, the list is cleared, the count drops from 1 to 0
                            // and cell 2 is redrawn. Then path 5 is added, the count returns to 1
                            // and the activity goes back.
                            if (singleSelect && selectedPaths.size() > 0) {
                                int removedIndex = albums.get(0).getValues().indexOf(selectedPaths.get(0));
                                selectedPaths.clear();
                                // The count is lowered only when the old path is found in this
                                // album.
                                if (removedIndex >= 0)
                                    albums.get(0).setCount(albums.get(0).getCount() - 1);
                                notifyItemChanged(removedIndex);
                            }
                            selectedPaths.add(currentPath);
                            albums.get(0).setCount(albums.get(0).getCount() + 1);

                            if (singleSelect)
                                ((Activity) context).onBackPressed();
                        }
                        // Redraws the tapped cell so its badge matches the new selection.
                        notifyItemChanged(getAdapterPosition());
                    }

                }
            });


        }
    }
}
