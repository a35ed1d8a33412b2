/*
 * Fetches a directory result through ContactPresenter and turns it into two lists: an organization
 * list (own entry, bookmarked employees, and departments whose members are added on expansion) and
 * a search list filtered from the employee rows. loadData starts the fetch and a blocking progress
 * dialog. onListResult fills deptEmpSeqMap and empDtoMap first, because bookmark lookup, the
 * department rows and later expansion all read those two maps. The searchMode flag decides which
 * adapter supplies the selected employees for contact export, mail and SMS. Saving contacts needs
 * two runtime permissions, GET_ACCOUNTS to list accounts and WRITE_CONTACTS to write, and each
 * falls back to a snackbar that opens the app settings screen.
 */
package kr.co.lanleto.companity.org.list;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.util.DataSetHelper;
import app.util.PreferenceStore;

import callback.OrgCallback;
import app.config.SessionInfo;
import app.store.MessageDatabase;
import app.model2.DataSet;
import kr.co.lanleto.companity.controls.LoadingView;
import kr.co.lanleto.everwork.R;
import model.EmpDto;
import presenter.ContactPresenter;

/**
 * Shows the organization list (own entry, bookmarks and departments) and a separate search list,
 * both filled from the result delivered to onListResult.
 */
public class OrgListFragment extends Fragment
        implements  OrgEmployeeAdapter.OrgListListener, ContactPresenter.ContactPresenterListener, View.OnClickListener, EmployeeListAdapter.OnEmployeeClickListener {

    /**
     * Set by onAttach when the host implements OrgCallback, or by setCallback. onListResult calls
     * onDataLoaded on it only when it is not null.
     */
    private OrgCallback callback;

    private RecyclerView orgListView;
    private RecyclerView searchListView;
    private OrgEmployeeAdapter orgListAdapter;
    private EmployeeListAdapter searchAdapter;

    private RelativeLayout showSearchButton;
    private RelativeLayout searchLayout;
    private EditText searchEdit;
    /**
     * True while the search view is shown. onContactAction, onRequestPermissionsResult and
     * setSelectAll use it to pick the search adapter over the organization adapter.
     */
    private boolean searchMode;

    private ContactPresenter contactPresenter;
    private ProgressDialog progressDialog;
    private Context context;

    private PreferenceStore prefs;
    /**
     * Maps each deptSeq to the empSeq values read under it, each listed once. loadEmployees
     * rebuilds it, onDeptExpand reads it, and onListResult checks it when adding department rows.
     */
    private HashMap<Integer, List<Integer>> deptEmpSeqMap = new HashMap<>();
    /**
     * Maps empSeq to the EmpDto of the last row read for it, because put replaces earlier rows.
     * Bookmark lookup and department expansion take their EmpDto from here.
     */
    private HashMap<Integer, EmpDto> empDtoMap = new HashMap<>();

    private LinearLayout        accountDialogContainer;
    private RelativeLayout      accountDialogBackground;



    /**
     * Returning true from onTouch consumes every touch on the organization list, so it can't
     * scroll or be clicked while the account chooser is up. Each call replaces the previous
     * listener.
     */
    private void setTouchBlocked(boolean blocked) {
        orgListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return blocked;
            }
        });
    }

    /**
     * Only changes visibility. The touch block is set separately by showAccounts after this call.
     */
    private void showAccountDialog(){
        accountDialogBackground.setVisibility(View.VISIBLE);
        accountDialogContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one account button. Selecting it writes every given employee as a contact under the
     * chosen account type and name, with the cell phone and extension as the two numbers.
     */
    private void addAccountButton(ArrayList<EmpDto> employees, String accountName, String accountIcon, final int index) {
        LinearLayout accountBtn =
                new AccountDialog(context, new AccountDialog.AccountSelectListener() {
                    @Override
                    public void onAccountSelected(String accountName, String accountType) {
                        // Without WRITE_CONTACTS this tap saves nothing. Request 102 is answered
                        // in onRequestPermissionsResult only by a toast, so the account must be
                        // picked again once the permission is granted.
                        if (ContextCompat.checkSelfPermission(requireActivity(),
                                Manifest.permission.WRITE_CONTACTS) ==  PackageManager.PERMISSION_GRANTED) {
                            for (EmpDto emp : employees) {
                                String[] telNumbers = { emp.getCellPhone(), emp.getExtension() };
                                String[] accountInfo = { accountType, accountName };
                                DataSetHelper.saveContact(context, accountInfo, emp.getName(), telNumbers, emp.getEmail());
                            }
                            Toast.makeText(context, getResources().getString(R.string.org_empinfo_message_save),
                                    Toast.LENGTH_SHORT).show();
                        } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                            //Show message for permission (explain)
                            Snackbar.make(requireActivity()
                                    .findViewById(R.id.choicelayout),
                                    R.string.account_permission_info, Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getString(R.string.ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Build intent that displays the App settings screen.
                                            Intent intent = new Intent();
                                            intent.setAction(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package",
                                                    requireActivity().getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                        } else {
                            requestPermissions(
                                    new String[]{ Manifest.permission.WRITE_CONTACTS },
                                    102);
                        }
                    }
                }, accountIcon, accountName);
        // The tag and id let a button be found either by the value passed as the second argument
        // or by its position in the accounts array.
        accountBtn.setTag(accountName);
        accountBtn.setId(index);

        accountBtn.setBackgroundResource(R.drawable.layout_boxbackground);
        accountDialogContainer.addView(accountBtn);
    }

    /**
     * Reads every row of the employee table into an EmpDto, stamps it with the last-queried value
     * kept in MessageDatabase, and fills the search adapter, empDtoMap and deptEmpSeqMap. Both
     * maps are cleared first, so a repeated result rebuilds them rather than adding to them.
     */
    private void loadEmployees(DataSet.Table resultTable) {

        deptEmpSeqMap.clear();
        empDtoMap.clear();

        int i = 0, empSeq = 0, deptSeq = 0;
        String empName = "", deptName = "", posName = "", cellPhone= "", extension= "", email= "", profileContent= "";
        for (i = 0; i < resultTable.rows.size(); i++) {

            if (resultTable.columns.hasColumn("EmpName"))
                empName = resultTable.rows.getRow(i).getValueByColumn("EmpName");

            // EmpSeq and DeptSeq go through Integer.parseInt, so a non-numeric value throws
            // NumberFormatException. That ends the loop, and the outer try in onListResult catches
            // it.
            if (resultTable.columns.hasColumn("EmpSeq"))
                if (resultTable.rows.getRow(i).getValueByColumn("EmpSeq") != null)
                    empSeq = Integer.parseInt(resultTable.rows.getRow(i).getValueByColumn("EmpSeq"));

            if (resultTable.columns.hasColumn("DeptSeq"))
                if (resultTable.rows.getRow(i).getValueByColumn("DeptSeq") != null)
                    deptSeq = Integer.parseInt(resultTable.rows.getRow(i).getValueByColumn("DeptSeq"));

            if (resultTable.columns.hasColumn("DeptName"))
                deptName = resultTable.rows.getRow(i).getValueByColumn("DeptName");

            if (resultTable.columns.hasColumn("PosName"))
                posName = resultTable.rows.getRow(i).getValueByColumn("PosName");

            if (resultTable.columns.hasColumn("CellPhone"))
                cellPhone = resultTable.rows.getRow(i).getValueByColumn("CellPhone");

            if (resultTable.columns.hasColumn("Extension"))
                extension = resultTable.rows.getRow(i).getValueByColumn("Extension");

            if (resultTable.columns.hasColumn("Email"))
                email = resultTable.rows.getRow(i).getValueByColumn("Email");

            if (resultTable.columns.hasColumn("ProfileContent"))
                profileContent = resultTable.rows.getRow(i).getValueByColumn("ProfileContent");

            EmpDto emp = new EmpDto(0, empSeq, empName, deptSeq, deptName, cellPhone,
                extension, email, posName, profileContent);

            // The helper is fetched and closed once per row. The lookup is keyed by the empSeq as
            // text together with the session's dsnBis, token and companySeq.
            MessageDatabase dbHelper = MessageDatabase.getInstance(context);
            String lastQueried = dbHelper.getLastQueried(String.valueOf(empSeq),
                SessionInfo.dsnBis, SessionInfo.sessionToken,
                SessionInfo.companySeq, false);
            dbHelper.close();

            emp.setLastQueried(lastQueried);

            //사원 리스트의 EmpDto 는 searchAdapter 에 load
            if (empSeq != SessionInfo.empSeq && !empDtoMap.containsKey(empSeq))
                searchAdapter.addItem(emp);

            // This put must stay after the containsKey test above. That way only the first row for
            // an empSeq reaches the search list, and the signed-in employee (SessionInfo.empSeq)
            // never does.
            empDtoMap.put(empSeq, emp);
            // Example: rows (emp 7, dept 3), (emp 9, dept 3) and (emp 7, dept 3) give {3: [7, 9]},
            // because the contains test drops the repeat.
            if (deptEmpSeqMap.containsKey(deptSeq)) {
                List<Integer> empSeqList = deptEmpSeqMap.get(deptSeq);
                if (!empSeqList.contains(empSeq))
                    empSeqList.add(empSeq);
            } else {
                List<Integer> empSeqList = new ArrayList<>();
                empSeqList.add(empSeq);
                deptEmpSeqMap.put(deptSeq, empSeqList);
            }
        }
    }

    /**
     * Passes the already lowercased query straight to the search adapter, which decides how rows
     * match.
     */
    private void filterEmployees(String query) {
        searchAdapter.filter(query);
    }

    /**
     * Swaps the organization list for the search list and slides the search field in from the
     * left. Once the field lands, the search button slides out past the right edge and the
     * keyboard is toggled.
     */
    private void showSearchView() {
        orgListView.setVisibility(View.INVISIBLE);
        searchListView.setVisibility(View.VISIBLE);
        int windowWidth = getResources().getDisplayMetrics().widthPixels;

        searchLayout.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();

        // getDimension returns pixels, so on a 1080-pixel-wide screen the field moves from x =
        // -1080 to the margin value.
        final ObjectAnimator upAni = ObjectAnimator.ofFloat(searchLayout, "x", -windowWidth, getResources().getDimension(R.dimen.organization_list_recentview_margin_right));
        upAni.setDuration(200);
        upAni.start();

        // With width 1080, margin 16 and button size 48, the button starts at 1080 - (16 + 48) =
        // 1016, its resting place, and ends at 1080, just off screen.
        final ObjectAnimator xAni = ObjectAnimator.ofFloat(showSearchButton, "x", windowWidth - (getResources().getDimension(R.dimen.organization_list_recentview_margin_right) + getResources().getDimension(R.dimen.organization_list_recentview_width_height)), windowWidth);
        xAni.setDuration(200);
        upAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The button move and the keyboard wait for the field to finish sliding, so the
                // two animations run one after the other.
                xAni.start();
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInputFromWindow flips the keyboard state, with SHOW_FORCED as the flag
                // used for showing it on the search field's window.
                imm.toggleSoftInputFromWindow(searchEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Creates the dialog only when none exists, so calling loadData again while loading doesn't
     * stack dialogs. The dialog can't be cancelled by the user and goes away only through
     * hideProgress.
     */
    private void showProgress() {
        //Show progress bar
        if (progressDialog == null) {
            Activity activity = requireActivity();
            progressDialog = new ProgressDialog(activity, R.style.SpinnerTheme);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The dialog's content is replaced by a frame holding a centred LoadingView, sized
            // from loading_anim_size.
            FrameLayout layout = new FrameLayout(activity);
            LoadingView loading = new LoadingView(activity);
            int px = (int) getResources().getDimension(R.dimen.loading_anim_size);
            loading.setLayoutParams(new FrameLayout.LayoutParams(px,px, Gravity.CENTER));
            layout.addView(loading);
            progressDialog.setContentView(layout);
            loading.startAnimation();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (context instanceof OrgCallback)
            callback = (OrgCallback) context;
    }

    /**
     * Keeps the host as callback only if it implements OrgCallback. Otherwise callback stays as
     * setCallback left it, or null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OrgCallback)
            callback = (OrgCallback) context;
    }

    /**
     * Looks up both lists and the search controls, so it must run before onCreateView attaches
     * adapters to orgListView and searchListView.
     */
    private void bindViews(final View fragmentView) {
        orgListView = (RecyclerView) fragmentView.findViewById(R.id.orglist_recyclerview);
        searchListView = (RecyclerView) fragmentView.findViewById(R.id.orglist_searchView);

        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager can't be
        // attached to two lists at once.
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        llm.setReverseLayout(false);
        orgListView.setLayoutManager(llm);

        LinearLayoutManager llm2 = new LinearLayoutManager(context);
        llm2.setOrientation(LinearLayoutManager.VERTICAL);
        llm2.setReverseLayout(false);
        searchListView.setLayoutManager(llm2);

        showSearchButton = (RelativeLayout) fragmentView.findViewById(R.id.show_edittxt_btn);

        RelativeLayout topLayout = (RelativeLayout) fragmentView.findViewById(R.id.orglist_toplayout);
        searchLayout = (RelativeLayout) fragmentView.findViewById(R.id.orglist_edittxt_layout);
        searchEdit = (EditText) fragmentView.findViewById(R.id.orglist_edittxt);

        Button searchBtn = (Button) fragmentView.findViewById(R.id.searchbtn);

        showSearchButton.setOnClickListener(this);
        // Both buttons go to onClick, which acts only on show_edittxt_btn, so a tap on searchbtn
        // does nothing there.
        searchBtn.setOnClickListener(this);

        accountDialogContainer = (LinearLayout) fragmentView.findViewById(R.id.account_chooseDialog);
        accountDialogBackground = (RelativeLayout) fragmentView.findViewById(R.id.org_account_dialog_background);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "Kim" filters with "kim". Clearing the field empties the search
                // list instead of listing everyone.
                String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                if (!text.isEmpty()) {
                    filterEmployees(text);
                } else {
                    searchAdapter.clearItems();
                }
            }
        });

        searchListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The keyboard is hidden as soon as
                // the user drags the results.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Adds the three section headers in order (own entry, bookmarks, all) before any data arrives,
     * so the items from onListResult go under headers that already exist.
     */
    private void setupHeaders() {
        String[] header = {
                context.getResources().getString(R.string.org_emplist_header_me),
                context.getResources().getString(R.string.org_emplist_header_bookmark),
                context.getResources().getString(R.string.org_emplist_header_all)
        };
        for (String head : header) {
            orgListAdapter.addSectionHeader(head);
        }
    }

    /**
     * Clearing the text also clears the results through the text watcher. The animation then
     * reverses showSearchView: the button slides back to its resting x first, and the field slides
     * off to the left only after that.
     */
    private void hideSearchView() {
        searchEdit.setText("");
        final int windowWidth = getResources().getDisplayMetrics().widthPixels;
        final ObjectAnimator upAni = ObjectAnimator.ofFloat(searchLayout, "x", getResources().getDimension(R.dimen.organization_list_recentview_margin_right), -windowWidth);
        upAni.setDuration(200);
        final ObjectAnimator xAni = ObjectAnimator.ofFloat(showSearchButton, "x", windowWidth, windowWidth - (getResources().getDimension(R.dimen.organization_list_recentview_margin_right) + getResources().getDimension(R.dimen.organization_list_recentview_width_height)));
        xAni.setDuration(200);
        xAni.start();
        xAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                upAni.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Undoes both showAccountDialog and the touch block that showAccounts set.
     */
    public void hideAccountDialog(){
        accountDialogBackground.setVisibility(View.GONE);
        accountDialogContainer.setVisibility(View.GONE);
        setTouchBlocked(false);
    }

    /**
     * Nulls the field after dismissing, so the next showProgress builds a fresh dialog.
     */
    private void hideProgress() {
        //Hide progress bar
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Dismisses a dialog still showing when the fragment is destroyed before a result arrived.
     */
    @Override
    public void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    /**
     * Rebuilds the account chooser for the given employees. The container's first child is kept,
     * the later buttons are removed, and one button is added per device account. Then the dialog
     * is shown and the organization list stops taking touches.
     */
    public void showAccounts(final ArrayList<EmpDto> list) {
        //Remove all but first button
        accountDialogContainer.removeViews(1, accountDialogContainer.getChildCount() - 1);

        //Load accounts
        String[][] accounts = DataSetHelper.getAccountsArray(requireActivity());

        for (int i = 0; i < accounts.length; i++) {
            // Each row of accounts holds the account type at [0] and its name at [1]. The button ids run
            // 0..n-1.
            addAccountButton(list, accounts[i][0], accounts[i][1], i);
        }

        showAccountDialog();
        setTouchBlocked(true);
    }

    public void sendMail(ArrayList<EmpDto> employees) {
        String emails = "mailto:";

        for (final EmpDto emp : employees) {
            if (emp != null) {
                if (!emp.getEmail().isEmpty()) {
                    emails += emp.getEmail() + ";";
                }
            }
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.EMPTY);
        intent.setData(Uri.parse(emails));
        context.startActivity(intent);

    }

    /**
     * Same pattern as sendMail, but with cell phone numbers, giving for example
     * "smsto:0101;0102;".
     */
    public void sendSms(ArrayList<EmpDto> employees) {
        String smss = "smsto:";

        for (final EmpDto emp : employees) {
            if (emp != null) {
                if (!emp.getCellPhone().isEmpty()) {
                    smss += emp.getCellPhone() + ";";
                }
            }
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smss));
        context.startActivity(intent);
    }

    /**
     * The flag is set before the views change. Leaving search also empties the search results and
     * brings the organization list back.
     */
    public void setSearchMode(boolean enabled) {
        searchMode = enabled;
        if( searchMode ) {
            showSearchView();
        } else {
            hideSearchView();
            searchAdapter.clearItems();
            orgListView.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the field itself, so a caller sees it cleared and refilled by the next
     * loadEmployees.
     */
    public HashMap<Integer, List<Integer>> getDeptEmpMap() {
        return deptEmpSeqMap;
    }

    /**
     * Only onListResult reacts to presenter events; these callbacks are left empty.
     */
    @Override
    public void onLoadStart(DataSet.Database _rs) { }

    @Override
    public void onLoadFinish(DataSet.Database _rs) {

    }

    @Override
    public void onLoadError(DataSet.Database _rs) {

    }

    @Override
    public void onLoadCancel(DataSet.Database _rs) {

    }

    @Override
    public void onRefresh(DataSet.Database _rs) {

    }

    /**
     * Reads a three-table result: table 0 row 0 is the signed-in employee, table 2 holds the
     * employee rows and table 1 the departments. Table 2 is loaded before the bookmarks and
     * departments because both read the maps it fills. The two try blocks are separate, so a
     * failure while reading employees or bookmarks still lets the departments load. Reaching the
     * end hides the progress and tells the callback.
     */
    @Override
    public void onListResult(DataSet.Database _result) {
        DataSetHelper.logDataSet(_result);
        try {
            int empSeq = 0;
            int deptSeq = 0;
            String empName = "";
            String deptName = "";
            String posName = "";
            String cellPhone = "";
            String extension = "";
            String email = "";
            String profileContent = "";
            String lastQueried = "";

            if (_result.tables.size() > 0) {
                if (_result.tables.get(0).rows.size() > 0) {
                    //Show My information
                    if (_result.tables.get(0).columns.hasColumn("EmpName"))
                        empName = _result.tables.get(0).rows.getRow(0).getValueByColumn("EmpName");
                    if (_result.tables.get(0).columns.hasColumn("EmpSeq"))
                        if (_result.tables.get(0).rows.getRow(0).getValueByColumn("EmpSeq") != null)
                            empSeq = Integer.parseInt(_result.tables.get(0).rows.getRow(0).getValueByColumn("EmpSeq"));
                    if (_result.tables.get(0).columns.hasColumn("DeptSeq"))
                        if (_result.tables.get(0).rows.getRow(0).getValueByColumn("DeptSeq") != null)
                            deptSeq = Integer.parseInt(_result.tables.get(0).rows.getRow(0).getValueByColumn("DeptSeq"));
                    if (_result.tables.get(0).columns.hasColumn("DeptName"))
                        deptName = _result.tables.get(0).rows.getRow(0).getValueByColumn("DeptName");
                    if (_result.tables.get(0).columns.hasColumn("PosName"))
                        posName = _result.tables.get(0).rows.getRow(0).getValueByColumn("PosName");
                    if (_result.tables.get(0).columns.hasColumn("CellPhone"))
                        cellPhone = _result.tables.get(0).rows.getRow(0).getValueByColumn("CellPhone");
                    if (_result.tables.get(0).columns.hasColumn("Extension"))
                        extension = _result.tables.get(0).rows.getRow(0).getValueByColumn("Extension");
                    if (_result.tables.get(0).columns.hasColumn("Email"))
                        email = _result.tables.get(0).rows.getRow(0).getValueByColumn("Email");
                    if (_result.tables.get(0).columns.hasColumn("ProfileContent"))
                        profileContent = _result.tables.get(0).rows.getRow(0).getValueByColumn("ProfileContent");
                    // LastDateTime only keys the profile image download. The EmpDto's own
                    // last-queried value comes from MessageDatabase below and overwrites this
                    // variable.
                    if (_result.tables.get(0).columns.hasColumn("LastDateTime"))
                        lastQueried = _result.tables.get(0).rows.getRow(0).getValueByColumn("LastDateTime");
                    if (_result.tables.get(0).columns.hasColumn("Photo")) {
                        String photoUrl = _result.tables.get(0).rows.getRow(0).getValueByColumn("Photo");
                        if (!photoUrl.isEmpty()) {
                            orgListAdapter.downloadProfileImage(photoUrl, lastQueried);
                        }
                    }

                    EmpDto emp = new EmpDto(0, empSeq, empName, deptSeq, deptName, cellPhone,
                        extension, email, posName, profileContent);

                    MessageDatabase dbHelper = MessageDatabase.getInstance(context);
                    lastQueried = dbHelper.getLastQueried(String.valueOf(empSeq),
                            SessionInfo.dsnBis, SessionInfo.sessionToken,
                            SessionInfo.companySeq, false);
                    dbHelper.close();

                    emp.setLastQueried(lastQueried);

                    // The own entry is added with the session's empSeq, not the parsed one.
                    orgListAdapter.addEmployeeItem(false, true, SessionInfo.empSeq, emp);
                }
            }

            if (_result.tables.size() > 2) {
                loadEmployees(_result.tables.get(2));
            }

            String bookmarkList = prefs.getString("Bookmark_EmpSeq", "");

            Log.i("skTest","bookmarkList  " + bookmarkList);

            if (bookmarkList != null && !bookmarkList.isEmpty()) {

                // Entries are separated by "-," and carry a "~," marker
                String[] tokenList = bookmarkList.split("-,");
                // Example: "~,12-,~,34" splits into "~,12" and "~,34", which become 12 and 34. A
                // token that isn't a number is logged and skipped, and one with no row in
                // empDtoMap is ignored.
                for(String token : tokenList){
                    try {
                        token=token.replace("~,","");
                        int token1 = Integer.parseInt(token);
                        EmpDto findItem = empDtoMap.get(token1); //search the matching item
                        if(findItem != null){
                            int experset = token1;
                            orgListAdapter.cacheEmployee(experset, findItem);
                        }
                    }catch(NumberFormatException e){e.printStackTrace();}
                }
            }

            // Runs after the own entry and every bookmark have been handed to the adapter.
            orgListAdapter.showPendingEmployees();

        } catch (Exception ex) {
            Log.e("OrgList", ex.getLocalizedMessage());
        }

        try {
            //dataSet.tables[1] - returned from GetDeptList
            if (_result.tables.get(1).rows.size() > 0) {
                for (int i = 0; i < _result.tables.get(1).rows.size(); i++) {
                    int deptSeq = 0;
                    String deptName = "";

                    // Rows with a null or empty DeptSeq are skipped. The third argument tells the
                    // adapter whether any employee row was read under this department.
                    String deptSeqStr = _result.tables.get(1).rows.getRow(i).getValueByColumn("DeptSeq");
                    if (deptSeqStr != null && !deptSeqStr.isEmpty()) {
                        deptSeq = Integer.parseInt(deptSeqStr);
                        deptName = _result.tables.get(1).rows.getRow(i).getValueByColumn("DeptName");
                        orgListAdapter.addDeptItem(deptSeq, deptName, deptEmpSeqMap.containsKey(deptSeq));
                    }
                }
                // The organization adapter is attached only here, when at least one department row
                // exists. Until then orgListView has no adapter.
                orgListView.setAdapter(orgListAdapter);
            }
        } catch (Exception ex) {
            Log.e("OrgList-GetDeptList", ex.getMessage());
        }
        hideProgress();
        if( callback != null )
            callback.onDataLoaded();
    }

    @Override
    public void onSave(DataSet.Database _rs) {

    }

    @Override
    public void onDelete(DataSet.Database _rs) {

    }

    @Override
    public void onUpdate(DataSet.Database _rs) {

    }

    /**
     * Builds the view, adapters, headers and preferences, then starts the load.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this.getContext();

        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final View fragmentView = inflater.inflate(R.layout.org_emplist_fragment, container, false);
        bindViews(fragmentView);

        contactPresenter = new ContactPresenter(context, this);

        orgListAdapter = new OrgEmployeeAdapter(context, this);

        // Unlike the organization adapter, the search adapter is attached at once.
        searchAdapter = new EmployeeListAdapter(context, this);
        searchListView.setAdapter(searchAdapter);

        setupHeaders();

        // prefs must exist before loadData, because onListResult reads the bookmark string from
        // it.
        prefs = new PreferenceStore(context);
        // Progress is shown here and hidden at the end of onListResult.
        loadData();

        // A stored bookmark string without any "~," marker is replaced by an empty one, so only
        // strings in the marked format are kept.
        if( !prefs.getString("Bookmark_EmpSeq" , "").contains("~,") )
            prefs.putString("Bookmark_EmpSeq" , "");

        return fragmentView;
    }

    /**
     * Public so the host can reload. Each call fetches again, and loadEmployees then clears and
     * refills the maps.
     */
    public void loadData() {
        //Fetch: DeptList/EmployeeList
        contactPresenter.loadContacts();
        showProgress();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.show_edittxt_btn) {
            setSearchMode(true);
        }
    }

    /**
     * Adds one row per employee of the expanded department, in the order loadEmployees met them,
     * with its checkbox taken from the bookmark string. A department missing from deptEmpSeqMap
     * adds nothing, and insertDeptChildren is not called for it.
     */
    @Override
    public void onDeptExpand(int deptSeq) {
        String bookmarkList = prefs.getString("Bookmark_EmpSeq" , "");

        List<Integer> empSeqList = deptEmpSeqMap.get(deptSeq);
        if (empSeqList != null) {
            for (int empSeq : empSeqList) {

                EmpDto emp = empDtoMap.get(empSeq);
                // Checked only when the stored string holds empSeq as a whole entry: empSeq 1
                // is not checked when the string holds only "12".
                boolean isChecked = isBookmarked(bookmarkList, empSeq);
                //직원 정보
                if (empSeq != 0)
                    orgListAdapter.addEmployeeItem(isChecked, false, empSeq, emp);
            }
            orgListAdapter.insertDeptChildren();
        }
    }

    /**
     * Compares whole entries after stripping "~,". With "~,12-,~,34", empSeq 34 matches while 3
     * does not.
     */
    private static boolean isBookmarked(String bookmarkList, int empSeq) {
        for (String token : bookmarkList.split("-,")) {
            if (token.replace("~,", "").equals(String.valueOf(empSeq)))
                return true;
        }
        return false;
    }

    public HashMap<Integer, EmpDto> getEmpDtoMap() {
        return empDtoMap;
    }

    public boolean isSearchMode(){
        return searchMode;
    }

    /**
     * Gathers the selection from whichever list is showing and runs the action. Nothing happens
     * when no one is selected or when the action is not CONTACT, MAIL or SMS.
     */
    public void onContactAction(String actionType) {
        ArrayList<EmpDto> selectedEmps;
        if(searchMode){
            selectedEmps = searchAdapter.getSelectedItems();
        }else{
            selectedEmps = orgListAdapter.getSelectedEmployees();
        }

        if (selectedEmps != null && selectedEmps.size() > 0) {
            switch (actionType) {
                // CONTACT needs GET_ACCOUNTS to list accounts. A request made with code 101
                // continues in onRequestPermissionsResult.
                case "CONTACT":
                    //Must check for permissions and ask for permission!!!
                    if (ContextCompat.checkSelfPermission(requireActivity(),
                            Manifest.permission.GET_ACCOUNTS) ==  PackageManager.PERMISSION_GRANTED) {
                        //Permission is granted
                        showAccounts(selectedEmps);
                    } else if (shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
                        //Show message for permission (explain)
                        Snackbar.make(requireActivity()
                                .findViewById(R.id.choicelayout),
                                R.string.account_permission_info, Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Build intent that displays the App settings screen.
                                        Intent intent = new Intent();
                                        intent.setAction(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",
                                                requireActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    } else {
                        requestPermissions(
                                new String[]{Manifest.permission.GET_ACCOUNTS},
                                101);
                    }
                    break;
                case "MAIL":
                    sendMail(selectedEmps);
                    break;
                case "SMS":
                    sendSms(selectedEmps);
                    break;
            }
        }
    }

    /**
     * For 101, the selection is read again from the active list and the account chooser opens. For
     * 102, the grant is only confirmed with a toast. Denials do nothing in either case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission is granted, continue with last action

                    ArrayList<EmpDto> selectedEmps;

                    if(searchMode){
                        selectedEmps = searchAdapter.getSelectedItems();
                    }else{
                        selectedEmps = orgListAdapter.getSelectedEmployees();
                    }

                    showAccounts(selectedEmps);
                }
                break;
            case 102:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, R.string.account_permission_granted,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The own entry is marked with markAsMine and opens EmpInfoActivity with request code 0;
     * anyone else opens it with code 1. onOrgEmployeeClick does the same for clicks from the
     * organization list.
     */
    @Override
    public void onEmployeeClick(EmpDto emp) {
        Intent intent = new Intent(context, EmpInfoActivity.class);
        intent.putExtra("DTO_Emplist", emp);

        int CODE_MY_INFO = 0, CODE_OTHER_INFO = 1;
        if (SessionInfo.empSeq == emp.getEmpSeq()) {
            emp.markAsMine();
            startActivityForResult(intent, CODE_MY_INFO);
        } else {
            startActivityForResult(intent, CODE_OTHER_INFO);
        }
    }

    @Override
    public void onOrgEmployeeClick(EmpDto emp) {

        Intent intent = new Intent(context, EmpInfoActivity.class);
        intent.putExtra("DTO_Emplist", emp);

        int CODE_MY_INFO = 0, CODE_OTHER_INFO = 1;
        if (SessionInfo.empSeq == emp.getEmpSeq()) {
            emp.markAsMine();
            startActivityForResult(intent, CODE_MY_INFO);
        } else {
            startActivityForResult(intent, CODE_OTHER_INFO);
        }
    }

    /**
     * Passes the flag to whichever adapter is showing. The other list's selection mode is left as
     * it is.
     */
    public void setSelectAll(boolean b) {
        if(searchMode)
            searchAdapter.setSelectionMode(b);
         else
            orgListAdapter.setSelectionMode(b);
    }

    /**
     * Replaces any callback set in onAttach.
     */
    public void setCallback(OrgCallback listener) {
        this.callback = listener;
    }
}
