package kr.co.lanleto.companity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.login.LoginManager;
import app.model2.DataSet.Database;
import app.ui.PasswordChangeActivity;
import app.util.PreferenceStore;

import flags.AppFlags;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;

import serverdll.ServerDllUpdater;

/**
 * The sign-in screen: ID and password, sent as login type "1". On success it opens MainActivity
 * the way the lock screen does (and asks the server's version, as the lock screen does); an expired
 * password leads to the password change first.
 */
public class Login extends Activity implements LoginManager.LoginCallback, View.OnClickListener {
    private PreferenceStore prefs;
    private EditText idEdit;
    private EditText passwordEdit;
    private TextView messageText;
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
        idEdit.setText(prefs.getString("login_id", ""));
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String loginId = idEdit.getText().toString().trim();
        prefs.putString("login_id", loginId);
        messageText.setText("");
        new LoginManager(this, this).requestLogin(loginId, passwordEdit.getText().toString(), "1");
    }

    @Override
    public void onLoginResult(String result, Database data, String loginId, String company, String message) {
        if (result.equals("success")) {
            goToMain(loginId);
        } else if (result.equals("expired") || result.equals("changePassWord")) {
            startActivityForResult(new Intent(this, PasswordChangeActivity.class), 3);
        } else {
            messageText.setText(message.isEmpty() ? result : message);
        }
    }

    /**
     * As on the lock screen: paperKey wins over pgmSeq, and IsLoggedIn is set before main starts.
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
        new ServerDllUpdater(this).update();
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == RESULT_OK)
            messageText.setText(R.string.login_password_changed);
    }

    @Override
    public void onLoginData(boolean isSuccess, Database data) {
    }

    @Override
    public void onLoginComplete(boolean isSuccess, Database data, boolean isOnLine, boolean isAutoPopup,
                                boolean isFirstLogin, long empSeq, int langType) {
    }

    @Override
    public void onVerifyDone(boolean isValid, String account) {
    }

    @Override
    public void onCancelled(String result) {
    }
}
