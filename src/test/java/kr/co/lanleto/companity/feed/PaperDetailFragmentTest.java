/*
 * Drives the paper detail screen against the server stub that ServerRule provides. It signs in,
 * opens a vote paper from the feed, and taps option rows through the Screens helper. Each step is
 * checked twice: on screen, and in the server's tables through count. The first test walks a whole
 * vote: it is cast and counted, its voter list is opened and left, the vote is closed after a
 * confirmation dialog, and a later tap is refused. The second deletes the paper on the server
 * while its screen is open, then checks that the voter list loads and stays empty.
 */
package kr.co.lanleto.companity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Map;

import app.image.VoteListFragment;
import kr.co.lanleto.companity.PaperDetailFragment;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** A vote opens from the feed, is cast and counted, its voters listed, closed. */
@RunWith(RobolectricTestRunner.class)
public class PaperDetailFragmentTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own ServerRule;
     * its store() supplies the JDBC connections used below.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Runs a one-column query and returns the first row's integer, closing the result set and
     * connection in either case; next() is not checked, so the query must yield a row, which
     * COUNT(*) always does.
     */
    private int count(String sql) throws Exception {
        try (Connection con = server.store().connect(); ResultSet rs = con.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void aVoteIsCastCountedListedAndClosed() throws Exception {
        // The signed-in screen is cast to FragmentActivity so its fragment manager and feed list
        // can be reached.
        FragmentActivity main = (FragmentActivity) StartApp.signIn("kim", "kim1234");
        PaperDetailFragment detail = Screens.openPaper(main, "year-end dinner", PaperDetailFragment.class);
        // The option rows of the vote; every tap below goes through this list.
        RecyclerView options = detail.getView().findViewById(R.id.vote_recycler_view);

        // Tapping the whole row of an option casts the signed-in user's vote for it.
        Screens.row(options, "Italian").performClick();
        // The count text is looked up in the parent of the matched label, so the label and
        // vote_count_txt must share one parent in the row layout.
        StartApp.await(() -> Screens.find(options, "Italian") != null
                && ((TextView) ((View) Screens.find(options, "Italian").getParent()).findViewById(R.id.vote_count_txt)).getText().toString().equals("1"));
        // The server must hold exactly one Vote row for this paper, option and employee, not only
        // an updated count on screen.
        assertEquals(1, count("SELECT COUNT(*) FROM Vote WHERE PaperId = 4 AND VoteId = 2 AND EmpSeq = 101"));

        // Tapping the count text rather than the row opens the voter list instead of voting.
        Screens.row(options, "Korean barbecue").findViewById(R.id.vote_count_txt).performClick();
        VoteListFragment voters = Screens.onTop(main, VoteListFragment.class);
        RecyclerView list = voters.getView().findViewById(R.id.voter_view_recycler);
        // The test waits for one voter only and then checks the second at once, because both
        // arrive in the same list.
        StartApp.await(() -> Screens.find(list, "Park Jiho") != null);
        assertNotNull(Screens.find(list, "Lee Minjun"));
        // Going back leaves the detail screen on top again, so the option list is still usable.
        voters.onBackPressed();

        // The Close row asks for confirmation; the dialog's positive button confirms it.
        Screens.row(options, "Close").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.await(() -> Screens.find(detail.getView(), "Closed") != null);
        // VoteClosed must read 1 on the server once the screen shows the closed state.
        assertEquals(1, count("SELECT VoteClosed FROM Paper WHERE PaperId = 4"));

        // After closing, a tap on another option must only warn: the toast carries the closed-vote
        // string and no Vote row is written.
        Screens.row(options, "Sushi").performClick();
        assertEquals(detail.getString(R.string.vote_closed_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("SELECT COUNT(*) FROM Vote WHERE PaperId = 4 AND VoteId = 3 AND EmpSeq = 101"));
    }

    @Test
    public void theVoterListOfAVoteDeletedMeanwhileListsNobody() throws Exception {
        FragmentActivity main = (FragmentActivity) StartApp.signIn("kim", "kim1234");
        PaperDetailFragment detail = Screens.openPaper(main, "year-end dinner", PaperDetailFragment.class);
        RecyclerView options = detail.getView().findViewById(R.id.vote_recycler_view);
        // The count view is captured while the paper still exists on the server; it is tapped only
        // after the deletion.
        View count = Screens.row(options, "Korean barbecue").findViewById(R.id.vote_count_txt);
        // Runs the store's delete procedure directly on the server, so the open screen does not
        // learn of the deletion.
        server.store().run("_SCAMobile_DeletePaper", Arrays.asList("1", "101", "4"), Map.of(), Map.of());

        count.performClick();
        VoteListFragment voters = Screens.onTop(main, VoteListFragment.class);
        View loading = voters.getView().findViewById(R.id.loading_view);
        // The loading view turning GONE marks the end of the voter request, even though the
        // request finds nothing.
        StartApp.await(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());
        // A list with no children shows that the deleted vote lists nobody.
        assertEquals(0, ((RecyclerView) voters.getView().findViewById(R.id.voter_view_recycler)).getChildCount());
    }
}
