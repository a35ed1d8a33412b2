/*
 * Drives a notice editor through attaching a web page. The attach option starts the search
 * activity for a result, and the test runs that activity itself: it types words, scrolls the
 * results until a row from the second page appears, taps that row and confirms. The search
 * activity's result code and intent are then handed back to the main activity by hand. Finally the
 * attachment is checked in the editor's list, and the posted notice's attachment row is read from
 * the server's store. The editor view taken before leaving stays in use throughout, so the test
 * relies on the same editor being there after the round trip.
 */
package kr.co.lanleto.companity.create;

import static kr.co.lanleto.companity.create.Editors.confirm;
import static kr.co.lanleto.companity.create.Editors.frames;
import static kr.co.lanleto.companity.create.Editors.rows;
import static kr.co.lanleto.companity.create.Editors.tap;
import static kr.co.lanleto.companity.org.list.OrgScreens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.companity.NoticeCreateFragment;
import kr.co.lanleto.companity.Search.SearchActivity;
import kr.co.lanleto.everwork.R;
import stubs.StartApp;

/** A web page found by words (two pages of results) and attached to a notice as a link. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends EditorTest {
    @Before
    public void signIn() throws Exception {
        // A normal permission of the manifest, granted at install.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // Signs in before each test and keeps the main activity for the taps below.
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
    }

    @Test
    public void aPageFoundOnTheSecondPageOfResultsIsAttachedAsALink() throws Exception {
        main.findViewById(R.id.noticeFab).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment);
        View editor = top().getView();
        ((EditText) editor.findViewById(R.id.notice_edit_txt)).setText("Where to walk after the workshop");
        editor.findViewById(R.id.official_switch).performClick();
        editor.findViewById(R.id.opt_weburl_attach).performClick();

        // The request is kept whole because its intent both starts the search screen and, with its
        // request code, routes the result back afterwards.
        ShadowActivity.IntentForResult request = Editors.started(main, SearchActivity.class);
        Activity search = StartApp.follow(request.intent);
        EditText words = search.findViewById(R.id.searchET);
        words.setText("seoul");
        // Fires the keyboard's search action, as pressing its search key would; no button is
        // tapped.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        StartApp.await(() -> find(results, "Seoul City Hall") != null);
        // The wanted row sits on the second page of results. The list is scrolled 300 pixels at a
        // time, at most 50 times (15000 pixels), with frames and a short sleep between steps so
        // layout and loading can run. The loop stops as soon as the row is found.
        for (int i = 0; i < 50 && find(results, "Seoul Forest") == null; i++) {
            results.scrollBy(0, 300);
            frames(50);
            Thread.sleep(20);
        }
        tap(results, "Seoul Forest");
        search.findViewById(R.id.toolbar_ok).performClick();
        // Robolectric does not pass a result from one activity to another by itself, so the search
        // activity's result code and data are delivered to the main activity against the original
        // request.
        shadowOf(main).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        RecyclerView attachments = editor.findViewById(R.id.notice_attachment_recycler);
        StartApp.await(() -> find(attachments, "Seoul Forest") != null);
        assertNotNull(find(attachments, "Seoul Forest"));

        editor.findViewById(R.id.toolbar_ok).performClick();
        confirm();
        StartApp.await(() -> top() == null);
        // Each stored row comes back as its columns joined by '|'. MAX(PaperId) picks the newest
        // paper, which is the one just posted.
        assertEquals(List.of("4|Seoul Forest|Seoul Forest park: deer, gardens and the riverside.|https://www.example.com/seoul/forest"),
                rows(server, "SELECT AttachType, PageTitle, PageSnippet, PageURL FROM PaperAttachment WHERE PaperId = (SELECT MAX(PaperId) FROM Paper)"));
    }
}
