package kr.co.lanleto.companity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.base.BaseActivity;
import app.board.BoardListFragment;
import app.board.BoardOption;
import app.callback.OnValueChangedListener;
import app.config.SessionInfo;
import app.image.BackPressHandler;
import app.image.PaperParser;
import app.login.RequestSender;
import app.model2.DataSet;
import app.util.PreferenceStore;

import callback.OrgCallback;
import host.OrgHost;
import kr.co.lanleto.companity.main.Login;
import kr.co.lanleto.companity.main.LockScreenActivity;
import kr.co.lanleto.companity.main.UISettingActivity;
import kr.co.lanleto.everwork.R;
import model.Department;
import model.EmpDto;
import presenter.ContactPresenter;

/**
 * The main screen after sign-in: the news feed in a drawer layout. The drawer opens the other
 * top-level screens; editors and detail screens are added over the feed in R.id.addcreate.
 */
public class MainActivity extends BaseActivity implements NewsFeedFragment.MenuListener, OnValueChangedListener,
        WebViewFragment.WebHostListener, OrgHost, OrgCallback, View.OnClickListener {

    private DrawerLayout drawerLayout;
    private kr.co.lanleto.companity.org.list.OrgListFragment orgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        for (int id : new int[]{R.id.menu_feed, R.id.menu_board, R.id.menu_org_chart, R.id.menu_org_list,
                R.id.menu_web, R.id.menu_settings})
            findViewById(id).setOnClickListener(this);
        if (savedInstanceState == null) {
            showFeed();
            handleExtras(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
    }

    /**
     * A notification or the lock screen hands over a paper (paperKey in Companity mode): it is
     * loaded by its key, then opens over the feed.
     */
    private void handleExtras(Intent intent) {
        if (intent.getBooleanExtra("emptyNotification", false))
            return;
        final String paperKey = intent.getStringExtra("paperKey");
        if (intent.getBooleanExtra("ISCOMPANITYMODE", false) && paperKey != null) {
            new RequestSender(this, (data, key, action) -> {
                if (data != null && data.tables.size() > 0 && data.tables.get(0).rows.size() > 0 && !isFinishing())
                    showPaper(PaperParser.paperFromRecord(data.tables.get(0).rows.get(0)), paperKey, intent);
            }, 0, null).sendList("_SCAMobile_GetPaperWithFeedback", new ArrayList<>(Arrays.asList(
                    String.valueOf(SessionInfo.companySeq), String.valueOf(SessionInfo.empSeq), paperKey)), true);
        }
    }

    private void showPaper(app.model.SearchResult paper, String paperKey, Intent intent) {
        Bundle args = new Bundle();
        args.putSerializable("paper_bundle", paper);
        args.putString("paperId", paperKey);
        args.putString("userId", new PreferenceStore(this).getString("UserFBId", intent.getStringExtra("UserFBId")));
        args.putInt("lastUserFeedback", 0);
        PaperDetailFragment fragment = new PaperDetailFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.addcreate, fragment).commitAllowingStateLoss();
    }

    private void showFeed() {
        NewsFeedFragment feed = new NewsFeedFragment();
        feed.setMenuListener(this);
        showScreen(feed);
    }

    private void showScreen(Fragment fragment) {
        if (orgActions != null && fragment != orgList)
            orgActions.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_news_feed, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = v.getId();
        if (id == R.id.menu_feed) {
            showFeed();
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, UISettingActivity.class));
        } else if (id == R.id.menu_board) {
            showBoards();
        } else if (id == R.id.menu_org_chart) {
            ui.deptmap.OrgListFragment chart = new ui.deptmap.OrgListFragment();
            showScreen(chart);
            getSupportFragmentManager().executePendingTransactions();
            chart.loadOrgTree();
            if (orgList == null)
                loadChartEmployees();
        } else if (id == R.id.menu_org_list) {
            orgList = new kr.co.lanleto.companity.org.list.OrgListFragment();
            showScreen(orgList);
            showOrgActions();
        } else if (id == R.id.menu_web) {
            WebViewFragment web = new WebViewFragment();
            Bundle args = new Bundle();
            args.putString("url", new PreferenceStore(this).getString("WebServiceUrl", ""));
            web.setArguments(args);
            showScreen(web);
        }
    }

    private View orgActions;
    private boolean orgSelecting;

    /**
     * The org list's host controls, under it: search mode, selection mode, and mail, SMS or contacts
     * for the selected employees.
     */
    private void showOrgActions() {
        orgSelecting = false;
        if (orgActions == null) {
            ViewGroup screen = findViewById(R.id.choicelayout);
            orgActions = getLayoutInflater().inflate(R.layout.org_list_actions, screen, false);
            screen.addView(orgActions);
            View.OnClickListener actions = v -> {
                int id = v.getId();
                if (id == R.id.org_list_search)
                    orgList.setSearchMode(!orgList.isSearchMode());
                else if (id == R.id.org_list_select)
                    orgList.setSelectAll(orgSelecting = !orgSelecting);
                else
                    orgList.onContactAction(id == R.id.org_list_mail ? "MAIL" : id == R.id.org_list_sms ? "SMS" : "CONTACT");
            };
            for (int id : new int[]{R.id.org_list_search, R.id.org_list_select, R.id.org_list_mail, R.id.org_list_sms, R.id.org_list_contact})
                orgActions.findViewById(id).setOnClickListener(actions);
        }
        orgActions.setVisibility(View.VISIBLE);
    }

    /** The board screen opens with the company's boards, which the server lists first. */
    private void showBoards() {
        RequestSender sender = new RequestSender(this, new RequestSender.ResultListener() {
            @Override
            public void onResult(DataSet.Database data, String key, String action) {
                if (data == null || isFinishing())
                    return;
                ArrayList<BoardOption> boards = new ArrayList<>();
                for (DataSet.Row row : data.tables.getTable(0).rows)
                    boards.add(new BoardOption(row.getValueByColumn("Key"), row.getValueByColumn("BoardSeq"),
                            row.getValueByColumn("BoardName"), row.getValueByColumn("Sort")));
                BoardListFragment board = new BoardListFragment();
                board.setBoards(boards);
                board.setMenuListener(MainActivity.this);
                showScreen(board);
            }
        }, 0, null);
        sender.sendMenuBoardQuery(String.valueOf(SessionInfo.companySeq), String.valueOf(SessionInfo.appId),
                String.valueOf(SessionInfo.userSeq), "");
    }

    @Override
    public void onMenuClick() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * A paper of the menu page carries a keyword, a program of the company's menu: the feed has
     * nothing to show for it.
     */
    @Override
    public void onValueChanged(String key, boolean isChecked) {
    }

    /** The web page lost its session: sign in again on the lock screen. */
    @Override
    public void onNoSession() {
        startActivity(new Intent(this, LockScreenActivity.class).putExtra("relock", true));
    }

    /** The web page could not load: back to the feed. */
    @Override
    public void onLoadFailed() {
        showFeed();
    }

    /** The web page cannot go back any further: back to the feed. */
    @Override
    public void onBackStep() {
        showFeed();
    }

    /** The web page asks to log out: the sign-in screen opens anew. */
    @Override
    public void onLogout() {
        new PreferenceStore(this).putString("IsLoggedIn", "0");
        startActivity(new Intent(this, Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public void onOrgDataLoaded() {
    }

    @Override
    public boolean canShowOrgTree() {
        return true;
    }

    @Override
    public void onDeptSelectionChanged(ArrayList<Department> selected) {
    }

    /** The chart's employees come from the org list, or from its loader when the chart opened first. */
    @Override
    public HashMap<Integer, List<Integer>> getDeptToEmpMap() {
        return orgList == null ? chartDeptToEmp : orgList.getDeptEmpMap();
    }

    @Override
    public HashMap<Integer, EmpDto> getEmpInfoMap() {
        return orgList == null ? chartEmpInfo : orgList.getEmpDtoMap();
    }

    private final HashMap<Integer, List<Integer>> chartDeptToEmp = new HashMap<>();
    private final HashMap<Integer, EmpDto> chartEmpInfo = new HashMap<>();

    /** The org list's loader fills the chart's maps from its employees' table (2), as the org list does. */
    private void loadChartEmployees() {
        new ContactPresenter(this, new ContactPresenter.ContactPresenterListener() {
            @Override
            public void onListResult(DataSet.Database result) {
                if (result == null || result.tables.size() < 3)
                    return;
                for (DataSet.Row row : result.tables.get(2).rows) {
                    int empSeq = Integer.parseInt(row.getValueByColumn("EmpSeq"));
                    int deptSeq = Integer.parseInt(row.getValueByColumn("DeptSeq"));
                    chartEmpInfo.put(empSeq, new EmpDto(0, empSeq, row.getValueByColumn("EmpName"), deptSeq,
                            row.getValueByColumn("DeptName"), row.getValueByColumn("CellPhone"), row.getValueByColumn("Extension"),
                            row.getValueByColumn("Email"), row.getValueByColumn("PosName"), row.getValueByColumn("ProfileContent")));
                    List<Integer> seqs = chartDeptToEmp.computeIfAbsent(deptSeq, k -> new ArrayList<>());
                    if (!seqs.contains(empSeq))
                        seqs.add(empSeq);
                }
            }
        }).loadContacts();
    }

    @Override
    public void onDataLoaded() {
    }

    /**
     * The back key closes the org list's account chooser first; it goes then to the screen on top
     * (R.id.addcreate, then the main container) when it handles back itself, then closes the drawer.
     */
    @Override
    public void onBackPressed() {
        View accounts = findViewById(R.id.org_account_dialog_background);
        if (accounts != null && accounts.getVisibility() == View.VISIBLE) {
            orgList.hideAccountDialog();
            return;
        }
        for (int container : new int[]{R.id.addcreate, R.id.fragment_news_feed}) {
            Fragment top = getSupportFragmentManager().findFragmentById(container);
            if (top instanceof BackPressHandler && ((BackPressHandler) top).onBackPressed())
                return;
            if (top instanceof WebViewFragment) {
                ((WebViewFragment) top).goBack();
                return;
            }
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }
}
