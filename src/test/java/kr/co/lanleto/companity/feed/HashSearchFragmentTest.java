/*
 * Checks the feed's search screen. Each test signs in, searches from the feed's bar through
 * search, and reads the result list. searchAgain types new words into the screen's own field and
 * sends the keyboard's search action. Words and #hashtags find different papers, and a blank
 * search ends with the empty-state text and no rows. Deleting a paper from its detail removes only
 * that row, and result rows hide the pin button.
 */
package kr.co.lanleto.companity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import kr.co.lanleto.companity.HashSearchFragment;
import kr.co.lanleto.companity.PaperDetailFragment;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** Papers searched by words and by #hashtag from the feed's search. */
@RunWith(RobolectricTestRunner.class)
public class HashSearchFragmentTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /** Signs in and searches the words from the feed's search bar; returns the search screen. */
    private HashSearchFragment search(String words) throws Exception {
        return Screens.search((FragmentActivity) StartApp.signIn("kim", "kim1234"), words);
    }

    /**
     * Reuses the open screen instead of starting a new search, so the same result list must drop
     * the old rows.
     */
    private static void searchAgain(HashSearchFragment screen, String words) {
        EditText field = screen.getView().findViewById(R.id.hash_search_txt);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void wordsAndHashtagsFindThePapersThatCarryThem() throws Exception {
        HashSearchFragment screen = search("monday");
        RecyclerView results = screen.getView().findViewById(R.id.search_hash_recycler);
        assertNotNull(Screens.row(results, "Prepare the slides for Monday."));
        assertNotNull(Screens.row(results, "The sales meeting moves to Monday"));

        // The hashtag search replaces the word results, so the Monday rows must be gone from the
        // list.
        searchAgain(screen, "#dev");
        assertNotNull(Screens.row(results, "The new build server is online."));
        assertNotNull(Screens.row(results, "The new release is out."));
        assertNull(Screens.find(results, "Monday"));
    }

    @Test
    public void anErrorReplyShowsNoPapers() throws Exception {
        HashSearchFragment screen = search("monday");
        RecyclerView results = screen.getView().findViewById(R.id.search_hash_recycler);
        assertNotNull(Screens.row(results, "Prepare the slides for Monday."));

        // Two spaces get an error reply. The wait is for the no-item text, and the list must also
        // lose the earlier row.
        searchAgain(screen, "  ");
        View noItem = screen.getView().findViewById(R.id.no_item_found_txt);
        StartApp.await(() -> noItem.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noItem.getVisibility());
        assertNull(Screens.find(results, "Monday"));
    }

    @Test
    public void aPaperDeletedFromTheResultsLeavesTheOthersShown() throws Exception {
        HashSearchFragment screen = search("monday");
        RecyclerView results = screen.getView().findViewById(R.id.search_hash_recycler);
        // The detail is opened from the result list, so deleting there must update this list.
        Screens.row(results, "Prepare the slides for Monday.").performClick();
        PaperDetailFragment detail = Screens.onTop(screen.requireActivity(), PaperDetailFragment.class);
        detail.getView().findViewById(R.id.optionBtn).performClick();
        // The fifth entry of the detail's option menu, confirmed with the positive button, deletes
        // the paper.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.await(() -> !detail.isAdded());
        // Lets pending work run so the list has rebound before it is checked.
        Screens.settle();
        assertNull(Screens.find(results, "Prepare the slides for Monday."));
        assertNotNull(Screens.row(results, "The sales meeting moves to Monday"));
        // The word search found two papers; deleting one leaves exactly one.
        assertEquals(1, results.getAdapter().getItemCount());
    }

    /** Searches a hashtag: the result rows offer no pin button, which only the feed has. */
    @Test
    public void resultsShowNoPinButton() throws Exception {
        HashSearchFragment screen = search("#dev");
        RecyclerView results = screen.getView().findViewById(R.id.search_hash_recycler);
        // Both hashtag results are checked, so the hidden button is not limited to one row.
        assertEquals(View.GONE, Screens.row(results, "The new build server is online.").findViewById(R.id.pinBtn).getVisibility());
        assertEquals(View.GONE, Screens.row(results, "The new release is out.").findViewById(R.id.pinBtn).getVisibility());
    }
}
