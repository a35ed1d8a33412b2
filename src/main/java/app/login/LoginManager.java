package app.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import app.common.AnalyticsHelper;
import app.common.AppUtils;
import app.config.LoginUser;
import app.config.PasswordPolicy;
import app.config.SessionInfo;
import app.model2.DataSet;
import app.remote.SoapClient;
import app.util.CipherUtil;
import app.util.DataSetHelper;
import app.util.PreferenceStore;

/**
 * Sign-in, password policy and password change against the company server.
 * <ul>
 * <li>requestLogin runs _SCAMobileAppLoginValidation (login id, credential, type, device id). Its
 * reply holds the company's password policy, the _SCAGetLogin* / _SCOMGetLogin* session tables,
 * _TCACompany1, _TCAMobileSecurityPolicy and _SCAMobileAppLoginValidation (Result: success,
 * failure, expired or changePassWord; ResultMessage: a code). Result "invites" (no user yet): the ID
 * is invited by several companies, listed in the table Invites, with the user's PhoneNo; the sign-in
 * is sent again with the fAppID of the one chosen. Result "verify": the server has sent a code by
 * SMS; the sign-in is sent again with that code. When the user was found, the
 * session (SessionInfo, LoginUser, PasswordPolicy, analytics) is filled and onLoginData is called
 * before onLoginResult; a reply that names no user goes to onLoginResult alone. Login type "0" is
 * the lock screen's check: it names the user of this device with Result "locked".</li>
 * <li>handleLoginData hands the same reply to onLoginComplete with the company's block flags and the
 * policy's time in the background (LockMinutes) before the app asks to sign in again.</li>
 * <li>requestSecurityPolicy answers through onPasswordPolicy with the policy text;
 * changePassword through onVerifyDone.</li>
 * </ul>
 * A reply that does not come answers failure with no data.
 */
public class LoginManager implements RequestSender.ResultListener {

    public interface LoginCallback {
        void onLoginComplete(boolean isSuccess, DataSet.Database data, boolean isNoSync, boolean isBlockUpdate, boolean isBlockService, long lockTimeoutMillis, int index);
        void onLoginData(boolean isSuccess, DataSet.Database data);
        void onLoginResult(String result, DataSet.Database data, String loginId, String company, String message);
        void onVerifyDone(boolean isValid, String message);
        void onPasswordPolicy(String message);
    }

    private final Context context;
    private final LoginCallback callback;
    private String loginId = "";

    public LoginManager(Context context, LoginCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** type: "1" password, "2" automatic, "3" pattern, "5" fingerprint key. */
    public void requestLogin(String id, String password, String type) {
        requestLogin(id, password, type, "", "");
    }

    /** appId: the fAppID of the invitation chosen (Result "invites"); code: the code sent by SMS (Result "verify"). */
    public void requestLogin(String id, String password, String type, String appId, String code) {
        loginId = id;
        String credential = password;
        if ((type.equals("3") || type.equals("5")) && !password.isEmpty()) {
            try {
                credential = CipherUtil.encrypt(password, "ENCRYPTION_KEY_PLACEHOLDER");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        send("_SCAMobileAppLoginValidation", id, credential, type, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), appId, code);
    }

    public void requestSecurityPolicy() {
        send("_SCAMobilePasswordPolicy", String.valueOf(SessionInfo.companySeq), String.valueOf(SessionInfo.userSeq));
    }

    public void changePassword(String oldPassword, String newPassword, String confirmPassword) {
        send("_SCAMobileAppChangePassword", String.valueOf(SessionInfo.companySeq), String.valueOf(SessionInfo.userSeq), oldPassword, newPassword, confirmPassword);
    }

    public void handleLoginData(DataSet.Database data) {
        boolean success = DataSetHelper.isValidDataSet(data) && data.tables.hasTable("_TCACompany1") && data.tables.getTable("_TCACompany1").rows.size() > 0;
        DataSet.Row company = success ? data.tables.getTable("_TCACompany1").rows.item(0) : null;
        long lockTimeoutMillis = 0;
        if (success && data.tables.hasTable("_TCAMobileSecurityPolicy") && data.tables.getTable("_TCAMobileSecurityPolicy").rows.size() > 0)
            lockTimeoutMillis = DataSetHelper.parseIntOr(data.tables.getTable("_TCAMobileSecurityPolicy").rows.item(0).getValue("LockMinutes"), 0) * 60000L;
        callback.onLoginComplete(success, data, false, success && company.getValue("IsBlockUpdate").equals("1"),
                success && company.getValue("IsBlockService").equals("1"), lockTimeoutMillis, 0);
    }

    private void send(final String procedure, String... params) {
        SoapClient.ErrorListener errorListener = new SoapClient.ErrorListener() {
            @Override
            public void onError(boolean isTimeout) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(null, "", procedure);
                    }
                });
            }
        };
        new RequestSender(context, this, 0, errorListener).sendList(procedure, new ArrayList<>(Arrays.asList(params)), false);
    }

    @Override
    public void onResult(DataSet.Database data, String key, String action) {
        if (action.equals("_SCAMobileAppLoginValidation"))
            onLoginReply(data);
        else if (action.equals("_SCAMobilePasswordPolicy")) {
            if (DataSetHelper.isValidDataSet(data) && data.tables.size() > 0 && data.tables.item(0).rows.size() > 0) {
                new PasswordPolicy(data);
                callback.onPasswordPolicy(data.tables.item(0).rows.item(0).getValue("PolicyMessage"));
            } else
                callback.onPasswordPolicy(DataSetHelper.getErrorMessage(data));
        } else if (action.equals("_SCAMobileAppChangePassword")) {
            if (DataSetHelper.isValidDataSet(data) && data.tables.hasTable(action)) {
                DataSet.Row row = data.tables.getTable(action).rows.item(0);
                callback.onVerifyDone(row.getValue("Result").equals("1"), row.getValue("ResultMessage"));
            } else
                callback.onVerifyDone(false, DataSetHelper.getErrorMessage(data));
        }
    }

    private void onLoginReply(DataSet.Database data) {
        String result = "failure";
        if (data != null && data.tables.hasTable("_SCAMobileAppLoginValidation") && data.tables.getTable("_SCAMobileAppLoginValidation").rows.size() > 0)
            result = data.tables.getTable("_SCAMobileAppLoginValidation").rows.item(0).getValue("Result");
        boolean success = result.equals("success");
        String company = "";
        if (data != null && data.tables.hasTable("_SCAGetLogin") && data.tables.getTable("_SCAGetLogin").rows.size() > 0) {
            new SessionInfo(data);
            LoginUser user = new LoginUser();
            user.loadLoginData(data);
            new PasswordPolicy(data);
            AnalyticsHelper.setupAnalytics(context);
            company = user.getCompanyName();
            PreferenceStore prefs = new PreferenceStore(context);
            prefs.putString("login_id", loginId);
            prefs.putString("login_companyseq", String.valueOf(SessionInfo.companySeq));
            prefs.putString("login_companyname", company);
            prefs.putString("UserName", user.getUserName());
            prefs.putString("key_UserSeq", String.valueOf(SessionInfo.userSeq));
            prefs.putString("key_DSN", SessionInfo.dsnBis);
            String userJson = new Gson().toJson(user);
            prefs.putString("BeginningInfo", userJson);
            AppUtils.writeJsonFile(userJson, "userInfo", context);
            // When the company's beacon rules last changed ("NULL": none); the lock screen fetches them when newer.
            if (data.tables.hasTable("_TCACompany1") && data.tables.getTable("_TCACompany1").rows.size() > 0)
                prefs.putString("_YLWBEACON_UpdateTime", data.tables.getTable("_TCACompany1").rows.item(0).getValue("BeaconUpdateTime"));
            // The user's base values as a private file too: the lock screen's pattern unlock needs it.
            try (java.io.FileOutputStream out = context.openFileOutput("BaseValues", Context.MODE_PRIVATE)) {
                out.write(userJson.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            callback.onLoginData(success, data);
        }
        callback.onLoginResult(result, data, loginId, company, DataSetHelper.getErrorMessage(data));
    }
}
