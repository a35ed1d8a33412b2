/*
 * Screen for changing the login password. onCreate may rescale density and font from a saved
 * text-size preference, then binds the views and asks a LoginManager for the security policy. That
 * policy comes back through onPasswordPolicy and is shown on the form. Save logs an analytics
 * event and passes the old, new and confirmation entries to a fresh LoginManager. onVerifyDone
 * shows the message and, on success, returns RESULT_OK and closes. Back controls finish without
 * setting a result.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.AppUtils;
import app.login.LoginManager;
import app.model2.DataSet;

import com.google.firebase.analytics.FirebaseAnalytics;

import kr.co.lanleto.everwork.R;

public class PasswordChangeActivity extends Activity implements LoginManager.LoginCallback, View.OnClickListener{

	private RelativeLayout pwchange_savebtn_layout;
	private RelativeLayout pwchange_backbtn_layout;
	private EditText pwchange_old_pw_edit;
	private EditText pwchange_new_pw_edit;
	private EditText pwchange_check_new_pw_edit;
	private TextView pwchange_pwpolicy_tv;
	private Button pwchange_savebtn;
	private Button pwchange_backbtn;
	
	/**
	 * Rescales the resource configuration from the textSize preference. The five recognized values
	 * map to fixed density and font multipliers, and any other value falls back to 1.0 for both.
	 */
	private void applyTextSize() {
		Resources resources = getResources();
	    // The unscaled density is captured once in a shared static, so later calls scale from it
	    // rather than from an already reduced densityDpi.
	    if (AppUtils.density == 0.0f) {
	        AppUtils.density = resources.getConfiguration().densityDpi;
	    }
	    SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	    // Uses the default size resource when no preference has been saved.
	    String text = prefs.getString("textSize", getResources().getString(R.string.setting_defaultTxtsize_value));
	    boolean extraSmall = prefs.getString("textSize", text).equalsIgnoreCase(resources.getString(R.string.textsize_extrasmall));
	    boolean small = prefs.getString("textSize", text).equalsIgnoreCase(resources.getString(R.string.textsize_small));
	    boolean normal = prefs.getString("textSize", text).equalsIgnoreCase(resources.getString(R.string.textsize_normal));
	    boolean big = prefs.getString("textSize", text).equalsIgnoreCase(resources.getString(R.string.textsize_big));
	    boolean extraBig = prefs.getString("textSize", text).equalsIgnoreCase(resources.getString(R.string.textsize_extrabig));
	    float dense;
	    float fontSize;
	    if (extraSmall) {
	        dense = 0.65f;
	        fontSize = 0.6f;
	    } else if (small) {
	        dense = 0.7f;
	        fontSize = 0.65f;
	    } else if (normal) {
	        dense = 0.8f;
	        fontSize = 0.7f;
	    } else if (big) {
	        dense = 0.85f;
	        fontSize = 0.87f;
	    } else if (extraBig) {
	        dense = 1.0f;
	        fontSize = 1.0f;
	    } else {
	        dense = 1.0f;
	        fontSize = 1.0f;
	    }
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    Configuration configuration = resources.getConfiguration();
	    // Example: a stored density of 480 with the normal size gives densityDpi (int)(480 * 0.8)
	    // = 384 and fontScale 480 * 0.7 / 384 = 0.875.
	    configuration.densityDpi = (int) (AppUtils.density * dense);
	    configuration.fontScale = AppUtils.density * fontSize / configuration.densityDpi;
	    resources.updateConfiguration(configuration, metrics);
	}
	
	/**
	 * Must run after setContentView, because each lookup searches the inflated layout. The layouts
	 * and buttons all use this activity as their click handler, so onClick routes every tap.
	 */
	private void bindViews() {
		pwchange_savebtn_layout = (RelativeLayout) findViewById(R.id.pwchange_savebtn_layout);
		pwchange_backbtn_layout = (RelativeLayout) findViewById(R.id.pwchange_backbtn_layout);
		pwchange_old_pw_edit = (EditText) findViewById(R.id.pwchange_old_pw_edit);
		pwchange_new_pw_edit = (EditText) findViewById(R.id.pwchange_new_pw_edit);
		pwchange_check_new_pw_edit = (EditText) findViewById(R.id.pwchange_check_new_pw_edit);
		pwchange_pwpolicy_tv = (TextView) findViewById(R.id.pwchange_pwpolicy_tv);
		RelativeLayout successlayout = (RelativeLayout) findViewById(R.id.pwchange_successlayout);
		pwchange_savebtn = (Button) findViewById(R.id.pwchange_savebtn);
		pwchange_backbtn = (Button) findViewById(R.id.pwchange_backbtn);
		ScrollView sv = (ScrollView) findViewById(R.id.pwchange_sv);
		pwchange_savebtn_layout.setOnClickListener(this);
		pwchange_backbtn_layout.setOnClickListener(this);
		pwchange_savebtn.setOnClickListener(this);
		pwchange_backbtn.setOnClickListener(this);
	}
	
	/**
	 * The policy arrives through onPasswordPolicy, which writes into the policy text view, so this
	 * must run only after bindViews.
	 */
	private void startChangeFlow() {
		LoginManager m = new LoginManager(this, this);
		m.requestSecurityPolicy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pw_change);

        // Rescaling is applied only on API level 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
           applyTextSize();
        }
        bindViews();
        startChangeFlow();
	}
	

	@Override
	public void onClick(View v) {
		// Each action can be triggered by its button or by the surrounding layout, so both ids
		// fall through to the same branch.
		switch(v.getId()){
		case R.id.pwchange_savebtn_layout:
		case R.id.pwchange_savebtn:
			FirebaseAnalytics.getInstance(this).logEvent("PasswordChanged",new Bundle());
			LoginManager m = new LoginManager(this, this);
			// The entries are passed as typed, with no local check for empty fields or for a
			// mismatch between the new password and its confirmation.
			m.changePassword( pwchange_old_pw_edit.getText().toString(), pwchange_new_pw_edit.getText().toString(), pwchange_check_new_pw_edit.getText().toString());
			break;
		case R.id.pwchange_backbtn_layout:
		case R.id.pwchange_backbtn:
			this.finish();
			break;
		}
	}

	/**
	 * These login callbacks are required by LoginCallback and do nothing on this screen.
	 */
	@Override
	public void onLoginComplete(boolean success, DataSet.Database db,
			boolean isNoSync, boolean isBlockUpdate, boolean isBlockService,
			long lockTimeoutMillis, int index) {
		
	}
	@Override
	public void onLoginData(boolean success, DataSet.Database db) {
		
	}
	@Override
	public void onLoginResult(String result, DataSet.Database db, String loginId, String company, String message) {
		
	}

	@Override
	public void onVerifyDone(boolean success, String message) {
		 // The message is shown for both outcomes. Only success sets RESULT_OK and closes the
		 // screen, and a failure leaves the form open for another try.
		 Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		 if(success) setResult(RESULT_OK);
		 if(success) this.finish();
	}

	@Override
	public void onPasswordPolicy(String policy) {
		Log.i("skTest", "message" + policy);
		pwchange_pwpolicy_tv.setText(policy);
	}

	/**
	 * Finishes without setting a result, so the caller receives the default RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}
	
}
