/*
 * At startup, configures the AltBeacon BeaconManager with one parser layout and starts background
 * monitoring for each beacon that BeaconEventManager reports as active, with each region named by
 * its major number. RegionBootstrap delivers enter and exit events back here through
 * BootstrapNotifier. Each event asks BeaconEventManager for a message and, if there is one, posts
 * a notification with sound and vibration. Tapping it opens the main screen when unlocked, or the
 * lock screen otherwise. startMonitoring and stopMonitoring can change the monitored set later,
 * and the bootstrap is created by the first region added.
 */
package kr.co.lanleto.companity.main;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import application.BaseApplication;

import beacon.BeaconEventManager;

import flags.AppFlags;

import java.util.Collection;
import java.util.HashMap;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

import app.store.MessageDatabase;

public class YlwApplication extends BaseApplication implements BootstrapNotifier {
    private void showNotification(String messageText) {
        final PackageManager pm = YlwApplication.this.getPackageManager();
        try {
            Log.e("skTest","BeaconMessage" + AppFlags.isUnlocked);
            // The unlocked flag is read when the notification is built, not when it is tapped.
            Intent intent = new Intent(this, AppFlags.isUnlocked ? MainActivity.class : LockScreenActivity.class);
            // If the target activity is already in the task, the activities above it are finished
            // and it is brought forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent contentIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
                // tap always uses the latest target; FLAG_IMMUTABLE exists from API 23.
                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            else {
                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26 a notification shows only on a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(new NotificationChannel("beacon", getString(R.string.beacon_channel), NotificationManager.IMPORTANCE_DEFAULT));
            // Uses the "beacon" channel created just above; creating a channel with an existing id
            // again does not make a new one.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "beacon")
                    .setSmallIcon(R.drawable.app_icon)
                    .setAutoCancel(true)
                    .setContentText(messageText + " ")
                    .setContentIntent(contentIntent);
            builder.setStyle(new NotificationCompat.BigTextStyle());

            // A fixed id, so each beacon notification replaces the previous one.
            notificationManager.notify(999, builder.build());
            notificationId = notificationId - 1;
            notificationId = notificationId % 1000 + 9000;

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(this, notification);
            // Sound and vibration are played here as well; a failure at this point is logged after
            // the notification is already posted.
            r.play();

            Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops every monitored region and removes it from the bootstrap; a RemoteException on one
     * region is logged and the loop goes on.
     */
    public void stopMonitoring() {
        if (beaconManager != null) {
            Collection<Region> regions = beaconManager.getMonitoredRegions();
            for (Region region : regions) {
                if (region != null) {
                    try {
                        beaconManager.stopMonitoringBeaconsInRegion(region);
                        if (regionBootstrap != null) regionBootstrap.removeRegion(region);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void startMonitoring(String uuid, int major) {
        if (beaconManager != null) {
            Collection<Region> regions = beaconManager.getMonitoredRegions();
            for (Region r : regions) {
                // Regions are deduplicated by major alone: major 12 gives the id "12", and a
                // second call with 12 returns even with a different uuid.
                if (r.getUniqueId().equals(major + "")) {
                    return;
                }
            }
        }

        Region region;
        try {
            // Only the UUID identifier is set, so the region matches any major and minor; a
            // malformed uuid makes Identifier.parse throw, and the error is logged.
            region = new Region(String.valueOf(major), Identifier.parse(uuid), null, null);
            // The first region creates the bootstrap, which starts monitoring; later regions are
            // added to it.
            if (regionBootstrap == null) regionBootstrap = new RegionBootstrap(this, region);
            else regionBootstrap.addRegion(region);
        }
        catch (Exception e) {
            Log.e("beacon_check_uuid", e.getMessage());
        }
    }

    private RegionBootstrap regionBootstrap;
    private BeaconManager beaconManager;
    private int notificationId = 9999;

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
    }

    @Override
    public void didEnterRegion(Region region) {
        Log.e("skTest","beacon-didEnter");
        BeaconEventManager beaconEventManager = new BeaconEventManager(this);
        // true asks for the enter message and false for the exit message; a null message means no
        // notification.
        String message = beaconEventManager.getNotificationMessage(region, true);
        if (message != null) showNotification(message);
    }

    @Override
    public void didExitRegion(Region region) {
        Log.e("skTest","beacon-didExit");
        BeaconEventManager beaconEventManager = new BeaconEventManager(this);
        String message = beaconEventManager.getNotificationMessage(region, false);
        if (message != null) showNotification(message);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Creating a BackgroundPowerSaver lets AltBeacon lower its scan rate while the app is in
        // the background.
        BackgroundPowerSaver backgroundPowerSaver = new BackgroundPowerSaver(this);

        MessageDatabase.openCount = 0;

        beaconManager = BeaconManager.getInstanceForApplication(this);
        // The parser is added before any region is monitored, so detections are decoded with this
        // layout.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        BeaconEventManager beaconEventManager = new BeaconEventManager(this);
        // Each key is used as a region's UUID and each value as its major number.
        HashMap<String, Integer> beacons = beaconEventManager.getActiveBeacons();
        if (beacons != null) {
            for (String beaconId : beacons.keySet()) {
                // beaconManager is already assigned here, so the duplicate check in
                // startMonitoring sees the regions already being monitored.
                startMonitoring(beaconId, beacons.get(beaconId));
            }
        }
    }
}
