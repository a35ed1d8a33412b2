/*
 * Drives one sign-in that forces a password change. Credentials typed into the login screen lead
 * to PasswordChangeActivity, where the new password is saved. The change screen's result is then
 * fed back to the login activity by hand, and the login screen must show the changed-password
 * message.
 */
package kr.co.lanleto.companity.main;

import static org.junit.Assert.assertEquals;

import static kr.co.lanleto.companity.main.LockScreens.next;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import app.ui.PasswordChangeActivity;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** The sign-in screen after a required password change. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void aChangedTemporaryPasswordIsReported() throws Exception {
        Activity login = StartApp.launch();
        ((EditText) login.findViewById(R.id.login_id_edit)).setText("park");
        ((EditText) login.findViewById(R.id.login_pw_edit)).setText("park1234");
        login.findViewById(R.id.login_btn).performClick();
        // next(login) is the intent the click started; keeping it lets receiveResult below match
        // the result to that request.
        Intent change = next(login);
        Activity screen = StartApp.follow(change);
        assertEquals(PasswordChangeActivity.class, screen.getClass());
        ((EditText) screen.findViewById(R.id.pwchange_old_pw_edit)).setText("park1234");
        ((EditText) screen.findViewById(R.id.pwchange_new_pw_edit)).setText("park5678");
        ((EditText) screen.findViewById(R.id.pwchange_check_new_pw_edit)).setText("park5678");
        screen.findViewById(R.id.pwchange_savebtn).performClick();
        StartApp.await(screen::isFinishing);
        // Robolectric does not route a finished activity's result back by itself, so the result
        // code and data are delivered to login under the same intent.
        shadowOf(login).receiveResult(change, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(login.getString(R.string.login_password_changed), ((TextView) login.findViewById(R.id.login_message_tv)).getText().toString());
    }
}
