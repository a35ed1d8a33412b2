/*
 * Starts a notice from the feed, opens the receiver chooser and its department chart, picks Sales,
 * and checks that the posted notice goes only to employee 102. The chart runs as its own
 * DepartmentSelectActivity. Editors.started finds the intent that opens it, and StartApp.follow
 * starts it. Once the chart is finishing, its result code and intent are handed back to
 * MainActivity with receiveResult.
 */
package kr.co.lanleto.companity.create;

import static kr.co.lanleto.companity.create.Editors.confirm;
import static kr.co.lanleto.companity.create.Editors.rows;
import static kr.co.lanleto.companity.create.Editors.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.companity.NoticeCreateFragment;
import kr.co.lanleto.companity.org.map.DepartmentSelectActivity;
import kr.co.lanleto.everwork.R;
import stubs.StartApp;

/** Receivers picked by department on the chart, for a notice posted from the feed. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentSelectActivityTest extends EditorTest {
    @Before
    public void signIn() throws Exception {
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
    }

    @Test
    public void theSalesDepartmentsPeopleOtherThanTheWriterReceiveTheNotice() throws Exception {
        main.findViewById(R.id.noticeFab).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment);
        View editor = top().getView();
        ((EditText) editor.findViewById(R.id.notice_edit_txt)).setText("Sales figures are due on Monday");
        editor.findViewById(R.id.notice_receive_group).performClick();
        // The receiver group opens a chooser holding deptChart; the wait covers the chooser being
        // attached and drawn.
        StartApp.await(() -> top() != null && top().getView() != null && top().getView().findViewById(R.id.deptChart) != null);
        top().getView().findViewById(R.id.deptChart).performClick();

        ShadowActivity.IntentForResult request = Editors.started(main, DepartmentSelectActivity.class);
        Activity chart = StartApp.follow(request.intent);
        tap(chart.findViewById(R.id.addcreate), "Sales");
        chart.findViewById(R.id.close_fragment).performClick();
        // The result code and intent are read only once the chart is finishing, after its close
        // button has set them.
        StartApp.await(chart::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(chart).getResultCode(), shadowOf(chart).getResultIntent());
        // The field fills after the result is processed, so it is awaited instead of read at once.
        StartApp.await(() -> ((TextView) editor.findViewById(R.id.notice_receive_group_entry)).getText().length() > 0);
        assertEquals("Sales", ((TextView) editor.findViewById(R.id.notice_receive_group_entry)).getText().toString());

        editor.findViewById(R.id.toolbar_ok).performClick();
        confirm();
        StartApp.await(() -> top() == null);
        // Sales holds the writer kim and employee 102; the writer is left out, so only 102 is
        // stored.
        assertEquals(List.of("102"), rows(server, "SELECT EmpSeq FROM PaperReceiver WHERE PaperId = (SELECT MAX(PaperId) FROM Paper)"));
    }
}
