package kr.co.lanleto.companity.feed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import kr.co.lanleto.companity.HashSearchFragment;
import kr.co.lanleto.everwork.R;
import stubs.StartApp;

/** Test helper: finds what the screen shows and taps it as a user would. */
public final class Screens {
    private Screens() {
    }

    /** The shown text view under view whose text holds text, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Lets about a second pass, frame by frame, so that replies on their way arrive. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(25);
        }
    }

    /** Scrolls the list until a row shows text; returns that row. */
    public static View row(RecyclerView list, String text) throws InterruptedException {
        for (int round = 0; round < 50 && find(list, text) == null; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount() && find(list, text) == null; i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
        View view = find(list, text);
        while (view != null && view.getParent() != list)
            view = (View) view.getParent();
        // A row can be tapped once the list has laid out its latest data.
        if (view != null && list.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return row(list, text);
        }
        return view;
    }

    /** The screen on top of the feed (R.id.addcreate) once it is of the given type. */
    public static <T extends Fragment> T onTop(FragmentActivity main, Class<T> type) throws InterruptedException {
        StartApp.await(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.addcreate))
                && main.getSupportFragmentManager().findFragmentById(R.id.addcreate).getView() != null);
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.addcreate));
    }

    /** Searches the words from the feed's search bar; returns the search screen. */
    public static HashSearchFragment search(FragmentActivity main, String words) throws InterruptedException {
        main.findViewById(R.id.toolbar_search).performClick();
        ((EditText) main.findViewById(R.id.hash_search_txt)).setText(words);
        main.findViewById(R.id.toolbar_search).performClick();
        return onTop(main, HashSearchFragment.class);
    }

    /** Signs in and opens the paper whose feed row shows text. */
    public static <T extends Fragment> T openPaper(FragmentActivity main, String text, Class<T> screen) throws InterruptedException {
        RecyclerView feed = main.findViewById(R.id.feedRecycler);
        row(feed, text).performClick();
        return onTop(main, screen);
    }
}
