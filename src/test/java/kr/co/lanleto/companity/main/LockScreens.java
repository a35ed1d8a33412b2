package kr.co.lanleto.companity.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import kr.co.lanleto.everwork.R;
import patternlock.PatternLockView;
import stubs.StartApp;

/** Steps of the lock screen's tests: start again, wait for a screen, answer a box, type or draw. */
class LockScreens {
    /** Starts the app again as a signed-in user, Bluetooth on: its lock screen, once its pages are built. */
    static LockScreenActivity start() throws Exception {
        bluetoothOn();
        return built(StartApp.launch());
    }

    /** The device has Bluetooth, turned on. */
    static void bluetoothOn() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        ((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(true);
    }

    /** The lock screen once its pages are built. */
    static LockScreenActivity built(Activity lock) throws Exception {
        assertTrue(lock instanceof LockScreenActivity);
        StartApp.await(() -> ((LockScreenViewPager) lock.findViewById(R.id.lockscreen_viewpager)).getAdapter() != null);
        return (LockScreenActivity) lock;
    }

    static Intent next(Activity activity) throws Exception {
        StartApp.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the next box shown, from another thread as a user does while the box waits; gives its title|message. */
    static AtomicReference<String> answer(int button) {
        AtomicReference<String> shown = new AtomicReference<>();
        Dialog before = ShadowDialog.getLatestDialog();
        new Thread(() -> {
            for (int i = 0; i < 1000 && shown.get() == null; i++) {
                Dialog box = ShadowDialog.getLatestDialog();
                if (box != null && box != before && box.isShowing()) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        shown.set(shadowOf((AlertDialog) box).getTitle() + "|" + shadowOf((AlertDialog) box).getMessage());
                        ((AlertDialog) box).getButton(button).performClick();
                    });
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
        return shown;
    }

    static void enterPassword(Activity lock, String password) {
        ((EditText) lock.findViewById(R.id.lockscreen_pw_edittxt)).setText(password);
        lock.findViewById(R.id.lockscreen_pw_auth_unlock_btn).performClick();
    }

    static PatternLockView patternView(View view) {
        if (view instanceof PatternLockView)
            return (PatternLockView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PatternLockView found = patternView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Draws through the dots (1-9, row by row) with one finger on the lock screen's pattern grid. */
    static void draw(Activity lock, int... dots) {
        PatternLockView grid = patternView(lock.findViewById(R.id.lockscreen_viewpager));
        int size = (int) lock.getResources().getDimension(R.dimen.patternlock_dimention);
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            grid.onTouchEvent(MotionEvent.obtain(now, now, action, dot % 3 * size / 3 + size / 6, dot / 3 * size / 3 + size / 6, 0));
        }
    }
}
