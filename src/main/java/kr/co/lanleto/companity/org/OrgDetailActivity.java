/*
 * Displays the organisation detail screen from four serializable intent extras: the department
 * map, the department-to-employee map, the employee map and the list of department ids. The
 * department ids are sorted by level before being handed to DepartmentAdapter, which builds the
 * department cards and their employee grids. A tap on an employee cell calls back into
 * onItemClick, which opens EmpInfoActivity with that employee's EmpDto. The activity also builds
 * an OrgInfoRequest and its parameter list, while its OrgInfoRequestListener callbacks have empty
 * bodies.
 */
package kr.co.lanleto.companity.org;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.config.SessionInfo;
import app.model2.DataSet;
import request.OrgInfoRequest;
import app.store.MessageDatabase;
import kr.co.lanleto.companity.org.list.EmpInfoActivity;
import kr.co.lanleto.everwork.R;
import thumbnail.ThumbnailLoader;
import model.Department;
import model.EmpDto;

public class OrgDetailActivity extends Activity implements OrgInfoRequest.OrgInfoRequestListener, EmployeeGridAdapter.OnItemClickListener {

    /**
     * Each value lists employee sequence numbers that are keys into empInfoMap.
     */
    private HashMap<Integer, List<Integer>> deptToEmpMap; /** dept별 Emp 담은 list, Map <DeptID, List<EmpSeq>> */
    private HashMap<Integer, Department> deptInfoMap; /** dept별 Department DTO Map<DeptId, Dept> */
    private HashMap<Integer, EmpDto> empInfoMap; /** Map <EmpSeq, EmpDto> */

    private ThumbnailLoader thumbnailLoader;
    private DepartmentAdapter departmentAdapter;
    /**
     * Name and value pairs sent with org info requests; built in onCreate from SessionInfo.
     */
    private ArrayList<String[]> requestParams = new ArrayList<String[]>();
    /**
     * Kept as a reference to the entry inside requestParams, so assigning empSeqParam[1] later
     * also changes that list entry.
     */
    private String[] empSeqParam;

    @Override
    public void onItemClick(int tag) {
        Intent intent = new Intent(OrgDetailActivity.this, EmpInfoActivity.class);
        intent.putExtra("DTO_Emplist", empInfoMap.get(tag));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 /* 초기 설정 */
        Intent intent = getIntent();
        // The casts assume the launching code put these extras as exactly these map and list
        // types.
        deptInfoMap = (HashMap<Integer, Department>) intent.getSerializableExtra("DeptHashMap");
        deptToEmpMap = (HashMap<Integer, List<Integer>>) intent.getSerializableExtra("DeptToEmpHashMap");
        empInfoMap = (HashMap<Integer, EmpDto>) intent.getSerializableExtra("EmpInfoHashMap");
        ArrayList<Integer> deptList = (ArrayList<Integer>) intent.getSerializableExtra("DeptList");

        Comparator<Integer> c = new DeptOrderComparator();
        // The comparator reads deptInfoMap, so the sort must run after that map is loaded;
        // Collections.sort is stable, so departments of equal level keep their incoming order.
        Collections.sort(deptList, c);
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String mDate = s.format(Calendar.getInstance().getTime());
        MessageDatabase.getInstance(OrgDetailActivity.this);

        // 이미지로더 생성(사용자사진)
        Resources r = getResources();
        int t = (int) r.getDimension(R.dimen.organization_detail_employee_photo_height_width);
        thumbnailLoader = new ThumbnailLoader(this, "ylw.org.thumb", "Emp_");
        new OrgInfoRequest(this, this);
        // The server key entry carries the session token and the DSN entry carries dsnBis, both
        // taken from SessionInfo.
        requestParams.add(new String[]{"key_ServerIP", SessionInfo.sessionToken});
        requestParams.add(new String[]{"key_DSN", SessionInfo.dsnBis});
        requestParams.add(new String[]{"companySeq", String.valueOf(SessionInfo.companySeq)});
        // The empSeq value starts as null.
        empSeqParam = new String[]{"empSeq", null};
        requestParams.add(empSeqParam);
        setContentView(R.layout.orgdetailview_activity);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        Button closeBtn = (Button) findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed as the click listener, so grid taps arrive in onItemClick.
        recyclerView.setAdapter(departmentAdapter = new DepartmentAdapter(this, deptList, deptInfoMap, deptToEmpMap, empInfoMap, thumbnailLoader, this));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCompanyListReceived(DataSet.Database database) {

    }

    @Override
    public void onEmpInfoReceived(DataSet.Database database) {

    }

    @Override
    public void onDeptListReceived(DataSet.Database database) {

    }

    @Override
    public void onEmpListReceived(DataSet.Database database) {

    }

    @Override
    public void onPositionListReceived(DataSet.Database database) {

    }

    @Override
    public void onGroupListReceived(DataSet.Database database) {

    }

    @Override
    public void onDutyListReceived(DataSet.Database database) {

    }

    @Override
    public void onFavoriteListReceived(DataSet.Database database) {

    }

    @Override
    public void onCodeListReceived(DataSet.Database database) {

    }

    /**
     * Orders department ids by ascending level: ids with levels 2, 1, 2 sort to the level-1 id
     * first, then both level-2 ids in their original order.
     */
    class DeptOrderComparator implements Comparator<Integer> {
        @Override
        public int compare(Integer arg0, Integer arg1) {
            return Integer.compare(deptInfoMap.get(arg0).getLevel(), deptInfoMap.get(arg1).getLevel());
        }

    }
}
