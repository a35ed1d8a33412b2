package kr.co.lanleto.companity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import app.login.LoginManager;
import app.model2.DataSet;
import app.model2.DataSet.Database;
import app.ui.PasswordChangeActivity;
import app.util.PreferenceStore;

import flags.AppFlags;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import serverdll.ServerDllUpdater;

/**
 * The sign-in screen: ID and password, sent as login type "1". On success it keeps the reply's
 * policy and opens MainActivity the way the lock screen does (and asks the server's version and
 * refreshes the beacon rules, as the lock screen does); an expired
 * password leads to the password change first. An ID invited by several companies picks one
 * (InvitationActivity) and signs in again with it; a sign-in that asks for a code by SMS listens
 * for it (SMS Retriever, SMSBroadcastReceiver) and signs in again with it.
 */
public class Login extends Activity implements LoginManager.LoginCallback, View.OnClickListener {
    private PreferenceStore prefs;
    private EditText idEdit;
    private EditText passwordEdit;
    private TextView messageText;
    private EditText codeEdit;
    private String appId = "";
    private String programSeq;
    private String paperKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefs = new PreferenceStore(this);
        programSeq = getIntent().getStringExtra("pgmSeq");
        paperKey = getIntent().getStringExtra("paperKey");
        idEdit = findViewById(R.id.login_id_edit);
        passwordEdit = findViewById(R.id.login_pw_edit);
        messageText = findViewById(R.id.login_message_tv);
        codeEdit = findViewById(R.id.login_code_edit);
        idEdit.setText(prefs.getString("login_id", ""));
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String loginId = idEdit.getText().toString().trim();
        prefs.putString("login_id", loginId);
        messageText.setText("");
        new LoginManager(this, this).requestLogin(loginId, passwordEdit.getText().toString(), "1", appId, codeEdit.getText().toString().trim());
    }

    @Override
    public void onLoginResult(String result, Database data, String loginId, String company, String message) {
        if (result.equals("success")) {
            goToMain(loginId);
        } else if (result.equals("expired") || result.equals("changePassWord")) {
            startActivityForResult(new Intent(this, PasswordChangeActivity.class), 3);
        } else if (result.equals("invites")) {
            startActivityForResult(new Intent(this, InvitationActivity.class).putExtra("invites", toJson(data.tables.getTable("Invites")))
                    .putExtra("phoneNo", data.tables.getTable("_SCAMobileAppLoginValidation").rows.item(0).getValue("PhoneNo")), 4);
        } else if (result.equals("verify")) {
            codeEdit.setVisibility(View.VISIBLE);
            SmsRetriever.getClient(this).startSmsRetriever();
            LocalBroadcastManager.getInstance(this).registerReceiver(codeReceiver, new IntentFilter("kr.co.lanleto.forms.companity.sms.code"));
        } else {
            messageText.setText(message.isEmpty() ? result : message);
        }
    }

    /** The rows of a reply's table as a JSON array of objects. */
    private static String toJson(DataSet.Table table) {
        JSONArray rows = new JSONArray();
        try {
            for (int i = 0; i < table.rows.size(); i++) {
                JSONObject row = new JSONObject();
                for (DataSet.Column column : table.columns)
                    row.put(column.name, table.rows.item(i).getValue(column.name));
                rows.put(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rows.toString();
    }

    /** The code SMSBroadcastReceiver pulled out of the SMS: into the code field, and the sign-in again. */
    private final BroadcastReceiver codeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(Login.this).unregisterReceiver(this);
            codeEdit.setText(intent.getStringExtra("code"));
            onClick(codeEdit);
        }
    };

    /**
     * As on the lock screen: the beacon rules are refreshed, paperKey wins over pgmSeq, and
     * IsLoggedIn is set before main starts.
     */
    private void goToMain(String userId) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("UserFBId", userId);
        if (paperKey != null) {
            intent.putExtra("ISCOMPANITYMODE", true);
            intent.putExtra("paperKey", paperKey);
        } else {
            intent.putExtra("pgmSeq", programSeq);
        }
        prefs.putString("IsLoggedIn", "1");
        prefs.putString("UserFBId", userId);
        AppFlags.isUnlocked = true;
        LockScreenActivity.refreshBeacons(this);
        new ServerDllUpdater(this).update();
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == RESULT_OK)
            messageText.setText(R.string.login_password_changed);
        if (requestCode == 4 && resultCode == RESULT_OK) {
            try {
                appId = new JSONObject(data.getStringExtra("selectedInvite")).getString("fAppID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onClick(idEdit);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(codeReceiver);
        super.onDestroy();
    }

    @Override
    public void onLoginData(boolean isSuccess, Database data) {
        new LoginManager(this, this).handleLoginData(data);
    }

    @Override
    public void onLoginComplete(boolean isSuccess, Database data, boolean isNoSync, boolean isBlockUpdate,
                                boolean isBlockService, long lockTimeoutMillis, int index) {
        if (isSuccess)
            LockScreenActivity.keepPolicy(prefs, data, lockTimeoutMillis, index);
    }

    @Override
    public void onVerifyDone(boolean isValid, String account) {
    }

    @Override
    public void onPasswordPolicy(String result) {
    }
}
