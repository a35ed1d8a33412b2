/*
 * Drives a schedule paper's detail screen. The test answers attend and then late, and after each
 * answer it reads the user's stored answers from the Vote table through answers(). It then
 * confirms adding the event to the calendar and checks the started insert intent. Last, it saves a
 * remark and reads it, with another attendee's remark, in the attendee list's review view.
 */
package kr.co.lanleto.companity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.Connection;
import java.sql.ResultSet;

import app.image.VoteListFragment;
import kr.co.lanleto.companity.PaperDetailFragment;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** A schedule is answered, put in the calendar, a remark saved and read. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /** kim's answers to the quarterly review, as the server keeps them. */
    private String answers() {
        // LISTAGG joins the VoteIds of the user's rows into one comma-separated string; as an
        // aggregate it always yields one row, null when there are no votes.
        try (Connection con = server.store().connect(); ResultSet rs = con.createStatement().executeQuery(
                "SELECT LISTAGG(VoteId, ',') FROM Vote WHERE PaperId = 5 AND EmpSeq = 101")) {
            rs.next();
            return rs.getString(1);
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aScheduleIsAnsweredAndARemarkSavedAndRead() throws Exception {
        FragmentActivity main = (FragmentActivity) StartApp.signIn("kim", "kim1234");
        PaperDetailFragment detail = Screens.openPaper(main, "Quarterly sales review", PaperDetailFragment.class);
        View attend = detail.getView().findViewById(R.id.opt_attend);
        View late = detail.getView().findViewById(R.id.opt_delay);

        attend.performClick();
        // After attend, the only stored answer is 1.
        StartApp.await(() -> "1".equals(answers()));
        assertEquals("1", answers());
        // Settling lets the first reply finish before the next tap, so the two answers cannot
        // overlap.
        Screens.settle();
        late.performClick();
        // Choosing late leaves "3" alone, not "1,3", so a new answer replaces the earlier one.
        StartApp.await(() -> "3".equals(answers()));
        assertEquals("3", answers());
        Screens.settle();

        // The calendar action asks for confirmation first; the positive button starts an
        // ACTION_INSERT intent.
        detail.getView().findViewById(R.id.clear_title).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        // The expected event title differs from the feed row's text "Quarterly sales review".
        assertEquals("Quarterly review", event.getStringExtra(CalendarContract.Events.TITLE));

        ((EditText) detail.getView().findViewById(R.id.remark_et)).setText("I will come after lunch.");
        // No wait follows the save; the settle after the attendee list opens gives the save time
        // to reach the server.
        detail.getView().findViewById(R.id.save_remark_btn).performClick();

        detail.getView().findViewById(R.id.toName).performClick();
        VoteListFragment attendees = Screens.onTop(main, VoteListFragment.class);
        Screens.settle();
        // The review button switches the attendee list to the remarks, which row then finds,
        // scrolling if needed.
        attendees.getView().findViewById(R.id.button_review_btn).performClick();
        RecyclerView remarks = attendees.getView().findViewById(R.id.voter_view_recycler);
        assertNotNull(Screens.row(remarks, "I will come after lunch."));
        assertNotNull(Screens.row(remarks, "I will bring the sales figures."));
    }
}
