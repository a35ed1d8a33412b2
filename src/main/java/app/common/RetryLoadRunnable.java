/*
 * Posted by ThumbnailLoadListener after a failed attempt; it restarts the same cache-only load
 * with the retry count raised by one.
 */
package app.common;

class RetryLoadRunnable implements Runnable {
    final ThumbnailLoadListener listener;

    RetryLoadRunnable(ThumbnailLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AppUtils.startThumbnailLoad(listener.fileName, listener.url, listener.retryCount + 1, listener.handler, listener.callback, listener.context, listener.height);
    }
}
