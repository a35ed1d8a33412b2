package kr.co.lanleto.companity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.CompanyServer;
import stubs.StartApp;

/** The lock screen met by a signed-in user who starts the app again. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** kim signs in, leaves, and starts the app again: its lock screen, once its pages are built. */
    private LockScreenActivity restart() throws Exception {
        StartApp.signIn("kim", "kim1234").finish();
        Activity lock = StartApp.launch();
        assertTrue(lock instanceof LockScreenActivity);
        StartApp.await(() -> ((LockScreenViewPager) lock.findViewById(R.id.lockscreen_viewpager)).getAdapter() != null);
        return (LockScreenActivity) lock;
    }

    private static Intent next(Activity activity) throws Exception {
        StartApp.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the next box shown, from another thread as a user does while the box waits; gives its title|message. */
    private static AtomicReference<String> answer(int button) {
        AtomicReference<String> message = new AtomicReference<>();
        Dialog before = ShadowDialog.getLatestDialog();
        new Thread(() -> {
            for (int i = 0; i < 1000 && message.get() == null; i++) {
                Dialog box = ShadowDialog.getLatestDialog();
                if (box != null && box != before && box.isShowing()) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        message.set(shadowOf((AlertDialog) box).getTitle() + "|" + shadowOf((AlertDialog) box).getMessage());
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
        return message;
    }

    private static void enterPassword(Activity lock, String password) {
        ((EditText) lock.findViewById(R.id.lockscreen_pw_edittxt)).setText(password);
        lock.findViewById(R.id.lockscreen_pw_auth_unlock_btn).performClick();
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndMayBeTriedAgain() throws Exception {
        LockScreenActivity lock = restart();
        AtomicReference<String> message = answer(DialogInterface.BUTTON_POSITIVE);
        enterPassword(lock, "wrong");
        StartApp.await(() -> message.get() != null);
        assertEquals("The ID or password is not correct.|", message.get());
        enterPassword(lock, "kim1234");
        assertEquals(MainActivity.class.getName(), next(lock).getComponent().getClassName());
    }

    @Test
    public void loggingOutOpensTheSignInAndTheNextStartToo() throws Exception {
        LockScreenActivity lock = restart();
        lock.findViewById(R.id.lockscreen_logoutbtn_layout).performClick();
        assertEquals(Login.class.getName(), next(lock).getComponent().getClassName());
        assertTrue(StartApp.launch() instanceof Login);
    }

    @Test
    public void unlocksByPassword() throws Exception {
        LockScreenActivity lock = restart();
        enterPassword(lock, "kim1234");
        assertEquals(MainActivity.class.getName(), next(lock).getComponent().getClassName());
    }
}
