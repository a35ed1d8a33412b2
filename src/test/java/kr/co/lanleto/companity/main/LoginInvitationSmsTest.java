/*
 * Tests sign-ins on the Login screen that pass through a further step. A user of several companies
 * is handed an invitation list to pick from, and a user on a new device must enter a code sent by
 * SMS. signIn types the credentials and taps the button. choose follows the started invitation
 * activity, taps a row or presses back, and returns its result to Login through receiveResult. The
 * checks then look at the next started activity, SessionInfo, the SmsOutbox table and the message
 * on screen.
 */
package kr.co.lanleto.companity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import static kr.co.lanleto.companity.main.LockScreens.next;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.SessionInfo;
import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** The sign-in screen's invitations (an ID of several companies) and its code by SMS (a new device). */
@RunWith(RobolectricTestRunner.class)
public class LoginInvitationSmsTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Types the ID and password into the screen that launch opens and taps the button; this
     * assumes that screen is Login.
     */
    private static Activity signIn(String id, String password) {
        Activity login = StartApp.launch();
        ((EditText) login.findViewById(R.id.login_id_edit)).setText(id);
        ((EditText) login.findViewById(R.id.login_pw_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** The invitation list the sign-in opens, after the answer of the screen it hands over. */
    private static Activity choose(Activity login, int row) throws Exception {
        // next waits until Login starts the invitation list; follow builds that started activity
        // so it can be driven.
        Intent pick = next(login);
        Activity invitations = StartApp.follow(pick);
        // A negative row means cancel: pressing back leaves the list without a choice.
        if (row < 0) {
            invitations.onBackPressed();
        } else {
            RecyclerView list = invitations.findViewById(R.id.invitationList);
            // Laying the list out creates the row children that getChildAt needs.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            list.getChildAt(row).performClick();
        }
        // The invitation screen's result code and intent are handed back to Login by hand, the way
        // the framework would deliver them.
        shadowOf(login).receiveResult(pick, shadowOf(invitations).getResultCode(), shadowOf(invitations).getResultIntent());
        return invitations;
    }

    @Test
    public void aChosenInvitationSignsIntoItsCompany() throws Exception {
        Activity login = signIn("jung", "jung1234");
        Activity invitations = choose(login, 1);
        // The message shows the user's phone number followed by the checkInvites string.
        assertEquals("010-9200-0920" + login.getString(R.string.checkInvites), ((TextView) invitations.findViewById(R.id.message)).getText().toString());
        assertEquals(MainActivity.class, StartApp.follow(next(login)).getClass());
        // Picking row 1 signs into the company of that invitation, which sets
        // SessionInfo.companySeq to 93.
        assertEquals(93, SessionInfo.companySeq);
    }

    @Test
    public void aCancelledChoiceStaysOnLogin() throws Exception {
        Activity login = signIn("jung", "jung1234");
        choose(login, -1);
        // A condition that is never true makes await run its full wait, giving any late navigation
        // time to show before the checks.
        StartApp.await(() -> false);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theCodeBySmsCompletesTheSignIn() throws Exception {
        Activity login = signIn("han", "han1234");
        // The code field turning visible shows that this sign-in requires a code.
        StartApp.await(() -> login.findViewById(R.id.login_code_edit).getVisibility() == View.VISIBLE);
        String sms;
        try (Connection con = server.store().connect();
             ResultSet rs = con.createStatement().executeQuery("SELECT Message FROM SmsOutbox WHERE PhoneNo = '010-9200-0921'")) {
            rs.next();
            sms = rs.getString(1);
        }
        // Broadcasts the SmsRetriever action with a success status and the message, as the service
        // would when the SMS arrives.
        login.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
        assertEquals(MainActivity.class, StartApp.follow(next(login)).getClass());
        // The code field must hold the six characters at indexes 5 to 10 of the SMS text.
        assertEquals(sms.substring(5, 11), ((EditText) login.findViewById(R.id.login_code_edit)).getText().toString());
    }

    @Test
    public void aWrongCodeGetsTheServersMessage() throws Exception {
        Activity login = signIn("han", "han1234");
        StartApp.await(() -> login.findViewById(R.id.login_code_edit).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.login_code_edit)).setText("12345");
        login.findViewById(R.id.login_btn).performClick();
        TextView message = login.findViewById(R.id.login_message_tv);
        // The wait ends once the server's message fills login_message_tv.
        StartApp.await(() -> message.length() > 0);
        assertEquals("The code is not correct.", message.getText().toString());
    }
}
