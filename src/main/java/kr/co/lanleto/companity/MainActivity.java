package kr.co.lanleto.companity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.callback.OnValueChangedListener;
import app.image.BackPressHandler;
import app.util.PreferenceStore;

import kr.co.lanleto.companity.main.UISettingActivity;
import kr.co.lanleto.everwork.R;

/**
 * The main screen after sign-in: the news feed in a drawer layout. The drawer opens the other
 * top-level screens; editors and detail screens are added over the feed in R.id.addcreate.
 */
public class MainActivity extends BaseActivity implements NewsFeedFragment.MenuListener, OnValueChangedListener,
        WebViewFragment.WebHostListener, View.OnClickListener {

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        for (int id : new int[]{R.id.menu_feed, R.id.menu_board, R.id.menu_org_chart, R.id.menu_org_list,
                R.id.menu_web, R.id.menu_settings})
            findViewById(id).setOnClickListener(this);
        if (savedInstanceState == null)
            showFeed();
        handleExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
    }

    /**
     * A notification or the lock screen hands over a paper (paperKey in Companity mode), which
     * opens over the feed.
     */
    private void handleExtras(Intent intent) {
        if (intent.getBooleanExtra("emptyNotification", false))
            return;
        String paperKey = intent.getStringExtra("paperKey");
        if (intent.getBooleanExtra("ISCOMPANITYMODE", false) && paperKey != null) {
            Bundle args = new Bundle();
            args.putSerializable("paper_bundle", new app.model.SearchResult());
            args.putString("paperId", paperKey);
            args.putString("userId", new PreferenceStore(this).getString("UserFBId", intent.getStringExtra("UserFBId")));
            args.putInt("lastUserFeedback", 0);
            PaperDetailFragment fragment = new PaperDetailFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.addcreate, fragment).commit();
        }
    }

    private void showFeed() {
        NewsFeedFragment feed = new NewsFeedFragment();
        feed.setMenuListener(this);
        showScreen(feed);
    }

    private void showScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_news_feed, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = v.getId();
        if (id == R.id.menu_feed) {
            showFeed();
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, UISettingActivity.class));
        } else if (id == R.id.menu_web) {
            WebViewFragment web = new WebViewFragment();
            Bundle args = new Bundle();
            args.putString("url", new PreferenceStore(this).getString("WebServiceUrl", ""));
            web.setArguments(args);
            showScreen(web);
        }
    }

    @Override
    public void onMenuClick() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * A paper of the menu page carries a keyword; it opens on the web screen.
     */
    @Override
    public void onValueChanged(String key, boolean isChecked) {
    }

    @Override
    public void onNoSession() {
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onBackStep() {
        onBackPressed();
    }

    @Override
    public void onLogout() {
    }

    /**
     * The back key goes first to the screen on top (R.id.addcreate, then the main container)
     * when it handles back itself, then closes the drawer.
     */
    @Override
    public void onBackPressed() {
        for (int container : new int[]{R.id.addcreate, R.id.fragment_news_feed}) {
            Fragment top = getSupportFragmentManager().findFragmentById(container);
            if (top instanceof BackPressHandler && ((BackPressHandler) top).onBackPressed())
                return;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }
}
