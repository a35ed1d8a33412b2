/*
 * Opens the org chart from the drawer as the first org screen after sign-in, taps the Sales
 * department, and expects OrgDetailActivity to list Park Jiho. The await needs both the Sales text
 * on screen and key 11 in MainActivity's getDeptToEmpMap, so the tap comes only after that map is
 * filled.
 */
package kr.co.lanleto.companity.org;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.companity.org.list.OrgScreens;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** The org chart opened first from the drawer: a department opens its employees in OrgDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrgDetailActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theChartOpenedFirstListsADepartmentsEmployees() throws Exception {
        MainActivity main = OrgScreens.signIn();
        main.findViewById(R.id.menu_org_chart).performClick();
        ViewGroup chart = main.findViewById(R.id.main_content);
        StartApp.await(() -> OrgScreens.find(chart, "Sales") != null && main.getDeptToEmpMap().containsKey(11));
        OrgScreens.find(chart, "Sales").performClick();
        // The chart tap starts the detail screen through MainActivity, so that intent is followed
        // to build it.
        Activity detail = StartApp.follow(shadowOf(main).getNextStartedActivity());
        assertTrue(detail instanceof OrgDetailActivity);
        View list = detail.findViewById(R.id.recycler_view);
        StartApp.await(() -> OrgScreens.find(list, "Park Jiho") != null);
        assertNotNull(OrgScreens.find(list, "Park Jiho"));
    }
}
