package app.callback;

/**
 * Told once a thumbnail load has finished, whether or not it succeeded.
 */
public interface ImageLoadCallback {
    void onComplete();
}
