/*
 * Taps the reaction count on a seeded feed row and checks that the screen coming on top lists a
 * person who reacted.
 */
package kr.co.lanleto.companity.feed;

import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.image.FeedbackDetailFragment;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** Who reacted to a paper, from the reaction count on its feed row. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDetailFragmentTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theReactionCountListsWhoReacted() throws Exception {
        FragmentActivity main = (FragmentActivity) StartApp.signIn("kim", "kim1234");
        RecyclerView feed = main.findViewById(R.id.feedRecycler);
        // The count view itself takes the tap, not the row, and that tap is what opens the
        // reactions screen.
        Screens.row(feed, "The monthly report").findViewById(R.id.reactTextCount).performClick();
        FeedbackDetailFragment reactions = Screens.onTop(main, FeedbackDetailFragment.class);
        assertNotNull(Screens.row(reactions.getView().findViewById(R.id.feedback_item_recycler), "Lee Minjun"));
    }
}
