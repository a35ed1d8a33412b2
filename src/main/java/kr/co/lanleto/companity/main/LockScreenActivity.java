/*
 * Runs the lock screen for a user who is already signed in and unlocks the app by signing in again
 * with a password, a pattern or a fingerprint. onCreate sends a lock check (login type "0"). Its
 * reply reaches onLoginComplete, which stores the policy through keepPolicy, picks one of three
 * lock modes from the stored flags and the server DLL version, and builds a three-page pager that
 * opens on page 1. Each page change runs updateForPage, which sets the arrows, labels, allowed
 * swipe directions and the icon GIF for that mode and page. Each unlock attempt records
 * lastLoginType before it sends its request. onLoginResult then either opens MainActivity, or only
 * finishes on a relock, or restores the controls after a failure. The lock mode, the pattern and
 * fingerprint flags, serverDllVersion and lastLoginType are shared across these callbacks and come
 * from PreferenceStore.
 */
package kr.co.lanleto.companity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.common.AppUtils;
import app.config.SessionInfo;
import app.login.LoginManager;
import app.login.RequestSender;
import app.model2.DataSet.Database;
import app.model2.DataSet.Table;
import app.remote.SoapClient;
import app.ui.PasswordChangeActivity;
import app.util.DataSetHelper;
import app.util.PreferenceStore;

import beacon.BeaconEventManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import fingerprint.FingerprintHandler;

import flags.AppFlags;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.companity.controls.LoadingViewGif;
import kr.co.lanleto.everwork.R;

import dialog.SimpleMessageBox;

import serverdll.ServerDllUpdater;

import tracking.ActivityTracker;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.image.ImageLoader;

public class LockScreenActivity extends Activity implements View.OnClickListener, LockScreenPagerAdapter.LockScreenCallback, LoginManager.LoginCallback, FingerprintHandler.AuthCallback, RequestSender.ResultListener {
    /**
     * The order is fixed: index 0 is Password, 1 is Pattern and 2 is Bio. lockMode always holds
     * one of these entries and is compared with equals. The array length of 3 also sets the last
     * page index that onClick allows.
     */
    private static final String[] lockModes = new String[]{"Password", "Pattern", "Bio"};
    private static String passwordLockGif = "icon_pw_lock.gif";
    private static String fingerscanLockGif = "icon_fingerscan_lock.gif";
    private static String patternLockGif = "icon_pattern_lock.gif";
    private static String loadingGif = "loading.gif";
    private static String loadingIconGif = "icon_loading-1.gif";
    private ImageView lockIcon;
    private PreferenceStore prefs;
    /**
     * Copied from the "IsPatternEnabled" preference, which keepPolicy sets to "1" only when the
     * policy allows a pattern and its "Pattern" column is "Y".
     */
    private boolean patternEnabled;
    /**
     * Copied from "IsBioEnabled". onLoginComplete picks Bio mode only when this and bioSupported
     * are both true and serverDllVersion is above 1.
     */
    private boolean bioAvailable;
    /**
     * Set from FingerprintHandler.isFingerprintAvailable in onCreate, and only on the signed-in
     * path. It must be set before the lock check reply reaches onLoginComplete.
     */
    private boolean bioSupported;
    /**
     * Copied from "IsUseBio". It gates whether the pager may be swiped or tapped onto the
     * fingerprint page.
     */
    private boolean bioUsed;
    /**
     * Copied from "IsUsePattern". It allows moving to the pattern page even before a pattern is
     * registered.
     */
    private boolean patternUsed;
    /**
     * Read from the "pgmSeq" and "paperKey" extras of the start intent. They are forwarded
     * unchanged to MainActivity or to Login.
     */
    private String programSeq;
    /**
     * Passed as "sharedPgmSeq" by goToMain when paperKey is null, and used as the key for the file
     * name that onResult writes.
     */
    private String sharedProgramSeq;
    private String paperKey;
    private String loginId;
    /**
     * Read from the "relock" extra. When it is true, a successful sign-in only finishes this
     * activity and skips the MainActivity hand-off.
     */
    private boolean relock;
    private LoadingViewGif loadingView;
    /**
     * These views are bound in onCreate only on the signed-in path. updateForPage and
     * setMoveButtonsClickable assume they are set.
     */
    TextView titleText;
    LinearLayout leftMoveLayout;
    LinearLayout rightMoveLayout;
    ImageView leftArrow;
    ImageView rightArrow;
    /**
     * This is the label of the left move button. It names whichever method sits on the page to the
     * left.
     */
    TextView patternLabel;
    TextView rightLabel;
    /**
     * Both are created in setupViewPager after a successful lock check and stay null until then.
     * The failure branch of onLoginComplete checks viewPager for null for this reason.
     */
    private LockScreenViewPager viewPager;
    private LockScreenPagerAdapter pagerAdapter;
    private FingerprintHandler bioAuth;
    private AlertDialog dialog;
    /**
     * Stays null until onLoginComplete picks a mode. onLoginResult reads null as "no pages were
     * built".
     */
    private String lockMode;
    /**
     * Parsed from the "ServerDllVersion" preference. Below 1 the pattern neighbour is hidden in
     * Password mode, and below 2 the fingerprint neighbour is hidden everywhere.
     */
    private int serverDllVersion;
    /**
     * Holds the login type of the last request sent, or the policy's LastLoginType. Failure
     * handling and request code 3 branch on it: "1" is password, "3" is pattern and "5" is
     * fingerprint.
     */
    private String lastLoginType;

    /**
     * Loads an asset GIF as an animated image, decoded as ARGB_8888 and cached on disk with the
     * ALL strategy, into the given view.
     */
    private void loadGif(ImageView targetView, String gifName) {
        ImageLoader.with(this)
                .asGif()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .load(Uri.parse("file:///android_asset/" + gifName))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(targetView);
    }

    private void showLockIcon() {
        // Any mode other than Password or Pattern gets the fingerprint icon.
        String gif = lockMode.equals(lockModes[0]) ? passwordLockGif : (lockMode.equals(lockModes[1]) ? patternLockGif : fingerscanLockGif);
        loadGif(lockIcon, gif);
    }

    /**
     * In every mode, page 1 is that mode's own method, and pages 0 and 2 hold the other two
     * methods. Password mode orders them pattern, password, fingerprint. Pattern mode orders them
     * fingerprint, pattern, password. Bio mode orders them password, fingerprint, pattern. Each
     * branch sets the move buttons and swipe directions for its page, and the GIF matching that
     * page is loaded at the end.
     */
    private void updateForPage(int position) {
        String gif = null;

        // Password mode: page 0 is pattern, page 1 is password and page 2 is fingerprint.
        if (lockMode.equals(lockModes[0])) {
            if (position == 0) {
                gif = patternLockGif;
                leftMoveLayout.setVisibility(View.GONE);
                rightMoveLayout.setClickable(true);
                rightMoveLayout.setVisibility(View.VISIBLE);
                rightArrow.setBackgroundResource(R.drawable.icon_arrow_right_black);
                rightLabel.setText(getResources().getString(R.string.input_password));
                rightLabel.setTextColor(getResources().getColor(R.color.lockscreen_movebtn_available));
                titleText.setText(getResources().getString(R.string.register_pattern));
                viewPager.setIsRightToLeftSwipeEnabled(true);
                // The typed password is cleared whenever a neighbour page of the password page is
                // shown. Page 2 does the same.
                pagerAdapter.clearPassword();

            } else if (position == 1) {
                gif = passwordLockGif;
                // The pattern neighbour needs serverDllVersion 1 or more. It is shown at version 1
                // or above but can be swiped to only when patternUsed. For example, version 0
                // hides it and blocks left swipes outright.
                if (serverDllVersion < 1) {
                    leftMoveLayout.setVisibility(View.GONE);
                    viewPager.setIsLeftToRightSwipeEnabled(false);
                } else {
                    leftMoveLayout.setVisibility(View.VISIBLE);
                    if (patternUsed)
                        viewPager.setIsLeftToRightSwipeEnabled(true);
                    else {
                        leftMoveLayout.setClickable(false);
                        viewPager.setIsLeftToRightSwipeEnabled(false);
                    }
                }

                // The fingerprint neighbour needs version 2 or more and a supporting device. For
                // example, version 1 with bioSupported true still hides it. When shown, only
                // bioUsed allows the swipe.
                if (serverDllVersion < 2 || !bioSupported) {
                    rightMoveLayout.setVisibility(View.GONE);
                    viewPager.setIsRightToLeftSwipeEnabled(false);
                } else {
                    rightMoveLayout.setVisibility(View.VISIBLE);
                    if (bioUsed)
                        viewPager.setIsRightToLeftSwipeEnabled(true);
                    else {
                        rightMoveLayout.setClickable(false);
                        viewPager.setIsRightToLeftSwipeEnabled(false);
                    }
                }
                // On the mode's own page, both neighbour labels name the other methods in the "not
                // available" colour with gray arrows.
                titleText.setText(getResources().getString(R.string.program_auto_lock));
                leftArrow.setBackgroundResource(R.drawable.icon_arrow_left_gray);
                patternLabel.setText(getResources().getString(R.string.register_pattern));
                patternLabel.setTextColor(getResources().getColor(R.color.lockscreen_movebtn_notavailable));
                rightArrow.setBackgroundResource(R.drawable.icon_arrow_right_gray);
                rightLabel.setText(getResources().getString(R.string.register_fingerprint));
                rightLabel.setTextColor(getResources().getColor(R.color.lockscreen_movebtn_notavailable));

            } else if (position == 2) {
                // This is the last page, so only the left button back to password stays visible
                // and clickable.
                rightMoveLayout.setVisibility(View.GONE);
                gif = fingerscanLockGif;
                titleText.setText(getResources().getString(R.string.register_fingerprint));
                leftMoveLayout.setVisibility(View.VISIBLE);
                leftMoveLayout.setClickable(true);
                leftArrow.setBackgroundResource(R.drawable.icon_arrow_left_black);
                patternLabel.setTextColor(getResources().getColor(R.color.lockscreen_movebtn_available));
                patternLabel.setText(getResources().getString(R.string.input_password));

                pagerAdapter.clearPassword();
            }
        } else if (lockMode.equals(lockModes[1])) {
            // Pattern mode: page 0 is fingerprint, page 1 is pattern and page 2 is password.
            if (position == 0) {
                leftMoveLayout.setVisibility(View.GONE);
                rightMoveLayout.setVisibility(View.VISIBLE);
                viewPager.setIsRightToLeftSwipeEnabled(true);
                gif = fingerscanLockGif;
                titleText.setText(getResources().getString(R.string.register_fingerprint));
                rightArrow.setBackgroundResource(R.drawable.icon_arrow_right_black);
                rightLabel.setTextColor(getResources().getColor(R.color.lockscreen_movebtn_available));
                rightLabel.setText(getResources().getString(R.string.input_pattern));

                // A half-drawn pattern is reset whenever a neighbour of the pattern page is shown.
                pagerAdapter.resetPattern();
            } else if (position == 1) {
                pagerAdapter.clearPassword();

                gif = patternLockGif;
                // The fingerprint neighbour on the left needs version 2 or more and device
                // support. Tapping or swiping to it is enabled only when bioUsed is also true.
                if (serverDllVersion < 2 || !bioSupported) {
                    leftMoveLayout.setVisibility(View.GONE);
                    viewPager.setIsLeftToRightSwipeEnabled(false);
                } else {
                    leftMoveLayout.setVisibility(View.VISIBLE);
                    if (bioUsed) {
                        leftMoveLayout.setClickable(true);
                        viewPager.setIsLeftToRightSwipeEnabled(true);
                    } else {
                        leftMoveLayout.setClickable(false);
                        viewPager.setIsLeftToRightSwipeEnabled(false);
                    }
                }
                // The password page to the right is always reachable in this mode.
                viewPager.setIsRightToLeftSwipeEnabled(true);
                titleText.setText(getResources().getString(R.string.program_auto_lock));
                leftArrow.setBackgroundResource(R.drawable.icon_arrow_left_gray);
                patternLabel.setText(getResources().getString(R.string.register_fingerprint));
                patternLabel.setTextColor(getResources().getColor(R.color.lockscreen_movebtn_notavailable));
                rightMoveLayout.setVisibility(View.VISIBLE);
                rightArrow.setBackgroundResource(R.drawable.icon_arrow_right_black);
                rightLabel.setText(getResources().getString(R.string.input_password));
                rightLabel.setTextColor(getResources().getColor(R.color.lockscreen_movebtn_available));


            } else if (position == 2) {
                pagerAdapter.resetPattern();

                rightMoveLayout.setVisibility(View.GONE);
                leftMoveLayout.setVisibility(View.VISIBLE);
                leftMoveLayout.setClickable(true);
                viewPager.setIsLeftToRightSwipeEnabled(true);
                gif = passwordLockGif;
                leftArrow.setBackgroundResource(R.drawable.icon_arrow_left_black);
                patternLabel.setTextColor(getResources().getColor(R.color.lockscreen_movebtn_available));

                patternLabel.setText(getResources().getString(R.string.input_pattern));
            }
        } else if (lockMode.equals(lockModes[2])) {
            if (position == 0) {
                // Leaving the fingerprint page stops the sensor. The idle-scroll handler in
                // setupViewPager restarts it when page 1 settles again.
                bioAuth.cancelAuthentication();
                viewPager.setIsRightToLeftSwipeEnabled(true);
                leftMoveLayout.setVisibility(View.GONE);
                rightMoveLayout.setVisibility(View.VISIBLE);
                gif = passwordLockGif;
                rightMoveLayout.setClickable(true);
                rightArrow.setBackgroundResource(R.drawable.icon_arrow_right_black);
                rightLabel.setTextColor(getResources().getColor(R.color.lockscreen_movebtn_available));
                rightLabel.setText(getResources().getString(R.string.input_fingerprint));
            } else if (position == 1) {
                gif = fingerscanLockGif;
                pagerAdapter.resetPattern();
                pagerAdapter.clearPassword();
                titleText.setText(getResources().getString(R.string.program_auto_lock));
                rightMoveLayout.setVisibility(View.VISIBLE);
                rightMoveLayout.setClickable(true);
                viewPager.setIsRightToLeftSwipeEnabled(true);
                viewPager.setIsLeftToRightSwipeEnabled(true);
                // When a pattern is registered, the right button offers pattern input. Otherwise
                // it is grayed as "register pattern" and is locked only when the policy does not
                // allow a pattern. For example, patternEnabled false with patternUsed true keeps
                // the swipe open so the user can register one.
                if (patternEnabled) {
                    rightArrow.setBackgroundResource(R.drawable.icon_arrow_right_black);
                    rightLabel.setText(getResources().getString(R.string.input_pattern));
                } else {
                    if (!patternUsed) {
                        rightMoveLayout.setClickable(false);
                        viewPager.setIsRightToLeftSwipeEnabled(false);
                    }
                    rightArrow.setBackgroundResource(R.drawable.icon_arrow_right_gray);
                    rightLabel.setText(getResources().getString(R.string.register_pattern));
                    rightLabel.setTextColor(getResources().getColor(R.color.lockscreen_movebtn_notavailable));
                }
                leftMoveLayout.setVisibility(View.VISIBLE);
                leftArrow.setBackgroundResource(R.drawable.icon_arrow_left_black);
                patternLabel.setText(getResources().getString(R.string.input_password));
            } else if (position == 2) {
                bioAuth.cancelAuthentication();
                viewPager.setIsLeftToRightSwipeEnabled(true);
                rightMoveLayout.setVisibility(View.GONE);
                gif = patternLockGif;
                // The title asks the user to register a pattern until the "IsPatternEnabled"
                // preference is "1".
                if (!patternEnabled) {
                    titleText.setText(getResources().getString(R.string.register_pattern));
                } else {
                    titleText.setText(getResources().getString(R.string.program_auto_lock));
                }
                leftArrow.setBackgroundResource(R.drawable.icon_arrow_left_black);
                patternLabel.setText(getResources().getString(R.string.input_fingerprint));
            }
        }
        loadGif(lockIcon, gif);
    }

    private void showLoadingGif() {
        loadGif(lockIcon, loadingGif);
    }

    /**
     * Blocks page moves while a pattern is drawn or a login is pending. onPatternReset and the
     * result handlers turn them back on.
     */
    private void setMoveButtonsClickable(boolean flag){
        leftMoveLayout.setClickable(flag);
        rightMoveLayout.setClickable(flag);
    }

    /**
     * Replaces dialog with a new dialog made by a fresh builder. Each caller shows it right after
     * this call.
     */
    private void createDialog(boolean isShowDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LockScreenActivity.this);

        dialog = builder.create();
    }

    /**
     * Must run after lockMode and the pattern and bio flags are set, because the adapter and pager
     * take the mode and the enabled pages at construction.
     */
    private void setupViewPager() {
        viewPager = (LockScreenViewPager) findViewById(R.id.lockscreen_viewpager);

        pagerAdapter = new LockScreenPagerAdapter(getApplicationContext(), viewPager);
        pagerAdapter.setCallback(this);
        pagerAdapter.setAuthType(lockMode);
        viewPager.setMainViewPagerMode(lockMode);

        // The pattern page accepts input only when the policy allows a pattern.
        if (!patternUsed)
            pagerAdapter.setPatternLayoutEnabled(false);
        else {
            pagerAdapter.setPatternLayoutEnabled(true);
        }

        // The fingerprint page is enabled only when the device supports it and the policy uses it.
        if (!bioSupported || !bioUsed) {
            pagerAdapter.setBioEnabled(false);
        } else {
            pagerAdapter.setBioEnabled(true);
        }

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Fingerprint listening starts only once a swipe has fully settled on page 1 in
                // Bio mode. The three calls keep the order of key store, then key, then
                // authenticate.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (lockMode.equals(lockModes[2]) && viewPager.getCurrentItem() == 1) {
                        bioAuth.initKeyStore();
                        bioAuth.ensureKeyExists();
                        bioAuth.authenticate();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // In Password mode page 2 and in Pattern mode page 0 are the fingerprint pages, so
                // reaching them shows the dialog right after the controls are updated.
                updateForPage(position);
                if (lockMode.equals(lockModes[0])) {
                    if (position == 2) {
                        createDialog(true);
                        dialog.show();
                    }
                } else if (lockMode.equals(lockModes[1])) {
                    if (position == 0) {
                        createDialog(true);
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * Builds the MainActivity intent with no animation. When paperKey is set it sends
     * ISCOMPANITYMODE and "paperKey". Otherwise it sends "pgmSeq" and "sharedPgmSeq". "IsLoggedIn"
     * is stored as "1" before the start, so a later lock screen takes the signed-in path.
     */
    private void goToMain(boolean isNoBluetooth, boolean isNoSync, String userId) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        String pgmKeyName;
        String pgmKeyValue;
        // UserFBId and isLinkEmail are added only when isNoBluetooth is true. The one call in this
        // class passes false for both.
        if (isNoBluetooth) {
            intent.putExtra("UserFBId", userId);
            if(isNoSync)
                intent.putExtra("isLinkEmail", isNoSync);
        }
        if (paperKey != null) {
            intent.putExtra("ISCOMPANITYMODE", true);
            pgmKeyName = "paperKey";
            pgmKeyValue = paperKey;
        } else {
            intent.putExtra("pgmSeq", programSeq);
            pgmKeyName = "sharedPgmSeq";
            pgmKeyValue = sharedProgramSeq;
        }
        intent.putExtra(pgmKeyName, pgmKeyValue);
        prefs.putString("IsLoggedIn", "1");
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

        if (!isNoBluetooth) {
            Bundle params = new Bundle();
            params.putString("Server", String.valueOf(SessionInfo.dsnBis));
        }
    }

    /**
     * Pattern sign-in is login type "3" and needs the "BaseValues" file in the app's files
     * directory. Without that file, Login opens instead with the program keys and ignorePattern
     * set. lastLoginType is set first so that a failure can offer a pattern retry.
     */
    private void requestLoginOrLogin(String pass) {
        lastLoginType = "3";
        if (getBaseContext().getFileStreamPath("BaseValues").exists()) {
            new LoginManager(this, this).requestLogin(loginId, pass, "3");
        } else {
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.putExtra("pgmSeq", programSeq);
            loginIntent.putExtra("paperKey", paperKey);
            loginIntent.putExtra("ignorePattern", true);
            startActivity(loginIntent);
        }
    }

    /**
     * lastLoginType is recorded before the request, because onLoginResult and onActivityResult
     * branch on it. The types used here are "0" for the lock check, "1" for password, "2" for auto
     * login and "5" for fingerprint.
     */
    private void loginWithType(String loginType, String pass) {
        LoginManager loginManager = new LoginManager(this, this);
        lastLoginType = loginType;
        loginManager.requestLogin(loginId, pass, loginType);
    }

    @Override
    public void onPatternStart() {
        setMoveButtonsClickable(false);
    }

    @Override
    public void onPatternComplete(String pattern) {
        // The icon switches to the loading GIF until onLoginResult calls showLockIcon.
        showLoadingGif();
        requestLoginOrLogin(pattern);
    }

    @Override
    public void onPatternReset() {
        setMoveButtonsClickable(true);
    }

    /**
     * Registers the confirmed pattern on the server, the reverse of UISettingActivity.disablePattern.
     * Result "1" marks it enabled and returns result 1 with patternSet; anything else shows the error.
     */
    @Override
    public void onPatternUse(String pattern) {
        SoapClient.ErrorListener errorListener = new SoapClient.ErrorListener() {
            @Override
            public void onError(boolean error) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        pagerAdapter.showPatternError(getResources().getString(R.string.unsuccessful));
                    }
                });
            }
        };

        RequestSender.ResultListener resultListener = new RequestSender.ResultListener() {
            @Override
            public void onResult(Database data, String requestId, String requestUuid) {
                // Reads the "result" column of the first row of the first returned table. Only
                // "1", compared without case, counts as success.
                if (data.tables.get(0).rows.getRow(0).getValue("result").equalsIgnoreCase("1")) {
                    prefs.putString("IsPatternEnabled", "1");
                    // The caller receives result code 1 with patternSet true, and this screen
                    // closes.
                    setResult(1, new Intent().putExtra("patternSet", true));
                    finish();
                } else
                    pagerAdapter.showPatternError(getResources().getString(R.string.unsuccessful));
            }
        };

        new RequestSender(this, resultListener, 0, errorListener).sendChangePattern("U", pattern, true);
    }

    @Override
    public void onLoginData(boolean isSucceeded, Database data) {
        // A null reply is ignored. Otherwise a new LoginManager processes the data.
        if (data != null) {
            new LoginManager(this, this).handleLoginData(data);
        }
    }

    @Override
    public void onPasswordPolicy(String helpMessage) {

    }

    @Override
    public void onFailed(String message) {

    }

    /**
     * Fingerprint success signs in with type "5", using the handler's hash key in place of a
     * password.
     */
    @Override
    public void onSucceeded() {
        showLoadingGif();
        loginWithType("5", bioAuth.getHashKey());
    }

    @Override
    public void onVerifyDone(boolean result, String helpMessage) {

    }

    @Override
    public void onHelp(String helpMessage) {
        Toast.makeText(getApplicationContext(), helpMessage.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPasswordSubmit(String userPassword) {
        // An empty password sends nothing. It clears the adapter's authenticating state so input
        // works again and shows a long toast. A non-empty one locks moves and paging until
        // onLoginResult releases them.
        if (!userPassword.isEmpty()) {
            setMoveButtonsClickable(false);
            viewPager.setPagingEnabled(false);
            showLoadingGif();
            loginWithType("1", userPassword);
        } else {
            pagerAdapter.setAuthenticating(false);
            Toast.makeText(getApplicationContext(), "비밀번호를 입력해주세요.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(getApplicationContext(), errorMessage.toString(), Toast.LENGTH_SHORT).show();
        // After 700 ms, resetPageTask moves the pager to page 0. The no-argument Handler posts to
        // the calling thread's looper.
        new Handler().postDelayed(resetPageTask, 700);
    }

    /**
     * After a sign-in, here and in Login: drops the device's beacon rules or fetches them again,
     * as the server's last change of them says.
     */
    static void refreshBeacons(Context context) {
        PreferenceStore prefs = new PreferenceStore(context);
        // The default "19000101000000" means the rules were never loaded, and "NULL" means the
        // server gave no update time.
        String beaconLastUpdate = prefs.getString("_YLWBEACON_LastUpdateTime", "19000101000000");
        String beaconUpdate = prefs.getString("_YLWBEACON_UpdateTime", "NULL");
        // A stored rule set with no server time left is cleared. A server time larger than the
        // last loaded one, compared as longs, triggers a reload. Equal or smaller times do
        // nothing.
        boolean checkBeaconDB = beaconUpdate.equals("NULL") && !beaconLastUpdate.equals("19000101000000");
        if (checkBeaconDB)
            clearBeaconData(context);
        else if (!beaconUpdate.equals("NULL") && Long.parseLong(beaconUpdate) > Long.parseLong(beaconLastUpdate)) {
            // reload the beacon list from the server
            RequestSender.ResultListener resultListener = new RequestSender.ResultListener() {
                @Override
                public void onResult(Database data, String requestId, String requestUuid) {
                    // The fetched data replaces the device's beacon rules as a whole.
                    BeaconEventManager beacon = new BeaconEventManager(context.getApplicationContext());
                    beacon.resetAndAddEvent(data);
                }
            };

            SoapClient.ErrorListener errorListener = new SoapClient.ErrorListener() {
                @Override
                public void onError(boolean error) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getResources().getString(R.string.unsuccessful), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };

            RequestSender sender = new RequestSender(context, resultListener, 0, errorListener);
            sender.sendBeaconList(String.valueOf(SessionInfo.companySeq));

            // The new time is saved as soon as the request is sent, not when the list arrives, so
            // the next call compares against it.
            prefs.putString("_YLWBEACON_LastUpdateTime", beaconUpdate);
        }
    }

    /**
     * Removes the fixed beacon keys and every key listed in _YLWBEACON_TimeKeyList. Entries are
     * separated by "~,", for example "k1~,k2" removes k1 and k2, and empty entries are skipped.
     */
    public static void clearBeaconData(Context context) {
        // Beacon state is reset before the preference keys are removed.
        new BeaconEventManager(context).resetBeaconState();

        PreferenceStore prefs = new PreferenceStore(context);

        prefs.remove("_YLWBEACON_LastEvent");
        prefs.remove("_YLWBEACON_UpdateTime");
        prefs.remove("_YLWBEACON_LastUpdateTime");

        String[] splitStrings = prefs.getString("_YLWBEACON_TimeKeyList", "").split("~,");
        for (String key : splitStrings) {
            if (!key.equals("") && !key.isEmpty())
                prefs.remove(key);
        }
    }

    @Override
    public void onLoginComplete(boolean isSucceeded, Database data, boolean isNoSync, boolean isBlockUpdate, boolean isBlockService, long lockTimeoutMillis, int index) {
        DataSetHelper.logDataSet(data);
        // The user is asked to turn Bluetooth on only when a beacon update time exists and the
        // user has not refused before. A refusal comes back as request code 27 and is stored in
        // "BluetoothOnRject".
        String beaconUpdateTime = prefs.getString("_YLWBEACON_UpdateTime", "NULL");
        boolean checkListener = !beaconUpdateTime.equals("NULL") && !prefs.getBoolean("BluetoothOnRject", false);
        if (checkListener) {
            BluetoothManager bluetoothMgr = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothMgr.getAdapter();

            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                Intent turnOnIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(turnOnIntent, 27);
            }
        }
        // The Bluetooth check runs even while finishing. Everything below is skipped once the
        // activity is closing.
        if (isFinishing())
            return;
        if (isSucceeded) {
            // UserSeq comes from the first row of table 1, or 0 when it cannot be parsed.
            // companySeq comes from the stored "login_companyseq".
            int userSeq = DataSetHelper.parseIntOr(data.tables.get(1).rows.getRow(0).getValue("UserSeq"), 0);
            SessionInfo.userSeq = userSeq;
            SessionInfo.companySeq = Integer.parseInt(prefs.getString("login_companyseq", "0"));
            // With isBlockService set, a blocked update shows the message, opens the store page
            // for this package and stops here. Otherwise it only shows a toast and continues.
            if (isBlockUpdate) {
                if (isBlockService) {
                    SimpleMessageBox alertBox = new SimpleMessageBox(this);
                    alertBox.show(getResources().getString(R.string.getlatestVersion), "", "MsgBoxTypeOK");
                    Intent marketLinkIntent = new Intent(Intent.ACTION_VIEW);
                    marketLinkIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(marketLinkIntent);
                    return;
                } else
                    Toast.makeText(this, "old version", Toast.LENGTH_SHORT).show();
            }
            // keepPolicy has to run first, because the flags read below come from the preferences
            // it writes.
            keepPolicy(prefs, data, lockTimeoutMillis, index);
            Table table = data.tables.getTable("_TCACompany1");
            String tempLoginType = table.rows.getRow(0).getValue("UserLoginType");

            // UserLoginType "4" in _TCACompany1 clears IsLoggedIn and sends the user to Login
            // instead of building the lock pages.
            if (tempLoginType.equals("4")) {

                if (prefs == null)
                    prefs = new PreferenceStore(this);
                prefs.putString("IsLoggedIn", "0");

                Intent loginIntent = new Intent(this, Login.class);
                loginIntent.putExtra("ignorePattern", true);
                loginIntent.putExtra("pgmSeq", programSeq);
                loginIntent.putExtra("paperKey", paperKey);
                startActivity(loginIntent);
                finish();
            } else {
                String tableName = "_TCAMobileSecurityPolicy";
                if (data.tables.hasTable(tableName)) {
                    Table securityPolicyTable = data.tables.getTable(tableName);
                    // The policy row at index supplies LastLoginType, which replaces the "0"
                    // recorded for the lock check.
                    String lastLoginType = securityPolicyTable.rows.getRow(index).getValue("LastLoginType");
                    this.lastLoginType = lastLoginType;
                    boolean isAutoLogin = prefs.getString("isAutoLogin", "0").equals("1");
                    // Auto login (last type "2" with IsUseAutoLogin "1") signs in with an empty
                    // password. The loading layout stays up, because it is hidden below only when
                    // no auto login is sent.
                    if (lastLoginType.equals("2") && isAutoLogin) {
                        loginWithType("2", "");
                        ((RelativeLayout) findViewById(R.id.lockscreen_loadinglayout)).setVisibility(View.VISIBLE);
                    }
                    patternUsed = prefs.getString("IsUsePattern", "0").equals("1");
                    patternEnabled = prefs.getString("IsPatternEnabled", "0").equals("1");
                    bioUsed = prefs.getString("IsUseBio", "0").equals("1");
                    bioAvailable = prefs.getString("IsBioEnabled", "0").equals("1");
                    Log.i("skTest", "serverDllVersion" + serverDllVersion);
                    serverDllVersion = Integer.parseInt(prefs.getString("ServerDllVersion", "0"));
                    // Bio mode needs version 2 or more, device support and a registered
                    // fingerprint. Pattern mode comes next and then Password. For example, version
                    // 2 with bioSupported true, IsBioEnabled "0" and IsPatternEnabled "1" gives
                    // Pattern. At version 1 Bio is never picked.
                    if (serverDllVersion > 1) {
                        if (bioSupported && bioAvailable)
                            lockMode = lockModes[2];
                        else if (patternEnabled)
                            lockMode = lockModes[1];
                        else
                            lockMode = lockModes[0];
                    } else {
                        if (patternEnabled)
                            lockMode = lockModes[1];
                        else
                            lockMode = lockModes[0];
                    }
                } else {
                    // Without a policy table the flags keep their false defaults, serverDllVersion
                    // stays 0 and Password mode is used.
                    lockMode = lockModes[0];
                }
                Log.i("skTest", "mainViewPagerMode" + lockMode);
                // Without a policy table lastLoginType is still "0" from onCreate, so the loading
                // layout is hidden.
                if (!lastLoginType.equals("2") || !prefs.getString("isAutoLogin", "0").equals("1"))
                    ((RelativeLayout) findViewById(R.id.lockscreen_loadinglayout)).setVisibility(View.GONE);
                setupViewPager();

                viewPager.setPagingEnabled(true);
                // The pager opens on the mode's own page, and that page's controls are applied
                // directly.
                viewPager.setCurrentItem(1);
                updateForPage(1);

                // In Bio mode listening starts at once, in the same three-step order the
                // idle-scroll handler uses.
                if (lockMode.equals(lockModes[2])) {
                    bioAuth.initKeyStore();
                    bioAuth.ensureKeyExists();
                    bioAuth.authenticate();
                }
                loadingView.setVisibility(View.GONE);
            }
        } else {
            // A reply that isValidDataSet accepts only gets a short "Service ERR" toast. Any other
            // reply shows its error message in a box. The pager, if it was built, is hidden.
            if (DataSetHelper.isValidDataSet(data))
                Toast.makeText(this, "Service ERR", Toast.LENGTH_SHORT).show();
            else if (!isFinishing()) {
                SimpleMessageBox alertBox = new SimpleMessageBox(this);
                alertBox.show(DataSetHelper.getErrorMessage(data), "", "MsgBoxTypeOK");
            }
            if (viewPager != null)
                viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps what a sign-in's reply sets for the session, here and in Login: the time in the
     * background before the app asks to sign in again, the settings block and the security
     * policy's flags, which the settings screen reads.
     */
    static void keepPolicy(PreferenceStore prefs, Database data, long lockTimeoutMillis, int index) {
        // A lockTimeoutMillis of 0 leaves the existing ActivityTracker value as it is.
        if (lockTimeoutMillis != 0)
            ActivityTracker.lockTimeoutMillis = lockTimeoutMillis;
        // The settings block is read from the stored "IsUserPgmSettingBlock" preference, not from
        // data.
        AppFlags.settingBlocked = prefs.getString("IsUserPgmSettingBlock", "").equals("1");
        String tableName = "_TCAMobileSecurityPolicy";
        // Without the policy table only the timeout and the settings block are kept.
        if (!data.tables.hasTable(tableName))
            return;
        Table securityPolicyTable = data.tables.getTable(tableName);
        // IsUseAutoLogin and IsUsePwdChange come from row index. The pattern and fingerprint flags
        // below always come from row 0.
        boolean isAutoLogin = securityPolicyTable.rows.getRow(index).getValue("IsUseAutoLogin").equals("1");
        prefs.putString("isAutoLogin", isAutoLogin ? "1" : "0");
        prefs.putString("IsUsePwdChange", securityPolicyTable.rows.getRow(index).getValue("IsUsePwdChange"));
        int patternIndex = 0;
        String prevLoginType = securityPolicyTable.rows.getRow(patternIndex).getValue("Pattern");
        boolean patternUsed = securityPolicyTable.rows.getRow(patternIndex).getValue("IsUsePattern").equals("1");
        // IsUsePattern "1" with Pattern "Y" stores "1" and "1". IsUsePattern "1" with another
        // Pattern value stores "1" and "0". Anything else stores "0" for both.
        if (patternUsed) {
            prefs.putString("IsUsePattern", "1");
            if (prevLoginType.equals("Y")) {
                prefs.putString("IsPatternEnabled", "1");
            } else {
                prefs.putString("IsPatternEnabled", "0");
            }
        } else {
            prefs.putString("IsUsePattern", "0");
            prefs.putString("IsPatternEnabled", "0");
        }
        boolean bioUsed = false;
        // Either bio column may be absent, and a missing column counts as false.
        if (securityPolicyTable.columns.containsKey("IsUseBio")) {
            bioUsed = securityPolicyTable.rows.getRow(patternIndex).getValue("IsUseBio").equals("1");
        }
        boolean bioAvailable = false;
        if (securityPolicyTable.columns.containsKey("Bio")) {
            bioAvailable = securityPolicyTable.rows.getRow(patternIndex).getValue("Bio").equals("Y");
        }
        // This mirrors the pattern flags. For example, IsUseBio "1" with Bio "N" stores IsUseBio
        // "1" and IsBioEnabled "0".
        if (bioUsed) {
            prefs.putString("IsUseBio", "1");
            if (bioAvailable) {
                prefs.putString("IsBioEnabled", "1");
            } else {
                prefs.putString("IsBioEnabled", "0");
            }
        } else {
            prefs.putString("IsBioEnabled", "0");
            prefs.putString("IsUseBio", "0");
        }
    }

    @Override
    public void onKeyInvalidated() {
        // An invalidated fingerprint key shows the dialog.
        createDialog(false);
        dialog.show();
    }

    private Runnable resetPageTask = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(0);
        }
    };

    @Override
    public void onLoginResult(String taskKind, Database data, String userId, String paperKey, String message) {
        // No pages were built: the lock check found no user for this device, who signs in again.
        if (lockMode == null) {
            prefs.putString("IsLoggedIn", "0");
            handOffToLogin();
            return;
        }
        // The mode's icon replaces the loading GIF before any result is handled.
        showLockIcon();

        if (isFinishing())
            return;
        if (taskKind.equals("success")) {
            // Success clears the pending auto login and marks the app as unlocked and signed in.
            AppFlags.autoLoginPending = false;
            AppFlags.loginFinished = true;
            AppFlags.isUnlocked = true;

            // A full sign-in warns about password expiry, refreshes beacons, stores UserFBId,
            // updates the server DLL and opens MainActivity. A relock only finishes.
            if (!relock) {
                Table table = data.tables.getTable("_SCAGetLogin1");
                // remainDay is PwdValidDay minus the days since UserPwdChgDate, and the warning
                // appears when it is no more than PwdInfoDay. For example, 90 minus 85 gives 5,
                // and with PwdInfoDay 7 the toast shows 5 in place of "@@". PwdValidDay "0" skips
                // the check.
                if (serverDllVersion > 0) {
                    if (!table.rows.getRow(0).getValue("PwdValidDay").equals("0")) {
                        int validDay = Integer.parseInt(table.rows.getRow(0).getValue("PwdValidDay"));
                        String ChangeDate = table.rows.getRow(0).getValue("UserPwdChgDate");
                        int InformDay = Integer.parseInt(table.rows.getRow(0).getValue("PwdInfoDay"));
                        int remainDay = validDay - DataSetHelper.daysSince(ChangeDate);

                        if (remainDay <= InformDay)
                            Toast.makeText(this, getResources().getString(R.string.password_expired_warning).replace("@@", String.valueOf(remainDay)), Toast.LENGTH_LONG).show();
                    }
                }
                refreshBeacons(this);

                prefs.putString("UserFBId", userId);

                new ServerDllUpdater(this).update();

                goToMain(false, false, userId);
            } else {
                AppFlags.loginFinished = true;
                finish();
            }

        } else if (taskKind.equals("expired")) {
            // An expired password asks a yes/no question. When show returns 1,
            // PasswordChangeActivity opens with request code 3.
            pagerAdapter.setAuthenticating(false);

            SimpleMessageBox alertBox = new SimpleMessageBox(this);
            int check = alertBox.show(getResources().getString(R.string.password_expired_message_title), getResources().getString(R.string.password_expired_message), "MsgBoxTypeYesNo");
            if (check == 1) {
                Intent passwordIntent = new Intent(this, PasswordChangeActivity.class);
                startActivityForResult(passwordIntent, 3);
            }

        } else if (taskKind.equals("changePassWord")) {
            SimpleMessageBox alertBox = new SimpleMessageBox(this);
            int check = alertBox.show(getResources().getString(R.string.password_temp_message_title), getResources().getString(R.string.password_temp_message), "MsgBoxTypeYesNo");
            if (check == 1) {
                Intent passwordIntent = new Intent(this, PasswordChangeActivity.class);
                startActivityForResult(passwordIntent, 3);
            }

        } else {
            if (taskKind.equals("failure")) {
                // Without the validation table, the toast is shown and the controls are released
                // here, and the method returns early.
                if (data == null || !data.tables.hasTable("_SCAMobileAppLoginValidation")) {
                    Toast.makeText(this, R.string.login_failure, Toast.LENGTH_SHORT).show();
                    ((RelativeLayout) findViewById(R.id.lockscreen_loadinglayout)).setVisibility(View.GONE);
                    pagerAdapter.setAuthenticating(false);
                    setMoveButtonsClickable(true);
                    viewPager.setPagingEnabled(true);
                    return;
                }
                String resultMessage = "";
                if (data.tables.getTable("_SCAMobileAppLoginValidation").columns.containsKey("ResultMessage"))
                    resultMessage = data.tables.getTable("_SCAMobileAppLoginValidation").rows.getRow(0).getValue("ResultMessage");
                // ResultMessage "2" after a fingerprint sign-in shows the dialog. A failed pattern
                // sign-in asks for the pattern again.
                if (lastLoginType.equals("5") && resultMessage.equals("2")) {
                    createDialog(false);
                    dialog.show();
                }
                if (lastLoginType.equals("3"))
                    pagerAdapter.showPatternRetry();
            }
            // Any other kind of result, failure included, shows the error message of a reply that
            // isValidDataSet rejects.
            if (!DataSetHelper.isValidDataSet(data)) {
                SimpleMessageBox alertBox = new SimpleMessageBox(this);
                alertBox.show(DataSetHelper.getErrorMessage(data), "", "MsgBoxTypeOK");
            }
        }
        ((RelativeLayout) findViewById(R.id.lockscreen_loadinglayout)).setVisibility(View.GONE);
        // Every branch not returned early ends here: the loading layout hides, and input, moves
        // and paging are enabled again.
        pagerAdapter.setAuthenticating(false);
        setMoveButtonsClickable(true);
        viewPager.setPagingEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For codes 1 and 2, RESULT_OK restarts this screen as a new instance. A cancelled code 1
        // shows the "message" extra as a pattern error, or an empty string when no intent came
        // back.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, LockScreenActivity.class);
                startActivity(intent);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                String errorMessage = data != null ? data.getStringExtra("message") : "";

                pagerAdapter.showPatternError(errorMessage);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, LockScreenActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (requestCode == 3) {
            // Code 3 returns from PasswordChangeActivity. The method behind lastLoginType is
            // re-armed: the password is cleared, the pattern is reset or the fingerprint listens
            // again.
            if (lastLoginType.equals("1"))
                pagerAdapter.clearPassword();
            else if (lastLoginType.equals("3"))
                pagerAdapter.resetPattern();
            else if (lastLoginType.equals("5")) {
                bioAuth.initKeyStore();
                bioAuth.ensureKeyExists();
                bioAuth.authenticate();
            }
        } else if (requestCode == 27) {
            // A refused Bluetooth request is remembered, so onLoginComplete does not ask again.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getResources().getString(R.string.bluetooth_permission_deny), Toast.LENGTH_SHORT).show();

                if (prefs == null)
                    prefs = new PreferenceStore(this);
                prefs.putBoolean("BluetoothOnRject", true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back also drops any pending auto login.
        AppFlags.autoLoginPending = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.leftmovebtn_layout) {
            // The move buttons step one page and stop at page 0 and at page lockModes.length - 1,
            // which is 2.
            if (viewPager.getCurrentItem() == 0) {
                return;
            }
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else if (id == R.id.rightmovebtn_layout) {
            if (viewPager.getCurrentItem() == lockModes.length - 1) {
                return;
            }
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

        } else if (id == R.id.lockscreen_logoutbtn_layout) {
            // If logout fails, the sign-in flags are still cleared and Login opens as a new,
            // cleared task on the main thread. The server DLL is not deleted in this case.
            SoapClient.ErrorListener errorListener = new SoapClient.ErrorListener() {
                @Override
                public void onError(boolean error) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            prefs.putString("IsLoggedIn", "0");
                            prefs.putString("isAutoLogin", "0");
                            Intent loginIntent = new Intent(LockScreenActivity.this, Login.class);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(loginIntent);
                            finish();

                            Bundle params = new Bundle();
                            params.putString("Server", String.valueOf(SessionInfo.dsnBis));
                        }
                    });
                }
            };

            RequestSender.ResultListener resultListener = new RequestSender.ResultListener() {
                @Override
                public void onResult(Database data, String requestId, String requestUuid) {
                    PreferenceStore pref = new PreferenceStore(LockScreenActivity.this);
                    // The version is read again from preferences, and the server DLL files are
                    // deleted only above version 1.
                    int version = Integer.parseInt(pref.getString("ServerDllVersion", "0"));
                    if (version > 1) {
                        new ServerDllUpdater(LockScreenActivity.this).delete();
                    }
                    pref.putString("IsLoggedIn", "0");
                    pref.putString("isAutoLogin", "0");

                    Bundle params = new Bundle();
                    params.putString("Server", String.valueOf(SessionInfo.dsnBis));

                    Intent loginIntent = new Intent(LockScreenActivity.this, Login.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                    finish();
                }
            };

            RequestSender sender = new RequestSender(this, resultListener, 0, errorListener);
            sender.sendAutoLogOut();
        }
    }

    /**
     * A signed-in user meets the lock screen's own sign-in: its views are bound and the server's
     * lock check (login type "0") brings the policy that builds the pages. Anyone else is handed
     * off to Login, with the pattern screen skipped and the program keys carried over.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gets the analytics instance for this activity's context.
        FirebaseAnalytics.getInstance(LockScreenActivity.this);
        setContentView(R.layout.activity_lockscreen);
        prefs = new PreferenceStore(this);
        // The stored login id, or an empty string, is sent with every login request.
        loginId = prefs.getString("login_id", "");
        Intent startIntent = getIntent();
        programSeq = startIntent.getStringExtra("pgmSeq");
        paperKey = startIntent.getStringExtra("paperKey");
        // Marks the sign-in as unfinished until onLoginResult succeeds.
        AppFlags.loginFinished = false;

        relock = getIntent().getBooleanExtra("relock", false);

        // On a fresh start, not a relock, the "UsingLog" preferences are cleared unless
        // "UsingCrash" is true.
        if (!relock) {
            SharedPreferences usingMonitoringLog = getSharedPreferences("UsingLog", Context.MODE_PRIVATE);
            if (!usingMonitoringLog.getBoolean("UsingCrash", false))
                usingMonitoringLog.edit().clear().commit();
        }
        loadGif((ImageView) findViewById(R.id.lockscreen_loading), loadingIconGif);

        boolean isEssUsed = prefs.getString("ExecuteEssUserStatus", "1").equals("1");
        boolean isLoggedIn = prefs.getString("IsLoggedIn", "0").equals("1");
        if (isLoggedIn) {
            lockIcon = (ImageView) findViewById(R.id.lockscreen_lockicon);
            titleText = (TextView) findViewById(R.id.lockscreen_title_tv);
            leftMoveLayout = (LinearLayout) findViewById(R.id.leftmovebtn_layout);
            rightMoveLayout = (LinearLayout) findViewById(R.id.rightmovebtn_layout);
            leftArrow = (ImageView) findViewById(R.id.lockscreen_leftarrow);
            rightArrow = (ImageView) findViewById(R.id.lockscreen_rightarrow);
            patternLabel = (TextView) findViewById(R.id.lockscreen_leftlabel_tv);
            rightLabel = (TextView) findViewById(R.id.lockscreen_rightlabel_tv);
            loadingView = (LoadingViewGif) findViewById(R.id.lockscreen_loadingview);
            // The fingerprint handler uses the key alias "YLW_KEY". bioSupported has to be known
            // before the lock check reply builds the pages.
            bioAuth = new FingerprintHandler(this, "YLW_KEY");
            bioSupported = bioAuth.isFingerprintAvailable();
            // The lock check is login type "0" with an empty password. The return keeps
            // handOffToLogin from running.
            loginWithType("0", "");
            return;
        }
        handOffToLogin();
    }

    /** Hands off to Login, with the pattern screen skipped and the program keys carried over. */
    private void handOffToLogin() {
        Intent loginIntent = new Intent(this, Login.class);
        loginIntent.putExtra("ignorePattern", true);
        loginIntent.putExtra("pgmSeq", programSeq);
        loginIntent.putExtra("paperKey", paperKey);
        this.startActivity(loginIntent);
        this.finish();
    }

    @Override
    public void onResult(Database data, String requestId, String requestUuid) {
        // Only the "JumpData" column of the first row of the first table is used.
        Table dataTable = data.tables.get(0);
        String jumpData = dataTable.rows.get(0).getValue("JumpData");

        PreferenceStore prefs = new PreferenceStore(this);
        // The file name comes from AppUtils.buildUserKey with sharedProgramSeq. MODE_PRIVATE
        // replaces any earlier content of that file.
        String SHARED_FILENAME = AppUtils.buildUserKey(prefs, sharedProgramSeq);
        FileOutputStream outStream;
        try {
            outStream = openFileOutput(SHARED_FILENAME, Context.MODE_PRIVATE);
            // The string is written with the platform default charset, which is UTF-8 on Android.
            outStream.write(jumpData.getBytes());
            outStream.close();
        } catch (FileNotFoundException e) {
            // Write errors are only logged, and nothing reports them to the caller.
            Log.e("Login:shareSave", e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Login:shareSave", e.getMessage());
        }
    }
}
