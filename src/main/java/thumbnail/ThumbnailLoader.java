package thumbnail;

import android.content.Context;

/** Names the employee thumbnail cache: a cache folder and a file name prefix. */
public class ThumbnailLoader {
    private final Context context;
    private final String cacheName;
    private final String prefix;

    public ThumbnailLoader(Context context, String cacheName, String prefix) {
        this.context = context;
        this.cacheName = cacheName;
        this.prefix = prefix;
    }
}
