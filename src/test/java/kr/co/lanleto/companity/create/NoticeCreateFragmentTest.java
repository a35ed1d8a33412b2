/*
 * Drives the notice editor from the feed's notice button and checks the results. Receivers are
 * picked through ReceiverSelectFragment, events are attached with a day or times, and the editor's
 * warnings and failed posts are exercised. The picker's removal, clearing and pause handling are
 * covered too. Results are read from the server's rows via rows, from the latest toast or alert
 * dialog, and from the feed. StartApp.await polls top() for the fragment each step needs, so a
 * step acts only once the screen it taps is on top. officialNoticeWithAnEvent and
 * pickerOfANewNotice set up the starting states that several tests share.
 */
package kr.co.lanleto.companity.create;

import static kr.co.lanleto.companity.create.Editors.confirm;
import static kr.co.lanleto.companity.create.Editors.first;
import static kr.co.lanleto.companity.create.Editors.frames;
import static kr.co.lanleto.companity.create.Editors.rows;
import static kr.co.lanleto.companity.create.Editors.tap;

import static kr.co.lanleto.companity.org.list.OrgScreens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.companity.NoticeCreateFragment;
import kr.co.lanleto.companity.ReceiverSelectFragment;
import kr.co.lanleto.everwork.R;
import stubs.StartApp;

/** A notice written and posted from the feed, stored whole and shown on the feed. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCreateFragmentTest extends EditorTest {
    @Before
    public void signIn() throws Exception {
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
    }

    @Test
    public void aNoticeWithReceiversPickedByNameIsStoredAndShownOnTheFeed() throws Exception {
        main.findViewById(R.id.noticeFab).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment);
        View editor = top().getView();
        ((EditText) editor.findViewById(R.id.notice_edit_txt)).setText("The office moves on Friday #moving");

        // The receivers entry first opens a screen with userList; clicking userList leads on to
        // ReceiverSelectFragment.
        editor.findViewById(R.id.notice_receive_group).performClick();
        StartApp.await(() -> top() != null && top().getView() != null && top().getView().findViewById(R.id.userList) != null);
        top().getView().findViewById(R.id.userList).performClick();
        StartApp.await(() -> top() instanceof ReceiverSelectFragment);
        View picker = top().getView();
        // Each name is typed into the search first, then the row with the full name is tapped in
        // the filtered list.
        for (String name : new String[] {"Park", "Choi"}) {
            ((EditText) picker.findViewById(R.id.search_text)).setText(name);
            tap(picker.findViewById(R.id.companity_memberlist), name.equals("Park") ? "Park Jiho" : "Choi Yuna");
        }
        picker.findViewById(R.id.close_fragment).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment);
        // The picked names come back to the editor joined with ", ", in the order they were
        // tapped.
        assertEquals("Park Jiho, Choi Yuna", ((TextView) editor.findViewById(R.id.notice_receive_group_entry)).getText().toString());

        editor.findViewById(R.id.toolbar_ok).performClick();
        confirm();
        StartApp.await(() -> top() == null);
        // A successful post shows the paper_success toast.
        assertEquals(main.getString(R.string.paper_success), ShadowToast.getTextOfLatestToast());

        // The subquery selecting the newest paper is reused in the three queries below.
        String paper = "(SELECT MAX(PaperId) FROM Paper)";
        assertEquals(List.of("1|The office moves on Friday #moving|101"), rows(server, "SELECT Type, Body, CreatedBy FROM Paper WHERE PaperId = " + paper));
        // Both picked people are stored as receivers; sorting by EmpSeq keeps the order fixed.
        assertEquals(List.of("102", "103"), rows(server, "SELECT EmpSeq FROM PaperReceiver WHERE PaperId = " + paper + " ORDER BY EmpSeq"));
        // The tag is taken from the word starting with '#' in the body.
        assertEquals(List.of("#moving"), rows(server, "SELECT HashText FROM PaperHashTag WHERE PaperId = " + paper));
        View feed = main.findViewById(R.id.feedRecycler);
        StartApp.await(() -> find(feed, "The office moves on Friday #moving") != null);

        // The next notice's picker offers the two as a recent group.
        main.findViewById(R.id.noticeFab).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment && top().getView() != null);
        View next = top().getView();
        next.findViewById(R.id.notice_receive_group).performClick();
        StartApp.await(() -> top() != null && top().getView() != null && top().getView().findViewById(R.id.userList) != null);
        top().getView().findViewById(R.id.userList).performClick();
        StartApp.await(() -> top() instanceof ReceiverSelectFragment);
        View again = top().getView();
        // The row "Park Jiho, Choi Yuna" is the earlier pick offered as a group; tapping it
        // restores both receivers at once.
        tap(again.findViewById(R.id.companity_memberlist), "Park Jiho, Choi Yuna");
        again.findViewById(R.id.close_fragment).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment);
        assertEquals("Park Jiho, Choi Yuna", ((TextView) next.findViewById(R.id.notice_receive_group_entry)).getText().toString());
    }

    @Test
    public void anEventAttachedToANoticeIsStored() throws Exception {
        Fragment notice = officialNoticeWithAnEvent();
        View editor = notice.getView();
        View attachments = editor.findViewById(R.id.notice_attachment_recycler);
        // All day is switched on before the day is picked.
        attachments.findViewById(R.id.btn_all_day).performClick();
        attachments.findViewById(R.id.event_date_from_txt).performClick();
        // Editors.pickDay with 20 picks the 20th of next month, the day twentiethOfNextMonth
        // builds.
        Editors.pickDay(notice, 20);
        editor.findViewById(R.id.toolbar_ok).performClick();
        confirm();
        StartApp.await(() -> top() == null);
        String day = twentiethOfNextMonth();
        // An all-day event is stored from 00:00:00 to 23:59:59 on the picked day, with AllDayEvent
        // 1.
        assertEquals(List.of("5|Moving day|" + day + " 00:00:00|" + day + " 23:59:59|1"), rows(server,
                "SELECT AttachType, EventTitle, FORMATDATETIME(EventBeginTime, 'yyyy-MM-dd HH:mm:ss'), FORMATDATETIME(EventEndTime, 'yyyy-MM-dd HH:mm:ss'), AllDayEvent"
                        + " FROM PaperAttachment WHERE PaperId = (SELECT MAX(PaperId) FROM Paper)"));
    }

    @Test
    public void anEventWithPickedTimesIsStoredWithThem() throws Exception {
        Fragment notice = officialNoticeWithAnEvent();
        View editor = notice.getView();
        View attachments = editor.findViewById(R.id.notice_attachment_recycler);
        attachments.findViewById(R.id.event_date_from_txt).performClick();
        Editors.pickDay(notice, 20);
        attachments.findViewById(R.id.event_time_from_txt).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        confirm();
        attachments.findViewById(R.id.event_time_to_txt).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(11, 0);
        confirm();
        editor.findViewById(R.id.toolbar_ok).performClick();
        confirm();
        StartApp.await(() -> top() == null);
        String day = twentiethOfNextMonth();
        // With picked times, the same day is stored with 09:30 and 11:00, and AllDayEvent is 0.
        assertEquals(List.of(day + " 09:30:00|" + day + " 11:00:00|0"), rows(server,
                "SELECT FORMATDATETIME(EventBeginTime, 'yyyy-MM-dd HH:mm:ss'), FORMATDATETIME(EventEndTime, 'yyyy-MM-dd HH:mm:ss'), AllDayEvent"
                        + " FROM PaperAttachment WHERE PaperId = (SELECT MAX(PaperId) FROM Paper)"));
    }

    /** An official notice being written, with an event titled "Moving day" attached. */
    private Fragment officialNoticeWithAnEvent() throws Exception {
        main.findViewById(R.id.noticeFab).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment);
        Fragment notice = top();
        View editor = notice.getView();
        ((EditText) editor.findViewById(R.id.notice_edit_txt)).setText("Moving day for the whole office");
        // The official switch lets the notice pass the receiver check, so these tests never open
        // the picker.
        editor.findViewById(R.id.official_switch).performClick();
        editor.findViewById(R.id.opt_schedule_attach).performClick();
        View attachments = editor.findViewById(R.id.notice_attachment_recycler);
        // The event row is added to the attachment list after the click, so the test waits until
        // its title field exists.
        StartApp.await(() -> attachments.findViewById(R.id.event_title_txt) != null);
        EditText title = attachments.findViewById(R.id.event_title_txt);
        title.requestFocus();
        title.setText("Moving day");
        return notice;
    }

    /** The day Editors.pickDay(notice, 20) picks: the 20th of next month, as yyyy-MM-dd. */
    private static String twentiethOfNextMonth() {
        // Adding one month to the current date rolls the year over when needed; run in December,
        // it gives next year's month 01.
        java.util.Calendar month = java.util.Calendar.getInstance();
        month.add(java.util.Calendar.MONTH, 1);
        // %tY and %<tm take the year and two-digit month from the same Calendar, and the day is
        // always 20.
        return String.format("%tY-%<tm-20", month);
    }

    static String message() {
        // Gives the message of the latest alert dialog as text; String.valueOf turns a missing
        // message into "null".
        return String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void theEditorAsksForTextAndReceiversAndReportsAFailedPost() throws Exception {
        main.findViewById(R.id.noticeFab).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment);
        View editor = top().getView();
        // OK with empty text raises the empty-text warning before anything else is checked.
        editor.findViewById(R.id.toolbar_ok).performClick();
        assertEquals(main.getString(R.string.notice_text_empty_warning), message());
        ((EditText) editor.findViewById(R.id.notice_edit_txt)).setText("Nobody gets this");
        // With text but no receivers and no official switch, the editor raises the no-receiver
        // error.
        editor.findViewById(R.id.toolbar_ok).performClick();
        assertEquals(main.getString(R.string.no_receiver_error), message());

        editor.findViewById(R.id.official_switch).performClick();
        // The server is stopped after the editor's checks pass, so sending is the only step that
        // fails.
        server.stop();
        editor.findViewById(R.id.toolbar_ok).performClick();
        confirm();
        StartApp.await(() -> main.getString(R.string.error_generic).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        // After the error toast, the editor stays on top with the notice unsent.
        assertTrue(top() instanceof NoticeCreateFragment);
    }

    /** Reopens the picker while the server is down, removes a receiver in the popup of the picked ones, then clears the rest. */
    @Test
    public void aPickerWithoutItsUserListStillRemovesAndClearsTheReceivers() throws Exception {
        // Two receivers are picked and the picker is closed, before the server goes down.
        pickerOfANewNotice("Park Jiho", "Choi Yuna").findViewById(R.id.close_fragment).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment);
        View editor = top().getView();
        // With the server down, the reopened picker has no user list to load.
        server.stop();
        editor.findViewById(R.id.notice_receive_group).performClick();
        StartApp.await(() -> top() instanceof ReceiverSelectFragment);
        View picker = top().getView();
        TextView receivers = picker.findViewById(R.id.receiver_users);
        // Clicking the receivers field opens a popup listing the picked receivers.
        receivers.performClick();
        frames(16);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = first(popup.getContentView(), ListView.class);
        // Clicking item 0, Park Jiho, removes that person and leaves only Choi Yuna.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Choi Yuna", receivers.getText().toString());
        popup.dismiss();
        // The delete button clears the remaining receivers but keeps the picker open.
        picker.findViewById(R.id.receivers_del).performClick();
        assertEquals("", receivers.getText().toString());
        assertTrue(top() instanceof ReceiverSelectFragment);

        picker.findViewById(R.id.close_fragment).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment);
        // Closing the picker with no receivers left clears the editor's receivers entry.
        assertEquals("", ((TextView) editor.findViewById(R.id.notice_receive_group_entry)).getText().toString());
    }

    /** Picks a receiver, then leaves the app with the home button while the picker is open. */
    @Test
    public void leavingTheAppWithThePickerOpenClosesItWithThePickedReceiver() throws Exception {
        pickerOfANewNotice("Park Jiho");
        // Pausing main stands in for pressing the home button; the picker closes and the editor is
        // left on top.
        new Instrumentation().callActivityOnPause(main);
        assertTrue(top() instanceof NoticeCreateFragment);
        assertEquals("Park Jiho", ((TextView) top().getView().findViewById(R.id.notice_receive_group_entry)).getText().toString());
    }

    /** The receivers picker opened from a new notice, with the users of the names picked. */
    private View pickerOfANewNotice(String... names) throws Exception {
        main.findViewById(R.id.noticeFab).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment);
        top().getView().findViewById(R.id.notice_receive_group).performClick();
        StartApp.await(() -> top() != null && top().getView() != null && top().getView().findViewById(R.id.userList) != null);
        top().getView().findViewById(R.id.userList).performClick();
        StartApp.await(() -> top() instanceof ReceiverSelectFragment);
        View picker = top().getView();
        // Names are tapped in the member list directly, without searching first.
        for (String name : names)
            tap(picker.findViewById(R.id.companity_memberlist), name);
        return picker;
    }
}
