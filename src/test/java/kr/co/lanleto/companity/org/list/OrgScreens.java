package kr.co.lanleto.companity.org.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.StartApp;

/** What the org tests share: the org list opened from the drawer, and finding text on a screen. */
public class OrgScreens {
    /** The view showing text (its TextView), or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Signs in as kim; returns the main screen once its feed shows and a second has passed, as a person
     * looks at it (the feed sets itself up in a posted block).
     */
    public static MainActivity signIn() throws InterruptedException {
        MainActivity main = (MainActivity) StartApp.signIn("kim", "kim1234");
        StartApp.await(() -> ((ViewGroup) main.findViewById(R.id.feedRecycler)).getChildCount() > 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return main;
    }

    /** Taps the org list's row of the employee (a department's employees show once it is expanded). */
    static void tapRow(android.view.View list, String name) {
        ((View) find(list, name).getParent().getParent().getParent()).performClick();
    }

    /** Opens the org list from the drawer, once it shows the departments. */
    static OrgListFragment openOrgList(MainActivity main) throws InterruptedException {
        androidx.fragment.app.FragmentManager screens = main.getSupportFragmentManager();
        Object before = screens.findFragmentById(R.id.fragment_news_feed);
        main.findViewById(R.id.menu_org_list).performClick();
        StartApp.await(() -> screens.findFragmentById(R.id.fragment_news_feed) != before
                && find(screens.findFragmentById(R.id.fragment_news_feed).getView(), "Development") != null);
        return (OrgListFragment) screens.findFragmentById(R.id.fragment_news_feed);
    }
}
