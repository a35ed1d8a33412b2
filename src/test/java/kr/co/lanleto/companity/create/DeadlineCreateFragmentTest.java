/*
 * Creates a schedule paper from the feed's schedule button, then modifies it, and checks each step
 * against rows read back from the server's database through Editors.rows. Forms are filled by
 * tapping their views. Dates are picked on the editor's calendar for next month through
 * Editors.pickDay. post taps OK, confirms the dialog and waits until the editor container is
 * empty, so each save has finished before the database is read. The second test moves paper 5's
 * deadline into the past and pulls the feed to refresh before editing it.
 */
package kr.co.lanleto.companity.create;

import static kr.co.lanleto.companity.create.Editors.confirm;
import static kr.co.lanleto.companity.create.Editors.pickDay;
import static kr.co.lanleto.companity.create.Editors.rows;
import static kr.co.lanleto.companity.org.list.OrgScreens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.co.lanleto.companity.DeadlineCreateFragment;
import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.StartApp;

/** A schedule with attendance options and a deadline created from the feed, then modified. */
@RunWith(RobolectricTestRunner.class)
public class DeadlineCreateFragmentTest extends EditorTest {
    @Before
    public void signIn() throws Exception {
        // Every test starts signed in as kim on MainActivity.
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
    }

    /**
     * Needs an editor on top. The container emptying is what shows the save went through and the
     * editor closed.
     */
    void post() throws InterruptedException {
        top().getView().findViewById(R.id.toolbar_ok).performClick();
        confirm();
        StartApp.await(() -> top() == null);
    }

    @Test
    public void aScheduleWithAttendanceAndADeadlineIsCreatedThenModified() throws Exception {
        main.findViewById(R.id.scheduleFab).performClick();
        StartApp.await(() -> top() instanceof DeadlineCreateFragment && top().getView() != null);
        Fragment editor = top();
        View form = editor.getView();
        ((EditText) form.findViewById(R.id.notice_edit_txt)).setText("Team workshop, everyone please answer");
        ((EditText) form.findViewById(R.id.event_title_txt)).setText("Workshop");
        // The switch, the all-day button and the two attendance options are each set by one tap.
        // They are read back below as IsOfficial 1, AllDayEvent 1 and the vote items 1 and 2.
        form.findViewById(R.id.official_switch).performClick();
        form.findViewById(R.id.btn_all_day).performClick();
        form.findViewById(R.id.event_date_from_txt).performClick();
        // The event falls on the 12th of next month.
        pickDay(editor, 12);
        form.findViewById(R.id.opt_attend).performClick();
        form.findViewById(R.id.opt_not_attend).performClick();
        form.findViewById(R.id.opinion_enabled_chk).performClick();
        form.findViewById(R.id.opinion_enabled_chk).performLongClick();
        ((EditText) form.findViewById(R.id.script_et)).setText("Bring your laptop");
        form.findViewById(R.id.set_deadline_chk).performClick();
        form.findViewById(R.id.deadline_date_txt).performClick();
        // The deadline is the 5th of next month at 18:00; the time is set on the picker and then
        // accepted with confirm.
        pickDay(editor, 5);
        form.findViewById(R.id.deadline_time_txt).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(18, 0);
        confirm();
        post();

        // ym is next month as year-month, the same month pickDay chose, so the event is expected
        // to run from 00:00:00 to 23:59:59 on the 12th of that month.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        String ym = String.format("%tY-%<tm", month);
        // The newest paper, by MAX(PaperId), is taken to be the one just posted.
        String paper = "(SELECT MAX(PaperId) FROM Paper)";
        // The paper row is expected as Type 3, official, with the notice text as its body.
        assertEquals(List.of("3|1|Team workshop, everyone please answer"), rows(server, "SELECT Type, IsOfficial, Body FROM Paper WHERE PaperId = " + paper));
        // The attachment holds the title, a whole-day span over the 12th, and AllDayEvent 1.
        assertEquals(List.of("5|Workshop|" + ym + "-12 00:00:00|" + ym + "-12 23:59:59|1"), rows(server,
                "SELECT AttachType, EventTitle, FORMATDATETIME(EventBeginTime, 'yyyy-MM-dd HH:mm:ss'), FORMATDATETIME(EventEndTime, 'yyyy-MM-dd HH:mm:ss'), AllDayEvent FROM PaperAttachment WHERE PaperId = " + paper));
        // One vote item for each attendance option chosen.
        assertEquals(List.of("1", "2"), rows(server, "SELECT VoteTitle FROM VoteItem WHERE PaperId = " + paper + " ORDER BY VoteId"));
        // The deadline is stored as a closing time on the paper.
        assertEquals(1, rows(server, "SELECT 1 FROM Paper WHERE VoteClosingTime IS NOT NULL AND PaperId = " + paper).size());

        // Item 3 of the paper's options menu reopens it in the schedule editor, filled with the
        // saved title and script.
        Editors.menu(main.findViewById(R.id.feedRecycler), "Team workshop, everyone please answer", 3);
        StartApp.await(() -> top() instanceof DeadlineCreateFragment && top().getView() != null);
        assertEquals("Workshop", ((EditText) top().getView().findViewById(R.id.event_title_txt)).getText().toString());
        assertEquals("Bring your laptop", ((EditText) top().getView().findViewById(R.id.script_et)).getText().toString());
        ((EditText) top().getView().findViewById(R.id.event_title_txt)).setText("Workshop in room B");
        post();
        // The edit keeps the same paper id, its UpdateType becomes 1, and the vote items stay as
        // they were.
        assertEquals(List.of("Workshop in room B|1"), rows(server, "SELECT a.EventTitle, p.UpdateType FROM Paper p JOIN PaperAttachment a ON a.PaperId = p.PaperId WHERE p.PaperId = " + paper));
        assertEquals(List.of("1", "2"), rows(server, "SELECT VoteTitle FROM VoteItem WHERE PaperId = " + paper + " ORDER BY VoteId"));
        // Waits until the feed shows the paper again after the editor closes.
        StartApp.await(() -> find(main.findViewById(R.id.feedRecycler), "Team workshop, everyone please answer") != null);

        // A schedule sent to chosen receivers shows them while modified and keeps them.
        Editors.menu(main.findViewById(R.id.feedRecycler), "Quarterly sales review with the team.", 3);
        StartApp.await(() -> top() instanceof DeadlineCreateFragment && top().getView() != null);
        // The receivers fill in after the editor opens, so the field is awaited until it reads
        // Park Jiho.
        TextView receivers = top().getView().findViewById(R.id.notice_receive_group_entry);
        StartApp.await(() -> receivers.getText().toString().equals("Park Jiho"));
        assertEquals("Park Jiho", receivers.getText().toString());
        post();
        // After saving, paper 5's receiver list still holds only employee 102.
        assertEquals(List.of("102"), rows(server, "SELECT EmpSeq FROM PaperReceiver WHERE PaperId = 5"));
    }

    @Test
    public void aScheduleWhoseDeadlineHasPassedCanStillBeModified() throws Exception {
        // The deadline is set to one day before now directly in the database, so the feed has to
        // reload to show it.
        try (Connection con = server.store().connect()) {
            con.createStatement().executeUpdate("UPDATE Paper SET VoteClosingTime = DATEADD('DAY', -1, CURRENT_TIMESTAMP) WHERE PaperId = 5");
        }
        // The feed is pulled down to reload it.
        SwipeRefreshLayout pull = main.findViewById(R.id.swiperefresh);
        // A downward drag from y 100 to y 400 over 150 ms, 300 pixels in all, starts the refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 100, 400, 0));
        // The gesture itself must start the refresh; the wait that follows covers the reload.
        assertTrue(pull.isRefreshing());
        StartApp.await(() -> !pull.isRefreshing());
        Editors.menu(main.findViewById(R.id.feedRecycler), "Quarterly sales review with the team.", 3);
        StartApp.await(() -> top() instanceof DeadlineCreateFragment && top().getView() != null);
        TextView receivers = top().getView().findViewById(R.id.notice_receive_group_entry);
        StartApp.await(() -> receivers.getText().toString().equals("Park Jiho"));
        ((EditText) top().getView().findViewById(R.id.event_title_txt)).setText("Quarterly review in room B");
        post();
        // The edit is saved even though the deadline has passed.
        assertEquals(List.of("Quarterly review in room B"), rows(server, "SELECT EventTitle FROM PaperAttachment WHERE PaperId = 5"));
    }
}
