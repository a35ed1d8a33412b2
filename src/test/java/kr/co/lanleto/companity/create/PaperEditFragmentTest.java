package kr.co.lanleto.companity.create;

import static kr.co.lanleto.companity.create.NoticeCreateFragmentTest.find;
import static kr.co.lanleto.companity.create.NoticeCreateFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.companity.PaperEditFragment;
import kr.co.lanleto.everwork.R;
import stubs.CompanyServer;
import stubs.StartApp;

/** Job 23: a text paper modified in place and one copied, from the feed's options menu (lee's official notices). */
@RunWith(RobolectricTestRunner.class)
public class PaperEditFragmentTest {
    private CompanyServer server;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        server = StartApp.startServer();
        main = (MainActivity) StartApp.signIn("lee", "lee1234");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.addcreate);
    }

    /** Opens the options menu of the feed's paper with the text and picks the item at the position. */
    void menu(String paper, int position) throws InterruptedException {
        View feed = main.findViewById(R.id.feedRecycler);
        StartApp.await(() -> ((android.view.ViewGroup) feed).getChildCount() > 1);
        for (int i = 0; i < 100 && find(feed, paper) == null; i++) {
            feed.scrollBy(0, 200);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        View row = find(feed, paper);
        while (row.getParent() != feed)
            row = (View) row.getParent();
        row.findViewById(R.id.optionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) (popup.getContentView() instanceof ListView ? popup.getContentView() : listIn(popup.getContentView()));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        StartApp.await(() -> top() instanceof PaperEditFragment && top().getView() != null);
    }

    static ListView listIn(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    void post(String text) throws InterruptedException {
        View editor = top().getView();
        assertEquals(main.getString(R.string.all), ((android.widget.TextView) editor.findViewById(R.id.notice_receive_group_entry)).getText().toString());
        ((EditText) editor.findViewById(R.id.notice_edit_txt)).setText(text);
        editor.findViewById(R.id.toolbar_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.await(() -> top() == null);
    }

    @Test
    public void aModifiedPaperKeepsItsIdAndACopyIsANewPaper() throws Exception {
        String before = "The office is closed on 28 and 29 January. #notice";
        menu(before, 3);
        assertEquals(before, ((EditText) top().getView().findViewById(R.id.notice_edit_txt)).getText().toString());
        post("The office is closed on 28, 29 and 30 January. #notice");
        assertEquals(List.of("10|The office is closed on 28, 29 and 30 January. #notice|1"),
                rows(server, "SELECT PaperId, Body, IsOfficial FROM Paper WHERE Body LIKE 'The office is closed%'"));
        View feed = main.findViewById(R.id.feedRecycler);
        StartApp.await(() -> find(feed, "The office is closed on 28, 29 and 30 January. #notice") != null);

        menu("The office is closed on 28, 29 and 30 January. #notice", 1);
        post("The office is closed on 31 January too. #notice");
        assertEquals(List.of("10|1", "15|1"), rows(server, "SELECT PaperId, IsOfficial FROM Paper WHERE Body LIKE 'The office is closed%' ORDER BY PaperId"));
        assertEquals(List.of("#notice"), rows(server, "SELECT HashText FROM PaperHashTag WHERE PaperId = 15"));
    }
}
