package dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import java.lang.reflect.Method;

import app.ui.LooperExitException;

/**
 * A modal MessageBox: show() runs the main loop until a button is pressed and returns it
 * (1 = OK / Yes, 2 = Cancel / No). Under Robolectric, whose Looper.loop() takes the exit as a crash
 * of the main looper, the box runs the loop itself (see loop).
 */
public class SimpleMessageBox {
    private final Activity activity;
    private int result;

    public SimpleMessageBox(Activity activity) {
        this.activity = activity;
    }

    public int show(String title, String message, String type) {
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
            if ("robolectric".equals(Build.FINGERPRINT))
                loop(Looper.myQueue());
            else
                Looper.loop();
        } catch (LooperExitException e) {
            // the box was answered
        }
        return result;
    }

    /**
     * Robolectric's clock stands still unless moved: each turn lets a frame's time pass, then
     * dispatches every message that is due (an asynchronous mark, sent at once, ends the turn, so
     * the wait never blocks on a message that is not yet due).
     */
    private static void loop(MessageQueue queue) {
        Handler mark = new Handler(Looper.myLooper());
        try {
            Method next = MessageQueue.class.getDeclaredMethod("next");
            next.setAccessible(true);
            while (true) {
                Message end = Message.obtain(mark);
                end.setAsynchronous(true);
                mark.sendMessage(end);
                for (Message message; (message = (Message) next.invoke(queue)).getTarget() != mark; )
                    message.getTarget().dispatchMessage(message);
                SystemClock.sleep(16);
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
