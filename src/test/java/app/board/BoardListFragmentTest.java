/*
 * Signs in, opens the board, and checks several behaviours: the first page, the page added by
 * scrolling to the end, a search with hits and one without, and a switch to another board. It also
 * checks that a search replaced before its reply leaves only the later results. shown reads the
 * titles of rows that have height. loaded reads the adapter's item list. search types text, fires
 * the search action and waits until the list shows every loaded item.
 */
package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** The board from the drawer: posts, paging, search, another board. */
@RunWith(RobolectricTestRunner.class)
public class BoardListFragmentTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void openBoard() throws Exception {
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
        main.findViewById(R.id.menu_board).performClick();
        StartApp.await(() -> main.findViewById(R.id.list) != null && shown().size() > 0);
        list = main.findViewById(R.id.list);
    }

    /** The titles of the rows the list shows. */
    private List<String> shown() {
        RecyclerView view = main.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; view != null && i < view.getChildCount(); i++) {
            TextView title = view.getChildAt(i).findViewById(R.id.tv_title);
            // Rows with zero height are left out, so only rows that have been laid out count as
            // shown.
            if (title != null && view.getChildAt(i).getHeight() > 0)
                titles.add(title.getText().toString());
        }
        return titles;
    }

    private int loaded() {
        // This counts the posts held by the adapter, which can exceed the rows on screen.
        return ((BoardListAdapter) list.getAdapter()).items.size();
    }

    private void search(String text) throws InterruptedException {
        EditText input = main.findViewById(R.id.et_header);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartApp.await(() -> list.getAdapter().getItemCount() == loaded() && shown().size() == loaded());
    }

    @Test
    public void postsShowPageSearchAndAnotherBoard() throws Exception {
        assertEquals("Office move", shown().get(0));
        // The first page holds 20 posts. Scrolling 10000px reaches the end and loads one more
        // page, bringing the total to 25.
        assertEquals(20, loaded());
        list.scrollBy(0, 10000);
        StartApp.await(() -> loaded() > 20);
        assertEquals(25, loaded());

        search("book");
        assertEquals(List.of("Book club"), shown());
        search("zebra");
        // A search with no hits shows the empty label.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_board_none).getVisibility());

        Spinner boards = main.findViewById(R.id.board_spinner);
        // The spinner holds Search (the search's own entry), All, Notices and Free board.
        boards.setSelection(2);
        // The check ++frames[0] > 50 is first true on its 51st call. await therefore keeps polling
        // that long before the assertions, so any later reply would already have changed the list.
        StartApp.await(() -> shown().size() == 3);
        int[] frames = {0};
        StartApp.await(() -> ++frames[0] > 50);
        assertEquals(List.of("Office move", "Security training", "Holidays"), shown());
        // The empty label hides again once a board with posts is shown.
        assertEquals(View.GONE, main.findViewById(R.id.tv_board_none).getVisibility());
    }

    @Test
    public void aSearchReplacedBeforeItsReplyShowsOnlyTheLastSearch() throws Exception {
        EditText input = main.findViewById(R.id.et_header);
        input.setText("book");
        // The first search is fired without waiting. search then replaces it before its reply
        // comes back.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search("lunch");
        int[] frames = {0};
        StartApp.await(() -> ++frames[0] > 50);
        assertEquals(List.of("Lunch"), shown());
        // Only one item is loaded, so the earlier book results were neither appended nor shown.
        assertEquals(1, loaded());
    }
}
