package kr.co.lanleto.companity.org.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.CompanyServer;
import stubs.StartApp;

/** The org list from the drawer: me, bookmarks and the departments; a department expands; search. */
@RunWith(RobolectricTestRunner.class)
public class OrgListFragmentTest {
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
    public void theOrgListShowsMeTheDepartmentsTheirEmployeesAndASearch() throws Exception {
        MainActivity main = OrgScreens.signIn();
        OrgListFragment orgList = OrgScreens.openOrgList(main);
        RecyclerView list = main.findViewById(R.id.orglist_recyclerview);
        for (String text : new String[] {"Me", "Kim Seoyeon", "Bookmarks", "All departments", "Management", "Sales"})
            assertNotNull(text, OrgScreens.find(list, text));
        assertNull(OrgScreens.find(list, "Park Jiho"));

        for (int i = 0; i < list.getChildCount(); i++)
            if (OrgScreens.find(list.getChildAt(i).findViewById(R.id.orglist_header_depttv), "Sales") != null)
                list.getChildAt(i).performClick();
        StartApp.await(() -> OrgScreens.find(list, "Park Jiho") != null);
        assertNotNull(OrgScreens.find(list, "Park Jiho"));

        main.findViewById(R.id.show_edittxt_btn).performClick();
        RecyclerView results = main.findViewById(R.id.orglist_searchView);
        ((EditText) main.findViewById(R.id.orglist_edittxt)).setText("j");
        StartApp.await(() -> results.getChildCount() == 2);
        assertNotNull(OrgScreens.find(results, "Park Jiho"));
        assertNotNull(OrgScreens.find(results, "Lee Minjun"));
        ((EditText) main.findViewById(R.id.orglist_edittxt)).setText("zzz");
        StartApp.await(() -> results.getChildCount() == 0);
        assertEquals(0, results.getChildCount());
        assertEquals(true, orgList.isSearchMode());
    }
}
