package app.photo;

/**
 * Set while AppUtils loads a thumbnail.
 */
public class ImageLoadState {
    public static boolean loading;
}
