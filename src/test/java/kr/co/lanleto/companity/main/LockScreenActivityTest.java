package kr.co.lanleto.companity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void unlocksByPassword() throws Exception {
        LockScreenActivity lock = restart();
        ((EditText) lock.findViewById(R.id.lockscreen_pw_edittxt)).setText("kim1234");
        lock.findViewById(R.id.lockscreen_pw_auth_unlock_btn).performClick();
        assertEquals(MainActivity.class.getName(), next(lock).getComponent().getClassName());
    }
}
