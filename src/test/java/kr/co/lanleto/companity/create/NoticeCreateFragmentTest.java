package kr.co.lanleto.companity.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.companity.NoticeCreateFragment;
import kr.co.lanleto.companity.ReceiverSelectFragment;
import kr.co.lanleto.everwork.R;
import stubs.CompanyServer;
import stubs.StartApp;

/** Job 22: a notice written and posted from the feed, stored whole and shown on the feed. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCreateFragmentTest {
    private CompanyServer server;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        server = StartApp.startServer();
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The row holding the text, clicked as a person taps it. */
    static void tap(View root, String text) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        StartApp.await(() -> find(root, text) != null);
        View row = find(root, text);
        while (row.getParent() instanceof View && !row.isClickable())
            row = (View) row.getParent();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.addcreate);
    }

    static List<String> rows(CompanyServer server, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection con = server.store().connect(); ResultSet rs = con.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void aNoticeWithReceiversPickedByNameIsStoredAndShownOnTheFeed() throws Exception {
        main.findViewById(R.id.noticeFab).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment);
        View editor = top().getView();
        ((EditText) editor.findViewById(R.id.notice_edit_txt)).setText("The office moves on Friday #moving");

        editor.findViewById(R.id.notice_receive_group).performClick();
        StartApp.await(() -> top() != null && top().getView() != null && top().getView().findViewById(R.id.userList) != null);
        top().getView().findViewById(R.id.userList).performClick();
        StartApp.await(() -> top() instanceof ReceiverSelectFragment);
        View picker = top().getView();
        for (String name : new String[] {"Park", "Choi"}) {
            ((EditText) picker.findViewById(R.id.search_text)).setText(name);
            tap(picker.findViewById(R.id.companity_memberlist), name.equals("Park") ? "Park Jiho" : "Choi Yuna");
        }
        picker.findViewById(R.id.close_fragment).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment);
        assertEquals("Park Jiho, Choi Yuna", ((TextView) editor.findViewById(R.id.notice_receive_group_entry)).getText().toString());

        editor.findViewById(R.id.toolbar_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.await(() -> top() == null);
        assertEquals(main.getString(R.string.paper_success), ShadowToast.getTextOfLatestToast());

        String paper = "(SELECT MAX(PaperId) FROM Paper)";
        assertEquals(List.of("1|The office moves on Friday #moving|101"), rows(server, "SELECT Type, Body, CreatedBy FROM Paper WHERE PaperId = " + paper));
        assertEquals(List.of("102", "103"), rows(server, "SELECT EmpSeq FROM PaperReceiver WHERE PaperId = " + paper + " ORDER BY EmpSeq"));
        assertEquals(List.of("#moving"), rows(server, "SELECT HashText FROM PaperHashTag WHERE PaperId = " + paper));
        View feed = main.findViewById(R.id.feedRecycler);
        StartApp.await(() -> find(feed, "The office moves on Friday #moving") != null);
    }
}
