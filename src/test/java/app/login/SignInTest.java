/*
 * Runs LoginManager and RequestSender against the ServerRule server. The callback records
 * onLoginResult's kind, company and message in result and its DataSet in data, and ignores the
 * other callbacks. Each test waits until the reference it reads is set. The tests check what a
 * correct sign-in fills in, the message for a wrong password, and how an error reply for an
 * unknown procedure reads through DataSetHelper.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.config.PasswordPolicy;
import app.config.SessionInfo;
import app.model2.DataSet;
import app.util.DataSetHelper;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ServerRule;
import stubs.StartApp;

/** Sign-in and server errors, through the app's server layer, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both references stay null until a reply arrives, which is the condition await polls for.
     */
    private final AtomicReference<String[]> result = new AtomicReference<>();
    private final AtomicReference<DataSet.Database> data = new AtomicReference<>();

    private final LoginManager.LoginCallback callback = new LoginManager.LoginCallback() {
        public void onLoginComplete(boolean ok, DataSet.Database db, boolean a, boolean b, boolean c, long t, int i) {}
        public void onLoginData(boolean ok, DataSet.Database db) {}
        // This is the only callback that records anything.
        public void onLoginResult(String kind, DataSet.Database db, String id, String company, String message) {
            data.set(db);
            result.set(new String[] {kind, company, message});
        }
        public void onVerifyDone(boolean ok, String message) {}
        public void onPasswordPolicy(String message) {}
    };

    private void await(AtomicReference<?> ref) throws InterruptedException {
        StartApp.await(() -> ref.get() != null);
    }

    @Test
    public void rightPasswordFillsTheSession() throws Exception {
        new PreferenceStore(context).putString("parsingVersion", "1");
        new LoginManager(context, callback).requestLogin("kim", "kim1234", "1");
        await(result);
        assertEquals("success", result.get()[0]);
        assertEquals("Sample Trading", result.get()[1]);
        // A successful sign-in fills SessionInfo's user number and BIS DSN and PasswordPolicy's
        // minimum length. It also stores BeginningInfo containing the user's name.
        assertEquals(2, SessionInfo.userSeq);
        assertEquals("SAMPLE_BIS", SessionInfo.dsnBis);
        assertEquals(6, PasswordPolicy.pwdMinLen);
        // The reply's security-policy table can be read by name from the DataSet passed to
        // onLoginResult.
        assertEquals("1", data.get().tables.getTable("_TCAMobileSecurityPolicy").rows.item(0).getValue("IsUseAutoLogin"));
        assertTrue(new PreferenceStore(context).getString("BeginningInfo", "").contains("Kim Seoyeon"));
    }

    @Test
    public void wrongPasswordGivesTheServersMessage() throws Exception {
        new LoginManager(context, callback).requestLogin("kim", "wrong", "1");
        await(result);
        assertEquals("failure", result.get()[0]);
        assertEquals("The ID or password is not correct.", result.get()[2]);
        // A failed sign-in still passes the reply's validation table in data, alongside the
        // server's message.
        assertEquals("1", data.get().tables.getTable("_SCAMobileAppLoginValidation").rows.item(0).getValue("ResultMessage"));
    }

    @Test
    public void serverErrorReplyIsNotValid() throws Exception {
        // A procedure the server doesn't know is sent with an empty parameter list, and the lambda
        // records whatever DataSet returns.
        new RequestSender(context, (db, key, action) -> data.set(db), 0, null)
                .sendList("_SCAMobileNoSuchProcedure", new ArrayList<>(), false);
        await(data);
        // The error reply fails isValidDataSet, and getErrorMessage returns the server's error
        // text.
        assertFalse(DataSetHelper.isValidDataSet(data.get()));
        assertEquals("unknown procedure _SCAMobileNoSuchProcedure", DataSetHelper.getErrorMessage(data.get()));
    }
}
