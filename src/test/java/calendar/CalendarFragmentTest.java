/*
 * Hosts CalendarFragment inside a parent fragment that implements LongCallback, opens it on a
 * given date and taps a day cell. The tests check what the parent receives. For a future month it
 * receives midnight of the tapped day. For a past day on a deadline calendar it receives nothing,
 * and the time_histroy toast is shown. pickDay builds a fresh activity and host on each call.
 */
package calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.model3.LongCallback;
import kr.co.lanleto.everwork.R;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    /** A parent fragment, as the editors are: the calendar reports picked days to it. */
    public static class Host extends Fragment implements LongCallback {
        /**
         * -1 means no day has been reported; onTick overwrites it.
         */
        long picked = -1;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            // The frame carries the container id the calendar is added into.
            frame.setId(R.id.datepicker_dialog_container);
            return frame;
        }

        @Override
        public void onTick(long value) {
            picked = value;
        }
    }

    private Host host;

    /** Opens the calendar on the given date and taps the given day of that month. */
    private void pickDay(Calendar shown, int day, boolean deadline) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host = new Host();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        CalendarFragment calendar = new CalendarFragment();
        Bundle args = new Bundle();
        args.putLong("defalultValue", shown.getTimeInMillis());
        args.putBoolean("isCalendarDeadline", deadline);
        calendar.setArguments(args);
        // Adding through the host's child manager makes the host the calendar's parent fragment.
        host.getChildFragmentManager().beginTransaction().add(R.id.datepicker_dialog_container, calendar).commitNow();
        // Idling the main looper runs the pending work, so the pager's pages are built before they
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = calendar.getView().findViewById(R.id.calendar_viewpager);
        RecyclerView month = pager.findViewWithTag(500);
        CalendarGridAdapter grid = (CalendarGridAdapter) month.getAdapter();
        // The adapter position is the first-day offset plus day − 1. For example, an offset of 3
        // and day 20 taps position 22.
        month.findViewHolderForAdapterPosition(grid.getFirstDayOffset() + day - 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedDayIsReportedToTheParentAsMidnightOfThatDay() {
        Calendar shown = Calendar.getInstance();
        // A date one year ahead makes the 20th a future day, even on a deadline calendar.
        shown.add(Calendar.YEAR, 1);
        pickDay(shown, 20, true);

        Calendar expected = Calendar.getInstance();
        expected.set(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), 20, 0, 0, 0);
        // Calendar.set leaves the current milliseconds in place. Dividing by 1000 and multiplying
        // back drops them, giving exact midnight.
        assertEquals(expected.getTimeInMillis() / 1000 * 1000, host.picked);
    }

    @Test
    public void deadlineCalendarRefusesAPastDay() {
        Calendar shown = Calendar.getInstance();
        // Two months back, the 10th is always in the past.
        shown.add(Calendar.MONTH, -2);
        pickDay(shown, 10, true);

        // picked is still -1, so the parent was never called.
        assertEquals(-1, host.picked);
        assertEquals(host.getString(R.string.time_histroy), ShadowToast.getTextOfLatestToast());
    }
}
