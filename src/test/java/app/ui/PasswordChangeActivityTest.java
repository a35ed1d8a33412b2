/*
 * Opens PasswordChangeActivity with company 1 and user 2 set in SessionInfo and the ServerRule
 * server running. It checks the policy text the screen loads, a successful change that toasts and
 * closes the screen, and a wrong current password that toasts and keeps it open. change fills the
 * three fields, taps save and waits for a toast.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import app.config.SessionInfo;


import kr.co.lanleto.everwork.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ServerRule;
import stubs.StartApp;

/** Password change screen against the stubs/ server: policy text, then a change. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private PasswordChangeActivity activity;

    @Before
    public void start() throws Exception {
        // The session fields are set before setup runs the activity's lifecycle, so the screen
        // starts with them in place.
        SessionInfo.companySeq = 1;
        SessionInfo.userSeq = 2;
        activity = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
    }

    private void change(String old, String pw, String confirm) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.pwchange_old_pw_edit)).setText(old);
        ((EditText) activity.findViewById(R.id.pwchange_new_pw_edit)).setText(pw);
        ((EditText) activity.findViewById(R.id.pwchange_check_new_pw_edit)).setText(confirm);
        activity.findViewById(R.id.pwchange_savebtn).performClick();
        // The latest toast is null until one is shown, so this waits for the save's answer.
        StartApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void showsPolicyAndChangesPassword() throws Exception {
        TextView policy = activity.findViewById(R.id.pwchange_pwpolicy_tv);
        StartApp.await(() -> policy.getText().length() > 0);
        assertEquals("A password has at least 6 characters, mixing letters and digits, and is valid for 90 days.", policy.getText().toString());
        change("kim1234", "kim56789", "kim56789");
        assertEquals("The password has been changed.", ShadowToast.getTextOfLatestToast());
        // isFinishing shows the screen closed itself after the change.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCurrentPasswordKeepsTheScreen() throws Exception {
        change("nope", "kim56789", "kim56789");
        assertEquals("The current password is not correct.", ShadowToast.getTextOfLatestToast());
        // After a wrong current password the screen stays open for another try.
        assertFalse(activity.isFinishing());
    }
}
