/*
 * Shows a list of image paths as a grid of center-cropped ImageViews that fill their cells.
 * setImagePaths only stores the list reference, so a change appears after the caller notifies the
 * adapter. getItemCount returns 0 until a list is set.
 */
package kr.co.lanleto.companity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import config.PaperConstants;
import app.image.ImageLoader;
import java.util.ArrayList;
import util.KeyboardUtil;

/**
 * Grid of images whose paths are combined with PaperConstants.fileServiceUrl before loading.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {

    /**
     * Held by reference, so later changes to the caller's list show up on the next bind.
     */
    ArrayList<String> imagePaths;

    PhotoGridAdapter() {
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell is a bare ImageView built in code; PhotoViewHolder casts itemView back to it.
        final ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PhotoViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // Integer.MIN_VALUE for both sizes keeps the original image size
        ImageLoader
                .with(holder.imageView.getContext())
                .load
                        (KeyboardUtil.getImageUrl(
                                PaperConstants.fileServiceUrl, imagePaths.get(position), "\\\\Companity\\\\"))
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .into(holder.imageView);
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached to a RecyclerView before
        // setImagePaths is called.
        return imagePaths == null ? 0 : imagePaths.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView;
        }
    }
}
