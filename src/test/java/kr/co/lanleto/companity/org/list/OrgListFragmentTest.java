/*
 * Tests the drawer's org list. The first test checks the top rows, expands Sales to load its
 * employees, then types into the search field and counts the result rows. The second expands two
 * departments, turns on select mode, checks two employees, and expects the mail, SMS and contacts
 * actions to carry both. The third checks that mailing with nothing selected starts nothing, and
 * that saving contacts asks for GET_ACCOUNTS before the account chooser shows. check climbs from a
 * name's text view to its row to tap that row's check mark.
 */
package kr.co.lanleto.companity.org.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/**
 * The org list from the drawer: me, bookmarks and the departments; a department expands; search; selected
 * employees mailed, texted and saved to contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgListFragmentTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theOrgListShowsMeTheDepartmentsTheirEmployeesAndASearch() throws Exception {
        MainActivity main = OrgScreens.signIn();
        OrgListFragment orgList = OrgScreens.openOrgList(main);
        RecyclerView list = main.findViewById(R.id.orglist_recyclerview);
        for (String text : new String[] {"Me", "Kim Seoyeon", "Bookmarks", "All departments", "Management", "Sales"})
            assertNotNull(text, OrgScreens.find(list, text));
        // A department's employees are not listed until the department is expanded.
        assertNull(OrgScreens.find(list, "Park Jiho"));

        // Each currently bound row is checked for Sales in its department header view, and only
        // that row is clicked to expand it.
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

    /** Taps the check mark of the employee's row. */
    private static void check(RecyclerView list, String name) {
        ((View) OrgScreens.find(list, name).getParent().getParent().getParent()).findViewById(R.id.orglist_child_isselectimg).performClick();
    }

    @Test
    public void selectedEmployeesAreMailedTextedAndSavedToContacts() throws Exception {
        MainActivity main = OrgScreens.signIn();
        OrgScreens.openOrgList(main);
        RecyclerView list = main.findViewById(R.id.orglist_recyclerview);
        // Each department header's parent is clicked, and the loop waits for one known employee of
        // that department before expanding the next: Lee Minjun for Management, Choi Yuna for
        // Development.
        for (String dept : new String[] {"Management", "Development"}) {
            ((View) OrgScreens.find(list, dept).getParent()).performClick();
            StartApp.await(() -> OrgScreens.find(list, dept.equals("Management") ? "Lee Minjun" : "Choi Yuna") != null);
        }
        main.findViewById(R.id.org_list_select).performClick();
        // Select mode reveals the check marks; the first one found must be visible before any is
        // tapped.
        StartApp.await(() -> list.findViewById(R.id.orglist_child_isselectimg).getVisibility() == View.VISIBLE);
        check(list, "Lee Minjun");
        check(list, "Choi Yuna");

        main.findViewById(R.id.org_list_mail).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Each address is followed by a semicolon, the last one included.
        assertEquals("mailto:lee@example.com;choi@example.com;", mail.getDataString());
        main.findViewById(R.id.org_list_sms).performClick();
        assertEquals("smsto:010-1000-0100;010-1000-0103;", shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_CONTACTS);
        // With both permissions granted and one account present, the contact button opens the
        // account chooser, and picking the account writes the contacts.
        shadowOf(AccountManager.get(main)).addAccount(new Account("kim@example.com", "com.google"));
        main.findViewById(R.id.org_list_contact).performClick();
        View account = OrgScreens.find(main.findViewById(R.id.account_chooseDialog), "kim@example.com");
        account.performClick();
        List<ContentProviderOperation> inserts = shadowOf(main.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        // The resolver keeps the last batch: the second employee's raw contact, name, two numbers and e-mail.
        assertEquals(5, inserts.size());
        // resolveValueBackReferences needs results for earlier operations, so one result is passed
        // to let the name row's values be read.
        assertEquals("Choi Yuna", inserts.get(1).resolveValueBackReferences(new ContentProviderResult[] {new ContentProviderResult(1)}, 1)
                .getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        // Back closes the account chooser and hides its background.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.org_account_dialog_background).getVisibility());
    }

    @Test
    public void withNothingSelectedNothingIsSentAndTheAccountsPermissionIsAskedFirst() throws Exception {
        MainActivity main = OrgScreens.signIn();
        OrgListFragment orgList = OrgScreens.openOrgList(main);
        RecyclerView list = main.findViewById(R.id.orglist_recyclerview);
        ((View) OrgScreens.find(list, "Management").getParent()).performClick();
        StartApp.await(() -> OrgScreens.find(list, "Lee Minjun") != null);
        main.findViewById(R.id.org_list_select).performClick();
        main.findViewById(R.id.org_list_mail).performClick();
        // In select mode with nothing checked, the mail button starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        StartApp.await(() -> list.findViewById(R.id.orglist_child_isselectimg).getVisibility() == View.VISIBLE);
        check(list, "Lee Minjun");
        main.findViewById(R.id.org_list_contact).performClick();
        // Without GET_ACCOUNTS, the contact button only requests the permission and leaves the
        // chooser hidden. The grant is then delivered to the fragment by hand under request code
        // 101, after which the chooser is shown.
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, main.findViewById(R.id.org_account_dialog_background).getVisibility());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        orgList.onRequestPermissionsResult(101, new String[] {Manifest.permission.GET_ACCOUNTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, main.findViewById(R.id.org_account_dialog_background).getVisibility());
    }
}
