/*
 * Drives the notice and schedule editors through the map screen and checks what comes back. For a
 * notice, the check is the attachment row the server stores; for a schedule event, it is the place
 * text left in the editor. Before each test, fine location is granted and the shadow
 * LocationManager is given a GPS fix, both before signing in. The pick helper follows the map
 * activity the editor started, runs the test's own picking step, presses OK and replays the map's
 * result into main. That replay has to happen before the editor's own OK or its place field can
 * show the picked place.
 */
package kr.co.lanleto.companity.create;

import static kr.co.lanleto.companity.create.Editors.confirm;
import static kr.co.lanleto.companity.create.Editors.frames;
import static kr.co.lanleto.companity.create.Editors.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import kr.co.lanleto.companity.DeadlineCreateFragment;
import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.companity.MapViewActivity;
import kr.co.lanleto.companity.NoticeCreateFragment;
import kr.co.lanleto.everwork.R;
import stubs.StartApp;

/** A place picked on the map by address search (a notice's) and by a long press (a schedule's). */
@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest extends EditorTest {
    /**
     * Runs before each test, so every test starts signed in as kim with the permission and the fix
     * already in place.
     */
    @Before
    public void signIn() throws Exception {
        // The person lets the app use the location; the device's GPS has a fix near Gangnam Station.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.4981);
        fix.setLongitude(127.0280);
        // The fix is stamped with the current wall-clock time instead of keeping a zero time.
        fix.setTime(System.currentTimeMillis());
        // Setting the fix on the application's shadow LocationManager makes it the location that
        // GPS reports to the app.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // main is not declared here; it is inherited from EditorTest, and top(), pick and the
        // tests all work through it.
        main = (MainActivity) StartApp.signIn("kim", "kim1234");
    }

    /** Follows the map the editor opened, lets the person pick there, presses OK and hands the result back. */
    void pick(java.util.function.Consumer<FragmentActivity> picking) throws InterruptedException {
        // The request returned here is used twice: its intent starts the map activity, and the
        // same intent later routes the map's result back to main.
        ShadowActivity.IntentForResult request = Editors.started(main, MapViewActivity.class);
        FragmentActivity map = (FragmentActivity) StartApp.follow(request.intent);
        // Gives the map activity and its map fragment time to lay out before the picking step
        // looks up their views.
        frames(100);
        picking.accept(map);
        // Pressing OK makes the map set its result code and intent, which the next line reads from
        // its shadow.
        map.findViewById(R.id.toolbar_ok).performClick();
        // Robolectric does not return an activity result by itself, so the map's code and intent
        // are handed to main against the original request.
        shadowOf(main).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // Lets the editor take in the returned place before the test continues with it.
        frames(100);
    }

    @Test
    public void aPlaceFoundByItsAddressIsAttachedToANotice() throws Exception {
        main.findViewById(R.id.noticeFab).performClick();
        StartApp.await(() -> top() instanceof NoticeCreateFragment);
        View editor = top().getView();
        ((EditText) editor.findViewById(R.id.notice_edit_txt)).setText("We meet at the city hall");
        // The notice is made official because, without that or picked receivers, the editor
        // refuses to post (see NoticeCreateFragmentTest).
        editor.findViewById(R.id.official_switch).performClick();
        editor.findViewById(R.id.opt_place_attach).performClick();
        pick(map -> {
            ((EditText) map.findViewById(R.id.map_place_search)).setText("sejong-daero");
            map.findViewById(R.id.map_search).performClick();
        });
        editor.findViewById(R.id.toolbar_ok).performClick();
        // confirm() answers the dialog that OK raises before the notice is sent.
        confirm();
        // The editor leaves the stack only after posting, so the server is queried only once it
        // has the new rows.
        StartApp.await(() -> top() == null);
        // rows joins each row's columns with '|'. MAX(PaperId) picks the newest paper, and the
        // expected row holds the address found by the search and its latitude and longitude.
        assertEquals(List.of("3|110 Sejong-daero, Jung-gu, Seoul|37.5663|126.9779"), rows(server,
                "SELECT AttachType, LocationName, Latitude, Longitude FROM PaperAttachment WHERE PaperId = (SELECT MAX(PaperId) FROM Paper)"));
    }

    @Test
    public void aLongPressOnTheMapPicksTheScheduleEventsPlace() throws Exception {
        main.findViewById(R.id.scheduleFab).performClick();
        // The wait also needs a view, because the editor's fields are read as soon as the wait
        // ends.
        StartApp.await(() -> top() instanceof DeadlineCreateFragment && top().getView() != null);
        View editor = top().getView();
        editor.findViewById(R.id.event_place_txt).performClick();
        pick(map -> {
            // The touches go to the view of the map fragment, not to the activity's root view.
            View surface = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
            // The point is 40 pixels right of the centre and 40 above it; on a 480 by 800 surface
            // it would be (280, 360).
            float x = surface.getWidth() / 2f + 40, y = surface.getHeight() / 2f - 40;
            long down = SystemClock.uptimeMillis();
            surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // The press is held for 1000 ms before it is released, longer than the platform's
            // usual long-press timeout of 500 ms.
            frames(1000);
            // The up event carries the down time plus 1000, so the gesture looks like a press held
            // for a whole second.
            surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y, 0));
        });
        // The editor shows the address of the pressed point followed by the place name.
        assertEquals("396 Gangnam-daero, Gangnam-gu, Seoul Gangnam Station", ((TextView) editor.findViewById(R.id.event_place_txt)).getText().toString());
    }
}
