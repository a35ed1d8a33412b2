/*
 * Blocks the caller until the box is answered by running a nested Looper.loop() on the current
 * thread. The button listener stores the choice and posts a message whose handler throws
 * LooperExitException. That unwinds the nested loop, and show() returns the stored button. It must
 * run on a thread that has a looper.
 */
package dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.ui.LooperExitException;

/**
 * A modal MessageBox: show() runs the main loop until a button is pressed and returns it
 * (1 = OK / Yes, 2 = Cancel / No).
 */
public class SimpleMessageBox {
    private final Activity activity;
    private int result;

    public SimpleMessageBox(Activity activity) {
        this.activity = activity;
    }

    public int show(String title, String message, String type) {
        // The handler is bound to the same looper that show() nests, so its throw ends exactly
        // that loop.
        final Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                throw new LooperExitException();
            }
        };
        MessageBox box = new MessageBox(activity);
        box.setTitle(title);
        box.setMessage(message);
        box.setType(type);
        // Back and outside taps are disabled because dismissing the box that way fires no
        // listener. The nested loop would then never exit.
        box.setCancelable(false);
        box.setListener(new MessageBoxListener() {
            @Override
            public void onButtonClick(int button) {
                result = button;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        box.show(activity);
        try {
            Looper.loop();
        } catch (LooperExitException e) {
            // the box was answered
        }
        return result;
    }
}
