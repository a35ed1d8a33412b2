package kr.co.lanleto.companity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.co.lanleto.companity.NoticeCreateFragment;
import kr.co.lanleto.companity.PaperDetailFragment;
import kr.co.lanleto.companity.photoview.PhotoView;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** An image attachment opens full screen, a video plays and goes full screen, and a closed screen frees its player. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentAdapterTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /** The view of the type in the dialog shown last, or null. */
    private static <T extends View> T fullScreen(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.content);
        while (content instanceof ViewGroup && !type.isInstance(content) && ((ViewGroup) content).getChildCount() > 0)
            content = ((ViewGroup) content).getChildAt(0);
        return type.isInstance(content) ? type.cast(content) : null;
    }

    @Test
    public void theSeededVideoPlaysAndGoesFullScreenAndAnImageOpensFullScreen() throws Exception {
        FragmentActivity main = (FragmentActivity) StartApp.signIn("kim", "kim1234");
        RecyclerView feed = main.findViewById(R.id.feedRecycler);

        View video = Screens.row(feed, "The new build server is online.");
        RecyclerView videos = video.findViewById(R.id.attachmentContent);
        StartApp.await(() -> videos.getChildCount() > 0);
        videos.getChildAt(0).performClick();
        // played with the file service's copy, up to ready (Robolectric has no video decoder: it plays on without one)
        Player player = ((PlayerView) videos.getChildAt(0).findViewById(R.id.videoAttachment)).getPlayer();
        String url = player.getCurrentMediaItem().localConfiguration.uri.toString();
        assertEquals(server.baseUrl() + "file/", url.substring(0, url.indexOf("file/") + 5));
        assertTrue(url.endsWith("build_server.mp4"));
        StartApp.await(() -> player.getPlayerError() != null || player.getPlaybackState() == Player.STATE_READY
                || player.getPlaybackState() == Player.STATE_ENDED);
        assertNull(player.getPlayerError());
        videos.getChildAt(0).findViewById(R.id.exo_fullscreen).performClick();
        assertNotNull(fullScreen(PlayerView.class));

        View image = Screens.row(feed, "The office is closed");
        RecyclerView images = image.findViewById(R.id.attachmentContent);
        StartApp.await(() -> images.getChildCount() > 0);
        images.getChildAt(0).findViewById(R.id.attachmentContent).performClick();
        StartApp.await(() -> fullScreen(PhotoView.class) != null && fullScreen(PhotoView.class).getDrawable() != null);
        assertNotNull(fullScreen(PhotoView.class).getDrawable());
    }

    private static long players() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals("ExoPlayer:Playback")).count();
    }

    /** Goes back from the screen on top of the feed; then only the feed's player is left. */
    private static void backToTheFeed(FragmentActivity main, long feedOnly) throws InterruptedException {
        main.onBackPressed();
        StartApp.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.addcreate) == null && players() == feedOnly);
        assertEquals(feedOnly, players());
    }

    /** Opens and closes the paper with the video, a hashtag search and a notice editor: each lets its video player go. */
    @Test
    public void screensThatPlayVideosFreeTheirPlayerWhenClosed() throws Exception {
        FragmentActivity main = (FragmentActivity) StartApp.signIn("kim", "kim1234");
        long feedOnly = players();
        Screens.openPaper(main, "The new build server is online.", PaperDetailFragment.class);
        backToTheFeed(main, feedOnly);
        Screens.search(main, "#dev");
        backToTheFeed(main, feedOnly);
        main.findViewById(R.id.noticeFab).performClick();
        Screens.onTop(main, NoticeCreateFragment.class);
        backToTheFeed(main, feedOnly);
    }
}
