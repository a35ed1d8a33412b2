/*
 * Receives Firebase Cloud Messaging messages. A message with a "paperKey" data entry is
 * rebroadcast locally, with the whole RemoteMessage under "RemoteMsg", and is shown as a system
 * notification only if it has a notification payload and the feed is not visible. Any other
 * message goes straight to PaperParser.showNotification. localBroadcastManager is set in onCreate,
 * which the service lifecycle runs before messages are delivered.
 */
package kr.co.lanleto.companity;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import config.PaperConstants;
import app.image.PaperParser;

public class YlwFirebaseMessagingService extends FirebaseMessagingService {

    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage.getData().containsKey("paperKey")) {
            Intent intent = new Intent("kr.co.lanleto.forms.companity");
            String notification = remoteMessage.getData().get("badge");
            intent.putExtra("RemoteMsg", remoteMessage);
            // Data-only messages update the unread counter
            if (remoteMessage.getNotification() == null) {
                intent.putExtra("UpdateCounter", true);
                // The shared static counter goes up once for each data-only message.
                PaperConstants.newPaperCount++;
            }
            if (notification != null && !notification.isEmpty())
                intent.putExtra("badge", Integer.parseInt(notification));
            localBroadcastManager.sendBroadcast(intent);

            // Data-only messages, and any message while the feed is visible, reach the app only
            // through the broadcast.
            if (PaperConstants.feedVisible || remoteMessage.getNotification() == null)
                return;
        }
        PaperParser.showNotification(this, remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("token", "refresh");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }
}
