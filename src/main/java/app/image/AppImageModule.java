package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import app.photo.PhotoModel;
import app.photo.PhotoModelLoader;

/**
 * The app's Glide module: org photos (PhotoModel) are fetched from the file service by
 * PhotoModelLoader.
 */
@GlideModule
public class AppImageModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(PhotoModel.class, InputStream.class, new PhotoModelLoader.Factory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
