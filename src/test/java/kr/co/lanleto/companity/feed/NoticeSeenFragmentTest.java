/*
 * Before each test, opens the list of who has read a seeded paper by tapping the recipient name on
 * its feed row. The tests then check the read and unread tabs and the reminder button. reminded
 * reads the store's Notification rows for that paper and operation, joined by commas. It stays
 * null until one is written, and the tests wait on that. Both tests expect exactly one employee,
 * 100, to be reminded.
 */
package kr.co.lanleto.companity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Connection;
import java.sql.ResultSet;

import app.image.NoticeSeenFragment;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** Who read one's paper and who did not; those who did not are reminded. */
@RunWith(RobolectricTestRunner.class)
public class NoticeSeenFragmentTest {
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Both are set in the before step and used by every test.
     */
    private NoticeSeenFragment seen;
    private RecyclerView people;

    /** kim opens who read "The monthly report" from its feed row. */
    @Before
    public void openReaders() throws Exception {
        FragmentActivity main = (FragmentActivity) StartApp.signIn("kim", "kim1234");
        RecyclerView feed = main.findViewById(R.id.feedRecycler);
        Screens.row(feed, "The monthly report").findViewById(R.id.toName).performClick();
        seen = Screens.onTop(main, NoticeSeenFragment.class);
        people = seen.getView().findViewById(R.id.seen_view_recycler);
    }

    /** Who the server has reminded of the monthly report. */
    private String reminded() {
        // LISTAGG over no rows gives SQL NULL, so this returns null until the server has stored a
        // reminder.
        try (Connection con = server.store().connect(); ResultSet rs = con.createStatement().executeQuery(
                "SELECT LISTAGG(EmpSeq, ',') FROM Notification WHERE PaperId = 13 AND OperationType = 3")) {
            rs.next();
            return rs.getString(1);
        } catch (java.sql.SQLException e) {
            // Wrapped unchecked so the method needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void readersAndNonReadersAreListedAndTheNonReadersReminded() throws Exception {
        assertNotNull(Screens.row(people, "Choi Yuna"));
        // The read tab shows first, so the non-reader is absent until the unread tab is picked.
        assertNull(Screens.find(people, "Lee Minjun"));

        seen.getView().findViewById(R.id.button_unread).performClick();
        assertNotNull(Screens.row(people, "Lee Minjun"));
        // Select all followed by notify reminds every non-reader, and the store shows exactly one.
        seen.getView().findViewById(R.id.selectall_txt).performClick();
        seen.getView().findViewById(R.id.notify_btn).performClick();
        StartApp.await(() -> reminded() != null);
        assertEquals("100", reminded());
    }

    @Test
    public void aNonReaderSelectedAgainAfterATabSwitchIsReminded() throws Exception {
        assertNotNull(Screens.row(people, "Choi Yuna"));

        seen.getView().findViewById(R.id.button_unread).performClick();
        Screens.row(people, "Lee Minjun").performClick();
        seen.getView().findViewById(R.id.button_read).performClick();
        seen.getView().findViewById(R.id.button_unread).performClick();
        // Tapping the row again after the tab switch must leave it selected, since the reminder
        // still goes to that one employee.
        Screens.row(people, "Lee Minjun").performClick();
        seen.getView().findViewById(R.id.notify_btn).performClick();
        StartApp.await(() -> reminded() != null);
        assertEquals("100", reminded());
    }
}
