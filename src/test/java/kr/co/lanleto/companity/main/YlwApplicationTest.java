/*
 * Tests beacon handling and the Bluetooth prompt. The first test enables BLE and Bluetooth, signs
 * in, and waits until AltBeacon's manager monitors a region, the first of which must have id 7. It
 * then calls didEnterRegion on every registered monitor notifier and reads the notification posted
 * with id 999. The second test signs in and finishes, launches again, refuses the Bluetooth enable
 * request, and expects the refusal to be stored in preferences.
 */
package kr.co.lanleto.companity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static kr.co.lanleto.companity.main.LockScreens.next;

import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import app.util.PreferenceStore;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ServerRule;
import stubs.StartApp;

/** Beacons: the rules fetched after the first sign-in, their regions monitored, a region's notification. */
@RunWith(RobolectricTestRunner.class)
public class YlwApplicationTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void afterTheFirstSignInEnteringARuledRegionPostsItsNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LockScreens.bluetoothOn();
        StartApp.signIn("kim", "kim1234");
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        StartApp.await(() -> !beacons.getMonitoredRegions().isEmpty());
        Region region = beacons.getMonitoredRegions().iterator().next();
        assertEquals("7", region.getUniqueId());

        // The notifiers are called directly instead of waiting for a scan. The posted
        // notification's channel must exist, since Android 8 and later need a channel for a
        // notification.
        for (MonitorNotifier notifier : beacons.getMonitoringNotifiers())
            notifier.didEnterRegion(region);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(manager).getNotification(999);
        assertNotNull(manager.getNotificationChannel(posted.getChannelId()));
        assertEquals("Welcome to the office. ", shadowOf(posted).getContentText().toString());
    }

    @Test
    public void theLockScreenAsksToTurnBluetoothOnUntilRefused() throws Exception {
        // Finishing the main activity and launching again leads to the lock screen, whose first
        // started intent must be the Bluetooth enable request.
        StartApp.signIn("kim", "kim1234").finish();
        Activity lock = StartApp.launch();
        Intent ask = next(lock);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(lock).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(new PreferenceStore(lock).getBoolean("BluetoothOnRject", false));
    }
}
