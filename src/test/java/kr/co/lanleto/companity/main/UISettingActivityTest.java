/*
 * Tests the lock and session settings reached from the feed after kim's first sign-in on the
 * device. settings() signs in, waits for the server version to be stored, and follows the settings
 * intent. policy reads one column of the MobileSecurityPolicy row with UserSeq 2 straight from the
 * server's store, so the tests can check what the client sent. The pattern and fingerprint tests
 * register a lock, finish settings and start the app again through the lock screen. The last two
 * tests pause settings for six minutes of main-looper time, once with automatic sign-in allowed
 * and once refused.
 */
package kr.co.lanleto.companity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static kr.co.lanleto.companity.main.LockScreens.draw;
import static kr.co.lanleto.companity.main.LockScreens.enterPassword;
import static kr.co.lanleto.companity.main.LockScreens.next;
import static kr.co.lanleto.companity.main.LockScreens.patternView;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import flags.AppFlags;

import app.util.PreferenceStore;

import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** Settings reached from the feed after the first sign-in: the lock toggles, log out, signing in again. */
@RunWith(RobolectricTestRunner.class)
public class UISettingActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /** kim signs in for the first time on the device and opens settings from the feed. */
    private UISettingActivity settings() throws Exception {
        LockScreens.bluetoothOn();
        Activity main = StartApp.signIn("kim", "kim1234");
        // Time for the server's version to arrive, which the settings' lock rows wait for.
        StartApp.await(() -> !new PreferenceStore(main).getString("ServerDllVersion", "").isEmpty());
        main.findViewById(R.id.menu_settings).performClick();
        // next(main) is the intent the settings click started; following it builds the
        // UISettingActivity that the tests drive.
        return (UISettingActivity) StartApp.follow(next(main));
    }

    /**
     * Returns the named column of the first row with UserSeq 2 as a string, for example "Y" in
     * Pattern once a pattern is registered.
     */
    private String policy(String column) throws Exception {
        try (Connection db = server.store().connect();
             ResultSet row = db.createStatement().executeQuery("SELECT " + column + " FROM MobileSecurityPolicy WHERE UserSeq = 2")) {
            row.next();
            return row.getString(1);
        }
    }

    @Test
    public void aPatternRegisteredInSettingsUnlocksTheNextStart() throws Exception {
        UISettingActivity settings = settings();
        settings.findViewById(R.id.ui_setting_lock_pattern_togglebutton).performClick();
        Intent register = next(settings);
        LockScreenActivity registration = LockScreens.built(StartApp.follow(register));
        // After the left-move click, the await holds off drawing until a pattern view is found
        // inside the view pager.
        registration.findViewById(R.id.leftmovebtn_layout).performClick();
        StartApp.await(() -> patternView(registration.findViewById(R.id.lockscreen_viewpager)) != null);
        // The same pattern through points 1, 2, 3 and 6 is drawn twice before the use button is
        // pressed.
        draw(registration, 1, 2, 3, 6);
        draw(registration, 1, 2, 3, 6);
        registration.findViewById(R.id.lockscreen_pattern_usetv).performClick();
        StartApp.await(registration::isFinishing);
        // The registration screen's result is handed back to settings, which must then mark the
        // pattern toggle selected.
        shadowOf(settings).receiveResult(register, shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());
        assertTrue(settings.findViewById(R.id.ui_setting_lock_pattern_togglebutton).isSelected());
        assertEquals("Y", policy("Pattern"));

        // Once settings is finished, LockScreens.start launches the app again, and drawing the
        // registered pattern on its lock screen must lead to MainActivity.
        settings.finish();
        LockScreenActivity lock = LockScreens.start();
        draw(lock, 1, 2, 3, 6);
        assertEquals(MainActivity.class.getName(), next(lock).getComponent().getClassName());
    }

    @Test
    public void aFingerprintRegisteredInSettingsUnlocksTheNextStart() throws Exception {
        // The shadow sensor reports hardware and one enrolled fingerprint before settings opens,
        // which is what lets both the pattern row and the biometric row be shown.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        UISettingActivity settings = settings();
        assertTrue(settings.findViewById(R.id.uisetting_patternlock).isShown());
        assertTrue(settings.findViewById(R.id.uisetting_biolock).isShown());
        settings.findViewById(R.id.ui_setting_lock_bio_togglebutton).performClick();
        // The toggle is checked in two places: IsBioEnabled becomes "1" in the preference store,
        // and Bio becomes "Y" on the server.
        StartApp.await(() -> new PreferenceStore(settings).getString("IsBioEnabled", "0").equals("1"));
        assertEquals("Y", policy("Bio"));

        settings.finish();
        LockScreenActivity lock = LockScreens.start();
        // On this lock screen, a successful authentication on the shadow sensor unlocks in place
        // of a drawn pattern.
        sensor.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), next(lock).getComponent().getClassName());
    }

    @Test
    public void loggingOutOpensTheSignInWhichStillReachesTheServer() throws Exception {
        UISettingActivity settings = settings();
        settings.findViewById(R.id.uisetting_logout).performClick();
        // Logout starts Login, which must still sign in against the server and open MainActivity.
        Activity login = StartApp.follow(next(settings));
        assertTrue(login instanceof Login);
        ((EditText) login.findViewById(R.id.login_pw_edit)).setText("kim1234");
        ((EditText) login.findViewById(R.id.login_id_edit)).setText("kim");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void afterTimeAwayTheSettingsSignInAgainByThemselves() throws Exception {
        UISettingActivity settings = settings();
        // Pausing, letting six minutes pass on the main looper and resuming marks an automatic
        // sign-in as pending; once that clears, LastLoginType on the server is "2" and no screen
        // has been started.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings);
        assertTrue(AppFlags.autoLoginPending);
        StartApp.await(() -> !AppFlags.autoLoginPending);
        assertEquals("2", policy("LastLoginType"));
        assertNull(shadowOf(settings).peekNextStartedActivity());
    }

    @Test
    public void aRefusedAutomaticSignInLocksOnceAndAnUnlockLetsSettingsStay() throws Exception {
        UISettingActivity settings = settings();
        // With IsUseAutoLogin turned off on the server, the same six-minute pause ends on a lock
        // screen instead. After kim's password unlocks it, another pause and resume starts
        // nothing, so the lock is shown only once.
        try (Connection db = server.store().connect()) {
            db.createStatement().executeUpdate("UPDATE MobileSecurityPolicy SET IsUseAutoLogin = '0' WHERE UserSeq = 2");
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings);
        LockScreenActivity lock = LockScreens.built(StartApp.follow(next(settings)));
        enterPassword(lock, "kim1234");
        StartApp.await(lock::isFinishing);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings);
        assertNull(shadowOf(settings).peekNextStartedActivity());
    }
}
