/*
 * Adds options to an existing vote. The test opens the vote's detail, taps the row labelled for
 * adding an option, and works in the VoteOptionFragment that comes on top. One option input is
 * filled and committed with the add button once per name, and OK sends the new options. The stored
 * VoteItem rows and the detail's list are then checked. In the second test, OK with nothing added
 * must only close the progress dialog and leave the store unchanged.
 */
package kr.co.lanleto.companity.create;

import static kr.co.lanleto.companity.create.Editors.frames;
import static kr.co.lanleto.companity.create.Editors.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.ProgressDialog;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.co.lanleto.companity.PaperDetailFragment;
import kr.co.lanleto.companity.Vote.CompanityOptionView;
import kr.co.lanleto.companity.Vote.VoteOptionFragment;
import kr.co.lanleto.companity.feed.Screens;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** Options added to an open vote from its detail. */
@RunWith(RobolectricTestRunner.class)
public class VoteOptionFragmentTest {
    /**
     * The tests query the server's store through this field.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void twoOptionsAddedToAnOpenVoteAreStoredAndShown() throws Exception {
        FragmentActivity main = (FragmentActivity) StartApp.signIn("kim", "kim1234");
        PaperDetailFragment detail = Screens.openPaper(main, "year-end dinner", PaperDetailFragment.class);
        RecyclerView options = detail.getView().findViewById(R.id.vote_recycler_view);
        Screens.row(options, detail.getString(R.string.vote_add_option_label)).performClick();
        VoteOptionFragment adding = Screens.onTop(main, VoteOptionFragment.class);
        // The same input view is reused: after each add it is filled with the next name.
        CompanityOptionView option = adding.getView().findViewById(R.id.add_option);
        for (String name : new String[] {"Pizza", "Tapas"}) {
            option.getOptionTxt().setText(name);
            adding.getView().findViewById(R.id.add_option_button).performClick();
            frames(16);
        }
        adding.getView().findViewById(R.id.toolbar_ok).performClick();
        // Waits until the fragment is removed, which means the call has returned, before the store
        // is read.
        StartApp.await(() -> !adding.isAdded());
        // Only the two new titles are selected, so options already seeded for paper 4 do not
        // count. Each new option has limit 0 because none was typed.
        assertEquals(List.of("Pizza|0", "Tapas|0"), rows(server, "SELECT VoteTitle, VoteLimit FROM VoteItem WHERE PaperId = 4 AND VoteTitle IN ('Pizza', 'Tapas') ORDER BY VoteId"));
        // The detail's list shows the new options without being reopened.
        assertNotNull(Screens.row(options, "Pizza"));
        assertNotNull(Screens.row(options, "Tapas"));
    }

    @Test
    public void okWithNothingNewClosesTheDialogWithoutACall() throws Exception {
        FragmentActivity main = (FragmentActivity) StartApp.signIn("kim", "kim1234");
        PaperDetailFragment detail = Screens.openPaper(main, "year-end dinner", PaperDetailFragment.class);
        Screens.row(detail.getView().findViewById(R.id.vote_recycler_view), detail.getString(R.string.vote_add_option_label)).performClick();
        VoteOptionFragment adding = Screens.onTop(main, VoteOptionFragment.class);
        // Counted before OK so that any insert would show up.
        List<String> before = rows(server, "SELECT COUNT(*) FROM VoteItem WHERE PaperId = 4");
        adding.getView().findViewById(R.id.toolbar_ok).performClick();
        Screens.settle();
        // The cast expects the latest dialog to be a progress dialog, and that dialog must be
        // dismissed by now.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals(before, rows(server, "SELECT COUNT(*) FROM VoteItem WHERE PaperId = 4"));
    }
}
