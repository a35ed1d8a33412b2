/*
 * Exposes two methods to JavaScript in a WebView. JavaScript interface calls arrive on a
 * background thread, so each call is re-posted to JsBridgeListener on the thread that created the
 * bridge.
 */
package app.common;

import android.os.Handler;
import android.webkit.JavascriptInterface;

public class JsBridge {

    private JsBridgeListener listener;
    private Handler handler;

    public interface JsBridgeListener {
        void onCanMoveBackChanged(boolean canMoveBack);
        void onMessageReceived(String msg);
    }

    public JsBridge(JsBridgeListener listener) {
        // The Handler binds to the constructing thread's looper, so the bridge must be created on
        // a thread that has one.
        this.handler = new Handler();
        this.listener = listener;
    }

    @JavascriptInterface
    public void canMoveBack(final boolean canMoveBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCanMoveBackChanged(canMoveBack);
            }
        });
    }

    @JavascriptInterface
    public void postMessage(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMessageReceived(msg);
            }
        });
    }
}
