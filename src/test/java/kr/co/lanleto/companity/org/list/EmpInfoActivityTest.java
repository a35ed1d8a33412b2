package kr.co.lanleto.companity.org.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.CompanyServer;
import stubs.StartApp;

/** An employee's profile card from the org list: info rows, photo, a dial intent, and a bookmark. */
@RunWith(RobolectricTestRunner.class)
public class EmpInfoActivityTest {
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aProfileCardShowsItsRowsDialsAndBookmarks() throws Exception {
        MainActivity main = OrgScreens.signIn();
        OrgScreens.openOrgList(main);
        View list = main.findViewById(R.id.orglist_recyclerview);
        ((View) OrgScreens.find(list, "Development").getParent()).performClick();
        StartApp.await(() -> OrgScreens.find(list, "Choi Yuna") != null);
        OrgScreens.tapRow(list, "Choi Yuna");
        Activity card = StartApp.follow(shadowOf(main).getNextStartedActivity());
        assertTrue(card instanceof EmpInfoActivity);
        View rows = card.findViewById(R.id.org_emplinfo_infolayout);
        StartApp.await(() -> OrgScreens.find(rows, "E103") != null);
        assertNotNull(OrgScreens.find(rows, "Employee ID"));
        assertNotNull(OrgScreens.find(rows, "choi@example.com"));

        card.findViewById(R.id.org_empinfo_extension_btn_layout).performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-555-0103", dial.getDataString());

        ImageView photo = card.findViewById(R.id.org_empinfo_photo);
        StartApp.await(() -> photo.getDrawable() != null);
        photo.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        card.findViewById(R.id.org_empinfo_bookmarkbtn).performClick();
        card.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        OrgScreens.openOrgList(main);
        View reopened = main.findViewById(R.id.orglist_recyclerview);
        assertNotNull(OrgScreens.find(reopened, "Choi Yuna"));
    }
}
