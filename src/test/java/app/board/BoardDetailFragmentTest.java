/*
 * Signs in against the ServerRule server, opens the board and switches the board spinner to its
 * second entry, then opens one post. It checks that tapping one of the post's two attachments
 * stores the decrypted file in the app cache and starts a viewer on it through a content URI. row
 * finds a laid-out row by the exact text of its title or attachment-name field.
 */
package app.board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** A post from the board: its attachments listed, one downloaded, decrypted and opened. */
@RunWith(RobolectricTestRunner.class)
public class BoardDetailFragmentTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private MainActivity main;

    @Before
    public void openPost() throws Exception {
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
        main.findViewById(R.id.menu_board).performClick();
        // The first board's posts are awaited before the spinner changes. The post is then awaited
        // in the newly selected board before it is tapped.
        StartApp.await(() -> row(main.findViewById(R.id.list), "Office move") != null);
        ((android.widget.Spinner) main.findViewById(R.id.board_spinner)).setSelection(1);
        StartApp.await(() -> row(main.findViewById(R.id.list), "Security training") != null);
        row(main.findViewById(R.id.list), "Security training").performClick();
    }

    /**
     * This looks only at child views, the rows currently laid out, and not at every adapter item.
     * It returns null for a null list or when nothing matches, so await can poll it.
     */
    private static android.view.View row(RecyclerView list, String text) {
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            for (int id : new int[] {R.id.tv_title, R.id.attachment_name}) {
                TextView view = list.getChildAt(i).findViewById(id);
                if (view != null && view.getText().toString().equals(text))
                    return list.getChildAt(i);
            }
        return null;
    }

    @Test
    public void anAttachmentIsDownloadedDecryptedAndOpened() throws Exception {
        // The device has an app that views files.
        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
        // The fake app registers a DEFAULT-category VIEW filter for content URIs. Robolectric's
        // package manager can then resolve the intent the app starts to an activity.
        viewer.addCategory(Intent.CATEGORY_DEFAULT);
        viewer.addDataScheme("content");
        ComponentName app = new ComponentName("viewer.app", "viewer.app.ViewActivity");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, viewer);

        StartApp.await(() -> main.findViewById(R.id.attachment_list) != null
                && ((RecyclerView) main.findViewById(R.id.attachment_list)).getChildCount() == 2);
        RecyclerView attachments = main.findViewById(R.id.attachment_list);
        // The count label shows the number followed by a space.
        assertEquals("2 ", ((TextView) main.findViewById(R.id.tv_attachment_count)).getText().toString());
        row(attachments, "schedule.txt").performClick();
        StartApp.await(() -> shadowOf(main).peekNextStartedActivity() != null);

        // peekNextStartedActivity only looks at the intent; getNextStartedActivity takes it.
        Uri file = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("content://kr.co.lanleto.everwork.provider/cache/Temp/Board/4/schedule.txt", file.toString());
        // The file is read back from the cache path the URI names and compared as UTF-8 text. This
        // shows the cached copy holds the readable content.
        assertEquals("Security training: 3 February, room 2, 10:00.",
                new String(Files.readAllBytes(new File(main.getCacheDir(), "Temp/Board/4/schedule.txt").toPath()), StandardCharsets.UTF_8));
    }
}
