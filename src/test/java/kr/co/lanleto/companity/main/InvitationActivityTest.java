/*
 * Builds InvitationActivity from an intent whose "invites" extra is a JSON array of two entries
 * and lays its list out by hand. The second entry has no appName and no fInvitedDate; its row
 * shows the fAppID value as the label and an empty date. Tapping that row finishes with RESULT_OK
 * and hands back that entry as JSON.
 */
package kr.co.lanleto.companity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.lanleto.everwork.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking one invitation from the list. */
@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest {
    @Test
    public void tappedInvitationIsReturned() {
        Intent intent = new Intent().putExtra("phoneNo", "010-1000-0101").putExtra("invites",
                "[{\"appName\":\"Feed\",\"name\":\"Sample Trading\",\"fInvitedDate\":0,\"userName\":\"Kim\"},"
                + "{\"fAppID\":\"app2\",\"name\":\"Other Co\"}]");
        InvitationActivity activity = Robolectric.buildActivity(InvitationActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.invitationList);
        // Measuring and laying out the list by hand gives it a 1000 by 1000 area, so both rows
        // exist as children before getChildAt is used.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("app2", ((TextView) list.getChildAt(1).findViewById(R.id.appLbl)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.date)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The regex pulls the "name" value out of the returned JSON string, so a match shows the
        // tapped entry was the one returned.
        assertEquals("Other Co", shadowOf(activity).getResultIntent().getStringExtra("selectedInvite").replaceAll(".*\"name\":\"([^\"]*)\".*", "$1"));
    }
}
