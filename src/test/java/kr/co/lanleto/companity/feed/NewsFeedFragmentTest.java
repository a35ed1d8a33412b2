/*
 * Covers two feed paths. In the first, a paper is unhidden from a search result's detail; the
 * success toast shows, and the feed, which never held that paper, gains no row. In the second, a
 * seeded vote's body is rewritten in the store before sign-in so it carries a #hashtag and a bare
 * link. The test then switches the feed to list mode and fires the text's clickable spans
 * directly. The link starts a view intent, and the hashtag opens the search screen with that tag
 * filled in.
 */
package kr.co.lanleto.companity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.Statement;

import kr.co.lanleto.companity.HashSearchFragment;
import kr.co.lanleto.companity.PaperDetailFragment;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** The feed's error path (a paper unhidden from elsewhere that the feed does not hold) and taps on a paper's text. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedFragmentTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void aPaperUnhiddenFromASearchLeavesTheFeedAsItIs() throws Exception {
        FragmentActivity main = (FragmentActivity) StartApp.signIn("kim", "kim1234");
        RecyclerView feed = main.findViewById(R.id.feedRecycler);
        // Makes sure the feed has loaded before the search is opened.
        assertNotNull(Screens.row(feed, "Which day do you prefer"));
        HashSearchFragment search = Screens.search(main, "lunch");
        Screens.row(search.getView().findViewById(R.id.search_hash_recycler), "Lunch at the new place").performClick();
        PaperDetailFragment detail = Screens.onTop(main, PaperDetailFragment.class);

        detail.getView().findViewById(R.id.optionBtn).performClick();
        // The first entry of the option menu, confirmed with the positive button, unhides the
        // paper.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits on the toast text, which appears only once the server has replied.
        StartApp.await(() -> detail.getString(R.string.paper_unhide_success).equals(ShadowToast.getTextOfLatestToast()));
        Screens.settle();
        assertEquals(detail.getString(R.string.paper_unhide_success), ShadowToast.getTextOfLatestToast());
        // The unhidden paper must not be added to the feed.
        assertNull(Screens.find(feed, "Lunch at the new place"));
    }

    /** In the feed's list mode, taps the link and then the hashtag of a vote's text (shown after the vote indicator). */
    @Test
    public void aListedVotesLinkAndHashtagOpenWhatTheyShow() throws Exception {
        // The store is changed before sign-in, so the feed's first load already has the new body
        // and the hashtag row.
        try (Connection c = server.store().connect(); Statement st = c.createStatement()) {
            st.executeUpdate("UPDATE Paper SET Body = 'Where shall we hold the #dinner this year? Menus: example.com/dinner' WHERE PaperId = 4");
            st.executeUpdate("INSERT INTO PaperHashTag VALUES (4, '#dinner')");
        }
        FragmentActivity main = (FragmentActivity) StartApp.signIn("kim", "kim1234");
        RecyclerView feed = main.findViewById(R.id.feedRecycler);
        main.findViewById(R.id.toolbar_tab_list).performClick();
        // In list mode the row's text starts with the vote indicator string, so the row is looked
        // up with that prefix.
        TextView text = Screens.row(feed, main.getString(R.string.vote_indicator) + "Where shall we hold").findViewById(R.id.textContent);
        // The test takes index 0 as the hashtag's span and index 1 as the link's.
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);

        spans[1].onClick(text);
        assertEquals("http://example.com/dinner", shadowOf(main).getNextStartedActivity().getDataString());
        spans[0].onClick(text);
        HashSearchFragment search = Screens.onTop(main, HashSearchFragment.class);
        // The search screen opens with the tapped tag in its field and shows the edited paper.
        assertEquals("#dinner", ((EditText) search.getView().findViewById(R.id.hash_search_txt)).getText().toString());
        assertNotNull(Screens.row(search.getView().findViewById(R.id.search_hash_recycler), "Where shall we hold the #dinner"));
    }
}
