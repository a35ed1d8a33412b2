/*
 * Covers the start of the app: a launch that lands on Login, a correct sign-in that opens
 * MainActivity with the user's feed, drawer entries that each swap the fragment in the news-feed
 * container, and a wrong password that keeps the login screen. signIn types credentials and clicks
 * but does not wait, which suits the failure case. signedIn takes the activity that
 * StartApp.signIn returns and expects MainActivity. shows searches a view tree for text, and the
 * awaits poll it while content loads.
 */
package kr.co.lanleto.companity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.board.BoardListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.lanleto.companity.MainActivity;
import kr.co.lanleto.companity.WebViewFragment;
import kr.co.lanleto.everwork.R;
import stubs.ServerRule;
import stubs.StartApp;

/** The start: the launcher hands off to the sign-in screen, and signing in opens the feed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Returns the login activity as it is right after the click, so the caller decides what to
     * wait for; the instanceof check fails early if the launch did not open Login.
     */
    private Activity signIn(String id, String password) {
        Activity login = StartApp.launch();
        assertTrue(login instanceof Login);
        ((EditText) login.findViewById(R.id.login_id_edit)).setText(id);
        ((EditText) login.findViewById(R.id.login_pw_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /**
     * Depth-first search that returns true as soon as any TextView at or under view contains text
     * as a substring, so "Sales" would also match "Sales team"; a null view or a leaf of another
     * kind gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    private Activity signedIn() throws Exception {
        return StartApp.signIn("kim", "kim1234");
    }

    @Test
    public void signingInOpensTheFeedOfTheUsersPapers() throws Exception {
        Activity main = signedIn();
        assertTrue(main instanceof MainActivity);
        View feed = main.findViewById(R.id.feedRecycler);
        // The assert repeats the awaited condition, so the test fails here if the paper never
        // appears.
        StartApp.await(() -> shows(feed, "Which day do you prefer for the training?"));
        assertTrue(shows(feed, "Which day do you prefer for the training?"));
        // The writer's thumbnail (asked for as .jpg, seeded as .Jpg), not the error shape.
        ImageView avatar = feed.findViewById(R.id.userDP);
        StartApp.await(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theDrawerOpensTheTopLevelScreens() throws Exception {
        MainActivity main = (MainActivity) signedIn();
        FragmentManager screens = main.getSupportFragmentManager();
        // Each row pairs a drawer item id with the fragment class expected in
        // R.id.fragment_news_feed after the click; the two OrgListFragment classes come from
        // different packages, so both are written fully qualified.
        Object[][] entries = {{R.id.menu_board, BoardListFragment.class},
                {R.id.menu_org_list, kr.co.lanleto.companity.org.list.OrgListFragment.class},
                {R.id.menu_org_chart, ui.deptmap.OrgListFragment.class}, {R.id.menu_web, WebViewFragment.class}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            StartApp.await(() -> ((Class<?>) entry[1]).isInstance(screens.findFragmentById(R.id.fragment_news_feed)));
            assertTrue(((Class<?>) entry[1]).isInstance(screens.findFragmentById(R.id.fragment_news_feed)));
            // For the chart, the class check alone does not show anything was drawn, so
            // R.id.main_content must also gain at least one child.
            if (entry[1] == ui.deptmap.OrgListFragment.class) {
                ViewGroup chart = main.findViewById(R.id.main_content);
                StartApp.await(() -> chart.getChildCount() > 0);
                assertTrue(chart.getChildCount() > 0);
            }
        }
        main.findViewById(R.id.menu_settings).performClick();
        // Settings opens as a separate activity rather than a fragment, so the component of the
        // started intent is checked instead.
        assertEquals(UISettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordStaysOnTheSignInScreenWithTheServersMessage() throws Exception {
        Activity login = signIn("kim", "wrong");
        TextView message = login.findViewById(R.id.login_message_tv);
        StartApp.await(() -> message.getText().length() > 0);
        assertEquals("The ID or password is not correct.", message.getText().toString());
        // Null means no activity was started, so a failed sign-in stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
