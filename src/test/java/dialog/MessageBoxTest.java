/*
 * Checks that a confirm-cancel message box tells its listener 1 when its positive button is
 * pressed and 2 when its negative button is pressed. It shows a fresh box on a Robolectric
 * activity for each press.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {
    @Test
    public void confirmReportsOneAndCancelTwo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One slot per round: slot 0 records the positive press and slot 1 the negative press, and
        // both are checked after the loop.
        final int[] pressed = new int[2];
        for (int i = 0; i < 2; i++) {
            final int slot = i;
            MessageBox box = new MessageBox(activity);
            box.setType("MsgBoxTypeConfirmCancel");
            box.setListener(button -> pressed[slot] = button);
            box.show(activity);
            ((AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(i == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            // Runs the work queued on the main looper, so a listener call the click queued has run
            // before the next box is shown and before the asserts.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, pressed[0]);
        assertEquals(2, pressed[1]);
    }
}
