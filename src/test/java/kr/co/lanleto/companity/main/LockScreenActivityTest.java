/*
 * Tests the lock screen that a signed-in user meets on starting the app again, through the
 * LockScreens helpers for starting, typing, drawing and answering dialogs. The cases are a wrong
 * password followed by a retry, a pattern of three dots and then a wrong pattern, and logging out.
 * Logging out must lead to Login both now and at the next launch. A device the server no longer
 * matches goes to Login, and an empty password is refused locally.
 */
package kr.co.lanleto.companity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import static kr.co.lanleto.companity.main.LockScreens.answer;
import static kr.co.lanleto.companity.main.LockScreens.draw;
import static kr.co.lanleto.companity.main.LockScreens.enterPassword;
import static kr.co.lanleto.companity.main.LockScreens.next;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import app.login.RequestSender;
import app.model2.DataSet.Database;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** The lock screen met by a signed-in user who starts the app again. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /** kim signs in, leaves, and starts the app again. */
    private LockScreenActivity restart() throws Exception {
        // The sign-in screen is finished and the app launched again, so the saved sign-in makes
        // the launch open the lock screen.
        StartApp.signIn("kim", "kim1234").finish();
        return LockScreens.start();
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndMayBeTriedAgain() throws Exception {
        LockScreenActivity lock = restart();
        // answer is set up before typing because it notes the latest dialog now and waits for a
        // newer one.
        AtomicReference<String> message = answer(DialogInterface.BUTTON_POSITIVE);
        enterPassword(lock, "wrong");
        StartApp.await(() -> message.get() != null);
        // The text is title, "|", message: the server's text comes as the dialog's title, and the
        // message part is empty.
        assertEquals("The ID or password is not correct.|", message.get());
        // The positive button closed the error dialog, so a second attempt with the right password
        // reaches MainActivity.
        enterPassword(lock, "kim1234");
        assertEquals(MainActivity.class.getName(), next(lock).getComponent().getClassName());
    }

    @Test
    public void aWrongPatternAndAPatternOfThreeDotsAreRefused() throws Exception {
        StartApp.signIn("kim", "kim1234").finish();
        AtomicReference<Database> registered = new AtomicReference<>();
        // Registers the pattern 1236 for the user through RequestSender directly; the callback
        // fills registered once the server replies.
        new RequestSender(RuntimeEnvironment.getApplication(), (data, key, action) -> registered.set(data), 0, null)
                .sendChangePattern("U", "1236", true);
        StartApp.await(() -> registered.get() != null);
        LockScreenActivity lock = LockScreens.start();
        TextView hint = lock.findViewById(R.id.lockscreen_viewpager).findViewById(R.id.pt_bottommessagetv);

        // Three dots are refused on the device itself: the hint asks to try again and no activity
        // starts.
        draw(lock, 1, 2, 3);
        assertEquals(lock.getString(R.string.tryagain_text), hint.getText().toString());
        assertNull(shadowOf(lock).peekNextStartedActivity());

        AtomicReference<String> message = answer(DialogInterface.BUTTON_POSITIVE);
        // Advances the main looper clock by one second before the second drawing, so delayed work
        // queued by the first one runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Four dots that differ from the registered ones reach the server and get the same message
        // as a wrong password.
        draw(lock, 1, 2, 5, 9);
        StartApp.await(() -> message.get() != null);
        assertEquals("The ID or password is not correct.|", message.get());
        assertEquals(lock.getString(R.string.tryagain_text), hint.getText().toString());
        assertNull(shadowOf(lock).peekNextStartedActivity());
    }

    @Test
    public void loggingOutOpensTheSignInAndTheNextStartToo() throws Exception {
        LockScreenActivity lock = restart();
        lock.findViewById(R.id.lockscreen_logoutbtn_layout).performClick();
        assertEquals(Login.class.getName(), next(lock).getComponent().getClassName());
        // A later launch also opens Login, so logging out removes the saved sign-in.
        assertTrue(StartApp.launch() instanceof Login);
    }

    @Test
    public void aDeviceTheServerNoLongerKnowsSignsInAgain() throws Exception {
        StartApp.signIn("kim", "kim1234").finish();
        try (java.sql.Connection db = server.store().connect()) {
            // Changing the stored DeviceId makes the server's record differ from this device.
            db.createStatement().executeUpdate("UPDATE MobileSecurityPolicy SET DeviceId = 'another' WHERE UserSeq = 2");
        }
        // Launching then goes to Login instead of unlocking; next waits for that start.
        Activity lock = StartApp.launch();
        assertEquals(Login.class.getName(), next(lock).getComponent().getClassName());
    }

    @Test
    public void anEmptyPasswordIsAskedForThenThePasswordUnlocks() throws Exception {
        LockScreenActivity lock = restart();
        enterPassword(lock, "");
        // The empty password is refused with a Korean literal toast and nothing starts.
        assertEquals("비밀번호를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lock).peekNextStartedActivity());
        enterPassword(lock, "kim1234");
        assertEquals(MainActivity.class.getName(), next(lock).getComponent().getClassName());
    }
}
