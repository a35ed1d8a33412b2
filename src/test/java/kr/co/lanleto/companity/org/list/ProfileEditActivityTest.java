/*
 * Signs in, opens the org list and taps the user's own row, then follows each started screen in
 * turn: the profile card, the profile screen, then the edit screen. Each result is passed back by
 * hand, and at the end the org list is reopened to check that it reads the saved text. The photo
 * menu is opened by its background button and closed with back before any editing starts.
 */
package kr.co.lanleto.companity.org.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/**
 * One's own profile text, from one's own profile card (whose photo menu opens and closes): saved, shown,
 * and read back by the org list.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theProfileTextIsSavedAndReadBack() throws Exception {
        MainActivity main = OrgScreens.signIn();
        OrgScreens.openOrgList(main);
        OrgScreens.tapRow(main.findViewById(R.id.orglist_recyclerview), "Kim Seoyeon");
        Activity card = StartApp.follow(shadowOf(main).getNextStartedActivity());
        card.findViewById(R.id.org_empinfo_profile_change_btn_layout).performClick();
        Intent toManage = shadowOf(card).getNextStartedActivity();
        Activity manage = StartApp.follow(toManage);
        assertEquals("Ask me about the sales plan.", ((TextView) manage.findViewById(R.id.org_profile_profiletv)).getText().toString());
        // Opening the background photo menu must retitle the shared dialog; the next back press
        // closes only that dialog, so the screen stays open.
        manage.findViewById(R.id.org_profile_update_background_btn).performClick();
        assertEquals("Background photo", ((TextView) manage.findViewById(R.id.org_profile_title_tv)).getText().toString());
        manage.onBackPressed();
        assertEquals(View.GONE, manage.findViewById(R.id.org_profile_dialog).getVisibility());
        manage.findViewById(R.id.org_profile_update_btn).performClick();
        Intent toEdit = shadowOf(manage).getNextStartedActivity();
        Activity edit = StartApp.follow(toEdit);
        assertTrue(edit instanceof ProfileEditActivity);
        ((EditText) edit.findViewById(R.id.profieedit_edittext)).setText("  Back on Monday.  ");
        edit.findViewById(R.id.profileedit_savebtn).performClick();
        // Saving finishes the screen later, after the save completes, so the result code is read
        // only once the screen is finishing.
        StartApp.await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Robolectric does not pass results between activities by itself; receiveResult hands the
        // edit screen's result intent to the profile screen's onActivityResult.
        shadowOf(manage).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Back on Monday.", ((TextView) manage.findViewById(R.id.org_profile_profiletv)).getText().toString());
        manage.onBackPressed();
        // Back finishes the profile screen with a result, which is handed to the card the same way
        // so the card's profile line updates.
        shadowOf(card).receiveResult(toManage, Activity.RESULT_OK, shadowOf(manage).getResultIntent());
        assertEquals("Back on Monday.", ((TextView) card.findViewById(R.id.org_empinfo_profile)).getText().toString());

        // Reopening the list makes it load its rows again, so finding the new text shows the saved
        // profile was read back.
        OrgScreens.openOrgList(main);
        View list = main.findViewById(R.id.orglist_recyclerview);
        assertNotNull(OrgScreens.find(list, "Back on Monday."));
    }
}
