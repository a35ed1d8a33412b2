/*
 * Feeds push messages straight into a YlwFirebaseMessagingService set up by Robolectric, and
 * checks what the app shows for each. A paper push while the main screen is in front raises the
 * feed's new-paper banner. A paper push in the background posts a notification whose tap opens
 * that paper's detail. A data message without a paper posts its text. latest reads the newest
 * notification the NotificationManager holds.
 */
package kr.co.lanleto.companity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** Push messages: the feed's banner, a paper's notification that opens the paper, a data-only message. */
@RunWith(RobolectricTestRunner.class)
public class YlwFirebaseMessagingServiceTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private YlwFirebaseMessagingService service;

    @Before
    public void startServer() throws Exception {
        // Runs after the server rule is in place, since JUnit rules wrap @Before methods; each
        // test gets a new service.
        service = Robolectric.setupService(YlwFirebaseMessagingService.class);
    }

    private static Notification latest() {
        List<Notification> all = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        // The last in the list is taken as the newest; this throws if nothing was posted.
        return all.get(all.size() - 1);
    }

    @Test
    public void aPaperPushShowsTheBannerAndItsNotificationOpensThePaper() throws Exception {
        Activity main = StartApp.signIn("kim", "kim1234");
        androidx.recyclerview.widget.RecyclerView feed = main.findViewById(R.id.feedRecycler);
        // Waits until the feed has loaded more than two items before the push arrives.
        StartApp.await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 2);
        // A data-only push with paperKey 13 and badge 1 while the main screen is in front; the
        // banner is expected to show the count 1.
        service.onMessageReceived(new RemoteMessage.Builder("kim").addData("paperKey", "13").addData("badge", "1").build());
        TextView banner = main.findViewById(R.id.newPaperText);
        StartApp.await(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getText().toString().contains("1"));

        // Pausing the main screen first means the second push arrives while it is not in front,
        // and the test expects a notification for it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Bundle push = new Bundle();
        push.putString("paperKey", "13");
        // The gcm.n.* keys give the RemoteMessage a notification part with this title and body,
        // alongside the paperKey data.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Monthly report");
        push.putString("gcm.n.body", "The monthly report is submitted.");
        service.onMessageReceived(new RemoteMessage(push));
        // Follows the notification's content intent to the activity it names. Paper 13 is expected
        // to open, with its description read back as the body followed by #report.
        MainActivity opened = (MainActivity) StartApp.follow(shadowOf(latest().contentIntent).getSavedIntent());
        StartApp.await(() -> opened.getSupportFragmentManager().findFragmentById(R.id.addcreate) instanceof PaperDetailFragment);
        assertEquals("13", ((PaperDetailFragment) opened.getSupportFragmentManager().findFragmentById(R.id.addcreate)).getArguments().getString("paperId"));
        assertEquals("The monthly report is submitted. #report",
                ((app.model.SearchResult) opened.getSupportFragmentManager().findFragmentById(R.id.addcreate).getArguments().getSerializable("paper_bundle")).getDescription());
    }

    @Test
    public void aDataMessageWithoutPaperPostsItsText() {
        // Only title and body, with no paperKey and no gcm.n keys, and no sign-in; the body is
        // expected as the notification's text.
        Bundle push = new Bundle();
        push.putString("title", "Notice");
        push.putString("body", "The office is closed tomorrow.");
        service.onMessageReceived(new RemoteMessage(push));
        assertEquals("The office is closed tomorrow.", shadowOf(latest()).getContentText().toString());
    }
}
