/*
 * Lets the signed-in user edit their profile text, prefilled from the "ProfileContent" intent
 * extra and shown with a live character count. Saving, by the save button or by an Enter key press
 * on the Done action, trims the text and sends it through ContactPresenter with the session's
 * company and employee numbers. The presenter answers in onSave, which reads the "Profile" column
 * of the first row of the first table and returns it as the "ProfileContent" result before
 * finishing. The delete button only empties the field, and back finishes with no result.
 */
package kr.co.lanleto.companity.org.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.config.SessionInfo;
import app.model2.DataSet;
import presenter.ContactPresenter;
import app.util.DataSetHelper;

import kr.co.lanleto.everwork.R;

public class ProfileEditActivity extends Activity implements View.OnClickListener, ContactPresenter.ContactPresenterListener {
    private ContactPresenter profileService;
    private TextView wordCountView;
    private EditText editText;
    private boolean clickLocked;

    public ProfileEditActivity() {
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                clickLocked = false;
            }

        };
    }

    private void initViews() {
        wordCountView = (TextView) findViewById(R.id.profileedit_wordcounttv);
        editText = (EditText) findViewById(R.id.profieedit_edittext);

        Button backButton = (Button) findViewById(R.id.profileedit_backbtn);
        Button saveButton = (Button) findViewById(R.id.profileedit_savebtn);
        Button deleteButton = (Button) findViewById(R.id.profileedit_deletebtn);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

    }
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(
                editText.getWindowToken(), 0);
    }
    /**
     * Shows the number of characters, not words; for example "hello" shows 5. Null is ignored.
     */
    private void updateWordCount(String s) {
        if (s != null) {
            int length = s.length();
            wordCountView.setText(length + "");
        }
    }

    @Override
    public void onLoadStart(DataSet.Database resultResponse) {

    }

    @Override
    public void onLoadFinish(DataSet.Database resultResponse) {

    }

    @Override
    public void onLoadError(DataSet.Database resultResponse) {

    }

    @Override
    public void onLoadCancel(DataSet.Database resultResponse) {

    }

    @Override
    public void onRefresh(DataSet.Database resultResponse) {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.profileedit_backbtn:
                finish();
                break;

            // Only clears the field locally; nothing is sent until save.
            case R.id.profileedit_deletebtn:
                editText.setText("");
                wordCountView.setText("0");
                break;

            // The screen stays open after the request; it closes only when onSave gets a "Profile"
            // column back.
            case R.id.profileedit_savebtn:
                if (editText.getText() != null) {
                    String profileContent = editText.getText().toString().trim();
                    profileService.updateProfile(SessionInfo.companySeq, SessionInfo.empSeq, profileContent);
                    hideKeyboard();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, which looks up its views.
        setContentView(R.layout.org_profile_edit);

        initViews();

        Intent intent = getIntent();
        String profileContent = intent.getStringExtra("ProfileContent");

        // The starting text is set before the watcher is attached, so the count is updated here by
        // hand and the cursor is moved to the end.
        if (profileContent != null) {
            editText.setText(profileContent);
            editText.setSelection(profileContent.length());
            updateWordCount(profileContent);
        }
        // Created before either listener below can call updateProfile on it.
        profileService = new ContactPresenter(this, this);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ProfileEditActivity.this.updateWordCount(s.toString());
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Saves only when the Done action comes with an Enter key event; a Done with no
                // key event saves nothing but is still reported as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (editText.getText() != null) {
                            String profileContent = editText.getText().toString().trim();
                            profileService.updateProfile(SessionInfo.companySeq, SessionInfo.empSeq, profileContent);
                            hideKeyboard();
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });

    }

    @Override
    public void onUpdate(DataSet.Database resultResponse) {

    }

    @Override
    public void onListResult(DataSet.Database resultResponse) {
    }

    /**
     * Expects at least one table with at least one row; if the "Profile" column is missing the
     * screen stays open with no result set.
     */
    @Override
    public void onSave(DataSet.Database resultResponse) {
        DataSetHelper.logDataSet(resultResponse);
        DataSet.Table resultTable = resultResponse.tables.get(0);
        if (resultTable.columns.hasColumn("Profile")) {
            String profileContent = resultTable.rows.getRow(0).getValueByColumn("Profile");
            Intent intent = new Intent();
            intent.putExtra("ProfileContent", profileContent);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onDelete(DataSet.Database resultResponse) {

    }
}
