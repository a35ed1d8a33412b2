/*
 * With a phone number but no "invites" extra, the invitation list has an adapter that holds no
 * items.
 */
package kr.co.lanleto.companity.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.lanleto.everwork.R;

/** The invitation list handed no invitations. */
@RunWith(RobolectricTestRunner.class)
public class InvitationListTest {
    @Test
    public void withoutInvitesTheListIsEmpty() {
        InvitationActivity activity = Robolectric.buildActivity(InvitationActivity.class,
                new Intent().putExtra("phoneNo", "010-1000-0101")).setup().get();
        // Calling getItemCount on the adapter directly also requires that an adapter is set.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.invitationList)).getAdapter().getItemCount());
    }
}
