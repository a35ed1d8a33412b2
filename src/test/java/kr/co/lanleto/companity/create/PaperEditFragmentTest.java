/*
 * Signs in as lee and opens a feed paper's options menu to reach PaperEditFragment. Menu position
 * 3 is used to change a paper in place, and menu position 1 is used to make a copy of it. post
 * checks that the editor shows the "all" receivers, replaces the text, confirms and waits for the
 * editor to close. The test then checks the Paper rows and the feed.
 */
package kr.co.lanleto.companity.create;

import static kr.co.lanleto.companity.create.Editors.confirm;
import static kr.co.lanleto.companity.create.Editors.rows;
import static kr.co.lanleto.companity.org.list.OrgScreens.find;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;


import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.companity.PaperEditFragment;
import kr.co.lanleto.everwork.R;
import stubs.StartApp;

/** A text paper modified in place and one copied, from the feed's options menu (lee's official notices). */
@RunWith(RobolectricTestRunner.class)
public class PaperEditFragmentTest extends EditorTest {
    @Before
    public void signIn() throws Exception {
        main = (MainActivity) StartApp.signIn("lee", "lee1234");
    }

    void post(String text) throws InterruptedException {
        View editor = top().getView();
        // A paper opened from the menu shows its receivers as the "all" string.
        assertEquals(main.getString(R.string.all), ((android.widget.TextView) editor.findViewById(R.id.notice_receive_group_entry)).getText().toString());
        ((EditText) editor.findViewById(R.id.notice_edit_txt)).setText(text);
        editor.findViewById(R.id.toolbar_ok).performClick();
        confirm();
        StartApp.await(() -> top() == null);
    }

    void menu(String paper, int position) throws InterruptedException {
        Editors.menu(main.findViewById(R.id.feedRecycler), paper, position);
        // Waits for PaperEditFragment and its view, since post reads the editor's fields right
        // away.
        StartApp.await(() -> top() instanceof PaperEditFragment && top().getView() != null);
    }

    @Test
    public void aModifiedPaperKeepsItsIdAndACopyIsANewPaper() throws Exception {
        String before = "The office is closed on 28 and 29 January. #notice";
        // Position 3 opens the existing paper with its text already filled in.
        menu(before, 3);
        assertEquals(before, ((EditText) top().getView().findViewById(R.id.notice_edit_txt)).getText().toString());
        post("The office is closed on 28, 29 and 30 January. #notice");
        // Paper 10 holds the new body, so the change was made in place with IsOfficial still 1.
        assertEquals(List.of("10|The office is closed on 28, 29 and 30 January. #notice|1"),
                rows(server, "SELECT PaperId, Body, IsOfficial FROM Paper WHERE Body LIKE 'The office is closed%'"));
        View feed = main.findViewById(R.id.feedRecycler);
        StartApp.await(() -> find(feed, "The office is closed on 28, 29 and 30 January. #notice") != null);

        // Position 1 opens the edited paper again, this time to be posted as a copy.
        menu("The office is closed on 28, 29 and 30 January. #notice", 1);
        post("The office is closed on 31 January too. #notice");
        // The CASE labels the rows so the copy's new id need not be known; both papers are
        // official.
        assertEquals(List.of("original|1", "copy|1"), rows(server, "SELECT CASE WHEN PaperId = 10 THEN 'original' ELSE 'copy' END, IsOfficial FROM Paper WHERE Body LIKE 'The office is closed%' ORDER BY PaperId"));
        // The copy's hashtag is stored against the copy's own paper id.
        assertEquals(List.of("#notice"), rows(server, "SELECT HashText FROM PaperHashTag t JOIN Paper p ON p.PaperId = t.PaperId WHERE p.Body LIKE '%31 January too%'"));
    }
}
