/*
 * Hosts an organisation-list fragment in department-picking mode and returns the picked
 * departments together with the users in them. In parallel it syncs the user table from the
 * server. selectState tracks that sync: 2 while loading, 1 when ready, 3 when the user tried to
 * leave during loading, and -1 after a failure. onBackPressed and the request callbacks both read
 * this state, and whichever side finishes last calls submitSelection, which queries the local
 * store and returns the result.
 */
package kr.co.lanleto.companity.org.map;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import util.KeyboardUtil;
import host.OrgHost;
import app.config.SessionInfo;
import model.Department;
import model.EmpDto;
import config.PaperConstants;
import app.image.PaperParser;
import app.login.RequestSender;
import app.model.SelectOption;
import app.remote.SoapClient;
import app.model2.DataSet;
import app.store.MessageDatabase;
import app.util.DataSetHelper;

import kr.co.lanleto.everwork.R;

import ui.deptmap.OrgListFragment;

public class DepartmentSelectActivity extends FragmentActivity implements OrgHost {
    private OrgListFragment departmentFragment;
    private ArrayList<Department> selectedDepts = new ArrayList();
    /**
     * Starts at 0 until onOrgDataLoaded runs loadUsers; a back press at 0 matches no branch and
     * does nothing.
     */
    private int selectState;

    /**
     * Finds users in the chosen departments in the local user table, leaves out the current user
     * and rows with no name, and finishes with RESULT_OK. With no departments chosen it skips the
     * query and returns an empty user list.
     */
    private void submitSelection(){
        ArrayList selectedUsers = new ArrayList();
        int size = this.selectedDepts.size();
        if (size > 0) {
            MessageDatabase database = MessageDatabase.getInstance(this);
            ArrayList conditions = new ArrayList();
            String[] dsnCondition = new String[2];
            dsnCondition[0] = "Dsn";
            dsnCondition[1] = SessionInfo.dsnBis;
            conditions.add(dsnCondition);
            conditions.add(new String[]{"CompanySeq", String.valueOf(SessionInfo.companySeq)});
            conditions.add(new String[]{"UserSeq", String.valueOf(SessionInfo.userSeq)});
            conditions.add(new String[]{"LanSeq", String.valueOf(SessionInfo.appId)});
            // The session filters are combined first and the department list is appended to them.
            // Codes 10 and 20 add " AND DeptSeq in (10,20)": after 10 the loop appends a comma,
            // and after the last code it appends the closing bracket.
            String whereClause = DataSetHelper.buildWhereClause(conditions);
            StringBuilder sb = new StringBuilder(whereClause);
            sb.append(" AND DeptSeq in (");
            int i = 0;
            while (i < size) {
                sb.append(this.selectedDepts.get(i).getCode());
                sb.append(i != size - 1 ? ',' : ')');
                i++;
            }
            Cursor cursor = database.selectTable("CMPTYUsers", sb.toString());
            while (!cursor.isAfterLast()) {
                SelectOption selectOption = new SelectOption();
                selectOption.setId(cursor.getString(cursor.getColumnIndex("EmpSeq")));
                selectOption.setCode(cursor.getString(cursor.getColumnIndex("Name")));
                selectOption.setSummary(cursor.getString(cursor.getColumnIndex("DeptName")));
                selectOption.setLabel(cursor.getString(cursor.getColumnIndex("UserNameInitialSound")));
                selectOption.setSubtitle(cursor.getString(cursor.getColumnIndex("DeptNameInitialSound")));
                selectOption.setRequired(cursor.getString(cursor.getColumnIndex("IsOn")).equals("1"));
                selectOption.onIndexChanged(cursor.getInt(cursor.getColumnIndex("DeptSeq")));
                selectOption.setEnabled(true);
                // the current user is left out of the selected users
                if (!(selectOption.getCode() == null || selectOption.getId().equals(String.valueOf(SessionInfo.empSeq)))) {
                    selectedUsers.add(selectOption);
                }
                cursor.moveToNext();
            }
            cursor.close();
            database.close();
        }
        Intent intent = new Intent();
        intent.putExtra("selectedUsers", selectedUsers);
        intent.putExtra("selectedDepts", selectedDepts);

        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    /**
     * Marks the sync as loading and asks the server for the user list. It sends the company, the
     * app id and the SyncDate stored for this session in the sync table, then writes the reply to
     * local storage through PaperParser.syncUsers.
     */
    private void loadUsers() {
        this.selectState = 2;
        RequestSender.ResultListener resultListener = new RequestSender.ResultListener() {
            @Override
            public void onResult(DataSet.Database database, String tag, String message) {
                // The server reports failure either as a first table named ErrorMessage or as a
                // column of that name.
                if (database.tables.get(0).name.equals("ErrorMessage") || database.tables.get(0).columns.indexOf("ErrorMessage") != -1) {
                    selectState = -1;
                    Toast.makeText(DepartmentSelectActivity.this, R.string.error_generic, Toast.LENGTH_SHORT).show();
                    return;
                }
                PaperParser.syncUsers(database, DepartmentSelectActivity.this);
                // State 3 means the user already pressed back and is watching the progress dialog,
                // so the result is delivered as soon as the data is stored.
                if (selectState == 3) {
                    departmentFragment.dismissProgress();
                    submitSelection();
                }
                selectState = 1;
            }
        };
        ArrayList arrayList = new ArrayList();
        arrayList.add(PaperConstants.companySeq);
        arrayList.add(String.valueOf(SessionInfo.appId));
        arrayList.add(MessageDatabase.getInstance(this).selectStringColumn("CMPTYUserSyncTable", "SyncDate", " where Dsn = '" + SessionInfo.dsnBis + "' and CompanySeq = " + SessionInfo.companySeq + " and UserSeq = " + SessionInfo.userSeq + " and LanSeq = " + SessionInfo.appId));
        new RequestSender(this, resultListener, 0, new SoapClient.ErrorListener() {
            @Override
            public void onError(boolean state) {
                // If the user is waiting, the screen closes without setting a result; otherwise
                // the failure shows up on the next back press.
                if (selectState == 3) {
                    departmentFragment.dismissProgress();
                    Toast.makeText(DepartmentSelectActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    finish();
                }
                selectState = -1;
            }
        }).sendList("_SCAMobile_GetUsersInfo", arrayList, true);
    }

    @Override
    public HashMap<Integer, List<Integer>> getDeptToEmpMap() {
        return null;
    }

    @Override
    public HashMap<Integer, EmpDto> getEmpInfoMap() {
        return null;
    }

    @Override
    public boolean canShowOrgTree() {
        return false;
    }

    public void onSearchCleared() {
    }

    /**
     * Once the chart has loaded, a fresh user fetch starts and the state goes to loading.
     */
    @Override
    public void onOrgDataLoaded() {
        loadUsers();
    }

    @Override
    public void onBackPressed() {
        // With no department chosen there are no users to look up, so the activity need not wait
        // for the sync.
        if (this.selectedDepts.size() == 0 && this.selectState == 2) {
            this.selectState = 1;
        }
        int state = this.selectState;
        if (state == 1) {
            submitSelection();
        } else if (state == 2) {
            // Waiting is deferred to the request callbacks, which dismiss the dialog and either
            // submit or close.
            this.selectState = 3;
            this.departmentFragment.showProgressDialog();
        } else if (state == -1) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_department_select);
        if (Build.VERSION.SDK_INT >= 19) {
            // lay the content out behind the status bar
            getWindow().getDecorView().setSystemUiVisibility(1280);
        }
        if (Build.VERSION.SDK_INT < 23) {
            findViewById(R.id.statusBarSub).setBackgroundColor(ContextCompat.getColor(this, R.color.ylw_lightgreen_color_transparency));
        }
        this.departmentFragment = new OrgListFragment();
        Bundle arguments = new Bundle();
        // The caller must pass a "selectedDepts" collection; a missing extra makes addAll throw
        // here. The same list is handed to the fragment as its starting selection.
        selectedDepts.addAll((Collection) getIntent().getSerializableExtra("selectedDepts"));
        arguments.putSerializable("selectedDepts", selectedDepts);
        arguments.putBoolean("isDeptSelect", true);
        this.departmentFragment.setArguments(arguments);
        View closeButton = findViewById(R.id.close_fragment);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through the same state-dependent path as the back key.
                onBackPressed();
            }
        });
        KeyboardUtil.setupKeyboardHiding(this, closeButton);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom, R.animator.slide_from_bottom, R.animator.push_to_bottom).add(R.id.addcreate, this.departmentFragment).commit();
    }

    @Override
    public void onDeptSelectionChanged(ArrayList<Department> collection) {
        this.selectedDepts.clear();
        this.selectedDepts.addAll(collection);
    }
}
