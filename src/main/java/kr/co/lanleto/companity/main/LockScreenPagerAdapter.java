/*
 * Builds the three lock-screen pages (password, pattern and biometric) for a ViewPager, and
 * reports user input through a LockScreenCallback. The authType string chooses the page order, and
 * the bioEnabled and patternLayoutEnabled flags decide whether the non-primary bio or pattern page
 * is built at all. The pattern page runs in registration mode when the "IsPatternEnabled"
 * preference is not "1": the user draws twice, and only a matching second drawing unlocks "Use".
 * Otherwise it runs in unlock mode, where one drawing goes to onPatternComplete. While a pattern
 * is being drawn the adapter switches paging off on the shared LockScreenViewPager, so drags draw
 * lines instead of turning pages. instantiateItem needs authType set first, and the listeners need
 * the callback set.
 */
package kr.co.lanleto.companity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import kr.co.lanleto.everwork.R;

import patternlock.PatternLockView;

import app.util.PreferenceStore;

public class LockScreenPagerAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * Order matters: index 0 is compared as Password, 1 as Pattern and 2 as Bio, and the array
     * length fixes the page count at three.
     */
    private static final String [] authTypes = {
            "Password",
            "Pattern",
            "Bio",
    };

    /**
     * Consulted only when the pattern page is not the primary method; under the Pattern type that
     * page is always built.
     */
    private boolean patternLayoutEnabled;
    /**
     * Consulted only when the bio page is not the primary method; under the Bio type that page is
     * always built.
     */
    private boolean bioEnabled;

    private Context context;
    private LayoutInflater inflater;
    private LockScreenViewPager pager;
    private TextView patternTopText;
    private TextView patternBottomText;
    private RelativeLayout patternContainer;
    private PatternLockView patternView;
    private PreferenceStore prefs;
    /**
     * The first registration drawing, compared with the second drawing and handed to onPatternUse.
     */
    private String savedPattern;
    private String authType;
    private String loginId;
    private String userName;

    private EditText passwordEdit;

    private TextView patternRetryView;
    private TextView patternUseView;

    /**
     * Read once in the constructor; true selects unlock mode, false selects registration mode.
     */
    private boolean patternEnabled;
    /**
     * True once a long-enough first registration drawing has been saved; Retry and
     * showPatternError set it back to false.
     */
    private boolean firstPatternDrawn = false;

    /**
     * Created without a Looper argument, so it posts to the thread that built the adapter; it
     * delays resetPatternRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Pattern strings shorter than this are rejected in both modes.
     */
    private int minPatternLength = 4;

    /**
     * Guards against double password submits; set on submit and cleared through clearPassword or
     * setAuthenticating(false) by the caller.
     */
    private boolean authenticating;
    /**
     * Set when a drawing starts and cleared only by resetPattern; while it is true,
     * onTouchReleased leaves paging off.
     */
    private boolean patternActive;

    private LockScreenCallback callback;

    public LockScreenPagerAdapter(Context context, LockScreenViewPager pager) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.pager = pager;
        prefs = new PreferenceStore(context);

        // Preferences are read once, so later changes are not seen by this adapter instance.
        loginId = prefs.getString("login_id", "");
        userName = prefs.getString("UserName", "");

        patternEnabled = prefs.getString("IsPatternEnabled", "0").equals("1");
    }

    /**
     * Fills the biometric page: a registration prompt when Bio is not the chosen type, or
     * "name(id)" and the Touch ID description when it is.
     */
    private void bindBioLayout(View authView) {
        TextView descTxt = (TextView) authView.findViewById(R.id.lockscreen_touchid_descriptiontv);
        TextView msg1Txt = (TextView) authView.findViewById(R.id.lockscreen_bio_message1_txt);
        TextView bioCompanyName = (TextView) authView.findViewById(R.id.bio_companyname_tv);

        if (prefs.getString("login_companyname", "") != null)
            bioCompanyName.setText(prefs.getString("login_companyname", ""));

        // On the registration variant the company name is hidden and only the prompt texts are
        // shown.
        if (!authType.equals(authTypes[2])) {
            bioCompanyName.setVisibility(View.INVISIBLE);

            msg1Txt.setText(context.getResources().getString(R.string.register_fingerprint_ment));
            descTxt.setText(context.getResources().getString(R.string.register_fingerprint_ment2));
        }
        else {
            if (userName != null)
                msg1Txt.setText(userName + "(" + loginId + ")");

            descTxt.setText(context.getResources().getString(R.string.touchid_description));
        }
    }

    private void bindPasswordLayout(View authView) {
        // Overwritten each time a password page is inflated; clearPassword and onClick act on the
        // most recently bound field.
        passwordEdit = (EditText) authView.findViewById(R.id.lockscreen_pw_edittxt);
        Button unlockBtn = (Button) authView.findViewById(R.id.lockscreen_pw_auth_unlock_btn);
        TextView msg1Txt = (TextView) authView.findViewById(R.id.lockscreen_pw_message1_txt);
        TextView pwCompanyName = (TextView) authView.findViewById(R.id.pw_companyname_tv);

        if (prefs.getString("login_companyname", "") != null)
            pwCompanyName.setText(prefs.getString("login_companyname", ""));

        msg1Txt.setText(userName + "(" + loginId + ")");
        // Routed to this adapter's onClick, which submits like the Enter key but also hides the
        // keyboard.
        unlockBtn.setOnClickListener(this);

        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter key-down is consumed even while a submit is pending, so it never reaches
                // the field; other keys and Enter key-up pass through.
                if ((event.getAction()==KeyEvent.ACTION_DOWN)&&(keyCode==KeyEvent.KEYCODE_ENTER)) {
                    if (!authenticating && passwordEdit.getText() != null) {
                        authenticating = true;
                        // All spaces are removed before submitting, e.g. "ab c" is sent as "abc".
                        callback.onPasswordSubmit(passwordEdit.getText().toString().replace(" ", ""));
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Runs 1000 ms after a pattern error: it notifies the callback, turns paging back on and
     * restores the bottom hint.
     */
    private Runnable resetPatternRunnable = new Runnable() {
        @Override
        public void run() {
            callback.onPatternReset();
            pager.setPagingEnabled(true);

            if (!patternEnabled) {
                // In registration the hint depends on the step: redraw once a first drawing is
                // saved, otherwise the initial prompt.
                patternBottomText.setText(firstPatternDrawn
                    ? context.getResources().getString(R.string.redraw_pattern)
                    : context.getResources().getString(R.string.register_pattern_ment2));
                patternBottomText.setTextColor(context.getResources().getColor(R.color.lockscreen_movebtn_notavailable));
            }
            else {
                patternBottomText.setText("");
            }
        }
    };

    private void bindPatternLayout(View authView) {
        patternContainer = (RelativeLayout) authView.findViewById(R.id.lockscreen_pt_mainlayout);
        patternTopText = (TextView) authView.findViewById(R.id.pt_topmessagetv);
        patternBottomText = (TextView) authView.findViewById(R.id.pt_bottommessagetv);
        LinearLayout patternButtonLayout = (LinearLayout) authView.findViewById(R.id.lockscreen_patternsetting_layout);

        patternRetryView = (TextView) authView.findViewById(R.id.lockscreen_pattern_retv);
        patternUseView = (TextView) authView.findViewById(R.id.lockscreen_pattern_usetv);

        patternRetryView.setOnClickListener(this);
        patternUseView.setOnClickListener(this);

        // The Retry/Use row starts hidden and is shown again only in registration mode below.
        patternButtonLayout.setVisibility(View.GONE);
        
        TextView patternCompanyName = (TextView) authView.findViewById(R.id.pt_companyname_tv);

        if (prefs.getString("login_companyname", "") != null)
            patternCompanyName.setText(prefs.getString("login_companyname", ""));

        // Registration mode hides the company name and shows the "register pattern" prompts.
        if (!patternEnabled) {
            patternCompanyName.setVisibility(View.INVISIBLE);

            patternTopText.setText(context.getResources().getString(R.string.register_pattern_ment));
            patternBottomText.setText(context.getResources().getString(R.string.register_pattern_ment2));
            patternButtonLayout.setVisibility(View.VISIBLE);
        }
        else {
            if (userName != null)
                patternTopText.setText(userName + "(" + loginId + ")");

            patternBottomText.setText("");
        }
    }

    private void setupPatternView() {
        // getDimension returns pixels, truncated to int; dimen is used both as the view's square
        // size and as its layout width and height.
        int dimen = (int) context.getResources().getDimension(R.dimen.patternlock_dimention);
        int radius = (int) context.getResources().getDimension(R.dimen.patternlock_radius);
        int imgSize = (int) context.getResources().getDimension(R.dimen.patternlock_img_size);
        patternView = new PatternLockView(context, dimen, radius, ContextCompat.getColor(context, R.color.lineColor30), imgSize);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dimen, dimen);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Anchors to a view inside patternContainer, so bindPatternLayout must run first to set
        // patternContainer.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.pattern_lock_message);
        patternView.setPatternListener(patternListener);

        patternContainer.addView(patternView, layoutParams);

        Log.i("skTest","setPatternView");
    }

    private PatternLockView.PatternListener patternListener = new PatternLockView.PatternListener() {
        @Override
        public void onPatternStart() {
            // Marks a drawing in progress, so releasing the finger no longer re-enables paging.
            patternActive = true;

            // Stops horizontal drags from turning the page while the user draws.
            pager.setPagingEnabled(false);
            callback.onPatternStart();
            patternBottomText.setText(context.getResources().getString(R.string.releasefinger_text));
        }

        @Override
        public void onPatternDetected(String pattern) {
            if(!patternEnabled) {
                // Registration: the pattern is drawn twice and both must match.
                if(!firstPatternDrawn) {
                    // In registration, "Use" stays unclickable until a second drawing matches the
                    // first.
                    patternUseView.setClickable(false);

                    // With the minimum of 4, a 3-character pattern shows the hint and the error
                    // state, while a pattern of 4 or more characters is saved as the first
                    // drawing.
                    if(pattern.length() >= minPatternLength) {
                        patternRetryView.setVisibility(View.VISIBLE);
                        patternUseView.setVisibility(View.VISIBLE);

                        savedPattern = pattern;
                        firstPatternDrawn = true;
                        patternBottomText.setText(context.getResources().getString(R.string.redraw_pattern));
                    }
                    else {
                        patternBottomText.setText(context.getResources().getString(R.string.connection_hint));
                        patternView.showError();
                    }

                    // Paging returns right after the first drawing; a too-short first drawing does
                    // not schedule the delayed reset.
                    pager.setPagingEnabled(true);

                    return;
                }
                else if(savedPattern.equalsIgnoreCase(pattern)) {
                    patternUseView.setBackgroundColor(context.getResources().getColor(R.color.patterndraw_enable));
                    patternTopText.setText(context.getResources().getString(R.string.newunlock_pattern));
                    patternBottomText.setVisibility(View.GONE);

                    patternUseView.setClickable(true);

                    // Freezing keeps the confirmed pattern on screen until the user taps Use or
                    // Retry.
                    patternView.freezePattern();

                    return;
                }
                else {
                    // A mismatch keeps firstPatternDrawn true, so the next drawing is again
                    // compared with savedPattern; it falls through to the shared error tail.
                    patternBottomText.setText(context.getResources().getString(R.string.tryagain_text));
                }
            }
            else if(pattern.length() >= minPatternLength) {
                String messageText = context.getResources().getString(R.string.patternlock_wait);
                patternView.freezePattern();

                pager.setPagingEnabled(false);

                patternBottomText.setText(messageText);
                patternBottomText.setTextColor(context.getResources().getColor(R.color.lockscreen_movebtn_notavailable));
                // The caller decides the outcome and can follow up with showPatternRetry or
                // resetPattern.
                callback.onPatternComplete(pattern);

                return;
            }
            else {
                String messageText = context.getResources().getString(R.string.tryagain_text);
                patternBottomText.setText(messageText);
            }
            // Shared error tail, reached by a registration mismatch or a too-short unlock drawing.
            patternBottomText.setTextColor(context.getResources().getColor(R.color.lockscreen_error_color));
            patternView.showError();
            // Removing the pending reset first means repeated errors leave a single reset, 1000 ms
            // after the latest one.
            handler.removeCallbacks(resetPatternRunnable);
            handler.postDelayed(resetPatternRunnable, 1000);
        }

        @Override
        public void onTouchReleased() {
            // Paging comes back on release only if no drawing has started; once one has, it stays
            // off until the reset runnable or another path turns it on.
            if(!patternActive) {
                pager.setPagingEnabled(true);
            }
        }

        @Override
        public void onTouchPressed() {
            pager.setPagingEnabled(false);
        }
    };

    public void resetPattern() {
        // The pattern page may never have been instantiated, so patternView can still be null
        // here.
        if(patternView != null) {
            patternView.clearPattern();
        }

        patternActive = false;
    }

    public void clearPassword() {
        // Releases the double-submit guard so the next password can be sent.
        authenticating = false;
        if(passwordEdit != null){
            passwordEdit.setText("");
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        }
    }

    public void setAuthenticating(boolean authenticating) {
        this.authenticating = authenticating;
    }

    public void setCallback(LockScreenCallback callback) {
        this.callback = callback;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    /**
     * Returns registration to its first step: drops the saved first drawing and hides Retry and
     * Use. It needs the pattern page to have been built.
     */
    public void showPatternError(String message) {
        patternView.clearPattern();
        firstPatternDrawn = false;
        patternBottomText.setText(message);
        patternUseView.setEnabled(true);
        patternRetryView.setEnabled(true);
        patternUseView.setClickable(false);
        patternUseView.setVisibility(View.GONE);
        patternRetryView.setVisibility(View.GONE);
        patternUseView.setBackgroundColor(context.getResources().getColor(R.color.patterndraw_disable));
    }

    /**
     * Shows the same retry state and delayed reset as a failed drawing; it needs patternView to
     * exist.
     */
    public void showPatternRetry() {
        String messageText = context.getResources().getString(R.string.tryagain_text);
        patternBottomText.setText(messageText);
        patternView.showError();
        handler.removeCallbacks(resetPatternRunnable);
        handler.postDelayed(resetPatternRunnable, 1000);
    }

    public void setBioEnabled(boolean bioEnabled) {
        this.bioEnabled = bioEnabled;
    }

    public void setPatternLayoutEnabled(boolean patternLayoutEnabled) {
        this.patternLayoutEnabled = patternLayoutEnabled;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((LockScreenViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // Always three pages; a disabled bio or pattern page makes instantiateItem return null and
        // add nothing.
        return authTypes.length;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The default returns POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild the
        // pages.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The page order depends on the selected authentication type.
        View authView = null;
        // Page orders: Password gives pattern, password, bio; Pattern gives bio, pattern,
        // password; Bio gives password, bio, pattern.
        if(authType.equals(authTypes[0])) {
            switch(position) {
                case 0:
                    if(patternLayoutEnabled) {
                        authView = inflater.inflate(R.layout.lockscreen_pattern_layout, null);
                        bindPatternLayout(authView);
                        // Must follow bindPatternLayout, which sets the patternContainer that the
                        // view is added to.
                        setupPatternView();
                    }
                    break;
                case 1:
                    authView = inflater.inflate(R.layout.lockscreen_password_layout, null);
                    bindPasswordLayout(authView);
                    break;
                case 2:
                    if(bioEnabled) {
                        authView = inflater.inflate(R.layout.lockscreen_bio_layout, null);
                        bindBioLayout(authView);
                    }
                    break;

            }
        }
        else if(authType.equals(authTypes[1])) {
            switch(position) {
                case 0:
                    if(bioEnabled) {
                        authView = inflater.inflate(R.layout.lockscreen_bio_layout, null);
                        bindBioLayout(authView);
                    }
                    break;
                case 1:
                    authView = inflater.inflate(R.layout.lockscreen_pattern_layout, null);
                    bindPatternLayout(authView);
                    setupPatternView();
                    break;
                case 2:
                    authView = inflater.inflate(R.layout.lockscreen_password_layout, null);
                    bindPasswordLayout(authView);
                    break;
            }
        }
        else if(authType.equals(authTypes[2])) {
            switch(position) {
                case 0:
                    authView = inflater.inflate(R.layout.lockscreen_password_layout, null);
                    bindPasswordLayout(authView);
                    break;
                case 1:
                    authView = inflater.inflate(R.layout.lockscreen_bio_layout, null);
                    bindBioLayout(authView);
                    break;
                case 2:
                    if(patternLayoutEnabled) {
                        authView = inflater.inflate(R.layout.lockscreen_pattern_layout, null);
                        bindPatternLayout(authView);
                        setupPatternView();
                    }
                    break;
            }
        }

        if(authView != null) {
            ((LockScreenViewPager) container).addView(authView, 0);
        }
        return authView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is its view itself.
        return view == object;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The same submit as the Enter key, but it also hides the keyboard and clears focus;
            // null text submits "".
            case R.id.lockscreen_pw_auth_unlock_btn:
                if (!authenticating) {
                    setAuthenticating(true);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                    passwordEdit.clearFocus();

                    if (passwordEdit.getText() != null)
                        callback.onPasswordSubmit(passwordEdit.getText().toString().replace(" ", ""));
                    else
                        callback.onPasswordSubmit("");
                }
                break;
            // Retry restarts registration: forgets the first drawing, hides the buttons and
            // restores the initial prompts.
            case R.id.lockscreen_pattern_retv:
                firstPatternDrawn = false;
                patternUseView.setVisibility(View.GONE);
                patternRetryView.setVisibility(View.GONE);
                patternUseView.setBackgroundColor(context.getResources().getColor(R.color.patterndraw_disable));

                patternTopText.setText(context.getResources().getString(R.string.register_pattern_ment));
                patternBottomText.setVisibility(View.VISIBLE);
                patternBottomText.setText(context.getResources().getString(R.string.register_pattern_ment2));
                patternView.clearPattern();

                break;

            // Use hands the confirmed first drawing to the caller; it is only clickable after the
            // second drawing matched.
            case R.id.lockscreen_pattern_usetv:
                patternBottomText.setVisibility(View.VISIBLE);
                patternBottomText.setText(context.getResources().getString(R.string.patternlock_wait));
                callback.onPatternUse(savedPattern);
                break;

        }
    }

    /**
     * onPatternReset fires after the error delay, onPatternComplete carries an unlock attempt, and
     * onPatternUse carries a newly registered pattern.
     */
    public interface LockScreenCallback {
        void onPasswordSubmit(String password);
        void onPatternStart();
        void onPatternComplete(String pattern);
        void onPatternReset();
        void onPatternUse(String pattern);
    }
}
