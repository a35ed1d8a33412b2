/*
 * Stand-in for the device's main loop when the app runs it again to wait (stubs/): a Robolectric shadow
 * of MessageQueue (registered in src/test/resources/robolectric.properties), Robolectric's own queue
 * shadow of the PAUSED looper mode but for next() on the main thread. The app's modal box
 * (dialog.SimpleMessageBox) calls Looper.loop() on the main thread and leaves it by a handler that
 * throws app.ui.LooperExitException, as on a device. Robolectric's Looper shadow (ShadowPausedLooper,
 * final, so no shadow of Looper can take its place) takes any throw out of the main thread's
 * Looper.loop() as a crash and then waits for ever, and its clock stands still unless moved. So here the
 * main thread's next() runs the loop: each turn lets a frame's time pass, then dispatches every message
 * that is due (an asynchronous mark, sent at once, ends the turn, so the wait never blocks on a message
 * that is not yet due); when a handler throws LooperExitException, next() answers no message, which
 * ends Looper.loop() as a quitting queue does. Other loopers' queues take their messages as before.
 */
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import app.ui.LooperExitException;

@Implements(MessageQueue.class)
public class MainLoopStandIn extends ShadowPausedMessageQueue {
    @RealObject
    private MessageQueue queue;

    @Implementation
    protected Message next() {
        Queue real = reflector(Queue.class, queue);
        if (queue != Looper.getMainLooper().getQueue())
            return real.next();
        Handler mark = new Handler(Looper.myLooper());
        try {
            while (true) {
                Message end = Message.obtain(mark);
                end.setAsynchronous(true);
                mark.sendMessage(end);
                for (Message message; (message = real.next()).getTarget() != mark; )
                    message.getTarget().dispatchMessage(message);
                SystemClock.sleep(16);
                Thread.sleep(10);
            }
        } catch (LooperExitException e) {
            return null;
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @ForType(MessageQueue.class)
    interface Queue {
        @Direct
        Message next();
    }
}
