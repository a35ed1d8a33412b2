package kr.co.lanleto.companity.create;

import static kr.co.lanleto.companity.org.list.OrgScreens.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import calendar.CalendarFragment;
import calendar.CalendarGridAdapter;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** What a person does on the editors' screens, for the editor tests. */
final class Editors {
    private Editors() {
    }

    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void frames(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the row holding the text once it is drawn. */
    static void tap(View root, String text) throws InterruptedException {
        frames(100);
        StartApp.await(() -> find(root, text) != null);
        View row = find(root, text);
        while (row.getParent() instanceof View && !row.isClickable())
            row = (View) row.getParent();
        row.performClick();
        frames(16);
    }

    /** Presses the positive button of the dialog on top (a confirm box, a time picker). */
    static void confirm() {
        frames(16);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(16);
    }

    /** Picks a day of next month on the calendar the editor has opened. */
    static void pickDay(Fragment editor, int day) throws InterruptedException {
        frames(100);
        StartApp.await(() -> editor.getChildFragmentManager().findFragmentById(R.id.datepicker_dialog_container) instanceof CalendarFragment);
        CalendarFragment calendar = (CalendarFragment) editor.getChildFragmentManager().findFragmentById(R.id.datepicker_dialog_container);
        ViewPager pager = calendar.getView().findViewById(R.id.calendar_viewpager);
        TextView shown = calendar.getView().findViewById(R.id.currentMonth);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        String label = android.text.format.DateFormat.format("MMMM yyyy", next).toString();
        int start = pager.getCurrentItem();
        for (int page = start - 2; page <= start + 2 && !shown.getText().toString().equals(label); page++) {
            pager.setCurrentItem(page, false);
            frames(100);
        }
        StartApp.await(() -> pager.findViewWithTag(pager.getCurrentItem()) instanceof RecyclerView
                && ((RecyclerView) pager.findViewWithTag(pager.getCurrentItem())).findViewHolderForAdapterPosition(
                        ((CalendarGridAdapter) ((RecyclerView) pager.findViewWithTag(pager.getCurrentItem())).getAdapter()).getFirstDayOffset() + day - 1) != null);
        RecyclerView month = pager.findViewWithTag(pager.getCurrentItem());
        CalendarGridAdapter grid = (CalendarGridAdapter) month.getAdapter();
        month.findViewHolderForAdapterPosition(grid.getFirstDayOffset() + day - 1).itemView.performClick();
        frames(400);
    }

    /** Opens the options menu of the feed's paper with the text and picks the item at the position. */
    static void menu(View feed, String paper, int position) throws InterruptedException {
        StartApp.await(() -> ((ViewGroup) feed).getChildCount() > 1);
        for (int i = 0; i < 100 && find(feed, paper) == null; i++) {
            feed.scrollBy(0, 200);
            frames(50);
            Thread.sleep(20);
        }
        View row = find(feed, paper);
        while (row.getParent() != feed)
            row = (View) row.getParent();
        row.findViewById(R.id.optionBtn).performClick();
        frames(16);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = first(popup.getContentView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The screen the activity (or a fragment of it) started for a result, of the given type. */
    static ShadowActivity.IntentForResult started(Activity activity, Class<? extends Activity> type) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(type.getName()))
                return next;
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /**
     * The intent as another activity gets it: the system passes intents between activities through a
     * parcel, so an extra is a copy there (Robolectric hands over the same objects).
     */
    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Hands the finished screen's result to the one that asked for it, by its request code
     * (ShadowActivity.receiveResult finds the code by the intent's filter, which two requests for the
     * same screen share).
     */
    static void deliver(Activity to, ShadowActivity.IntentForResult request, Activity from) {
        deliver(to, request, shadowOf(from).getResultCode(), parcelled(shadowOf(from).getResultIntent()));
    }

    static void deliver(Activity to, ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, to, "dispatchActivityResult",
                ReflectionHelpers.ClassParameter.from(String.class, null),
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data),
                ReflectionHelpers.ClassParameter.from(String.class, "result"));
        frames(16);
    }

    static List<String> rows(ServerRule server, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection con = server.store().connect(); ResultSet rs = con.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
