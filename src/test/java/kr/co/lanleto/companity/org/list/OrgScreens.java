package kr.co.lanleto.companity.org.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.everwork.R;
import stubs.StartApp;

/** What the org tests share: the org list opened from the drawer, and finding text on a screen. */
class OrgScreens {
    /** The view showing text (its TextView), or null. */
    static View find(View view, String text) {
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

    /** Signs in as kim and opens the org list from the drawer, once it shows the departments. */
    static OrgListFragment openOrgList(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.menu_org_list).performClick();
        View list = main.findViewById(R.id.fragment_news_feed);
        StartApp.await(() -> find(list, "Development") != null);
        return (OrgListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_news_feed);
    }
}
