package kr.co.lanleto.companity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static kr.co.lanleto.companity.main.LockScreens.answer;
import static kr.co.lanleto.companity.main.LockScreens.enterPassword;
import static kr.co.lanleto.companity.main.LockScreens.next;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicReference;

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

    /** kim signs in, leaves, and starts the app again. */
    private LockScreenActivity restart() throws Exception {
        StartApp.signIn("kim", "kim1234").finish();
        return LockScreens.start();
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
