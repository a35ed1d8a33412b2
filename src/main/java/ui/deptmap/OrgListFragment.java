/*
 * Loads department rows through OrgInfoRequest, indexes them by sequence number with a
 * parent-to-children table, and draws them as a DeptMapView inside the main content frame. Loading
 * starts right away in department-select mode, otherwise when the host calls loadOrgTree.
 * onDeptListReceived rebuilds both maps, sets dataLoaded and draws the tree; in normal mode it
 * draws only if the host's canShowOrgTree agrees, and the host may call showOrgTree later. A
 * progress dialog covers the load and is dismissed on receipt or destroy. Tapping a node gathers
 * the departments beneath it that have employees and opens OrgDetailActivity with the maps.
 */
package ui.deptmap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import host.OrgHost;
import kr.co.lanleto.companity.controls.LoadingView;
import kr.co.lanleto.companity.org.OrgDetailActivity;
import kr.co.lanleto.everwork.R;
import model.Department;
import model.EmpDto;
import app.model2.DataSet;
import request.OrgInfoRequest;

public class OrgListFragment extends Fragment implements OrgInfoRequest.OrgInfoRequestListener
{
    private OrgHost listener = null;

    private HashMap<Integer, Department> deptMap = new HashMap<>();
    /**
     * Parent sequence to child sequences; addOrUpdateDept keeps each department id in the list of
     * its current parent.
     */
    private HashMap<Integer, ArrayList<Integer>> deptChildren = new HashMap<Integer, ArrayList<Integer>>();
    private FrameLayout contentLayout;
    private Context context;
    private ProgressDialog progressDialog;
    private OrgInfoRequest orgLoader;

    private boolean deptSelectMode = false;         // 부서 선택 여부
    private ArrayList<Department> selectedDepts;    // 미리 선택된 부서들
    /**
     * loadStarted stops repeat requests and nothing here resets it; dataLoaded gates showOrgTree
     * until the maps are filled.
     */
    private boolean loadStarted = false;
    private boolean dataLoaded = false;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (this.context instanceof OrgHost)
            listener = (OrgHost)this.context;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof OrgHost)
            listener = (OrgHost)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.org_list_layout, container, false);

        context = getContext();
        contentLayout = (FrameLayout)view.findViewById(R.id.main_content);

        // Without the flag the fragment waits for the host to call loadOrgTree; selectedDepts
        // stays null and is passed that way to DeptMapView.
        deptSelectMode = false;                         // true이면 부서 선택 모드.
        Bundle args = getArguments();
        if (args != null)
        {
            deptSelectMode = args.getBoolean("isDeptSelect", false);
            if (deptSelectMode)
            {
                selectedDepts = (ArrayList<Department>) args.getSerializable("selectedDepts");
                loadOrgTree();
            }
        }

        return view;
    }

    private void clearDepartments()
    {
        deptMap.clear();
        deptChildren.clear();
    }

    @Override
    public void onEmpListReceived(DataSet.Database db) { }

    @Override
    public void onDeptListReceived(DataSet.Database db)
    {
        // listener is called here without a null check, so in select mode it must already be set.
        if (deptSelectMode)
            listener.onOrgDataLoaded();

        // Cleared first so a repeated delivery rebuilds the maps rather than merging into stale
        // entries.
        clearDepartments();

        // 1. 부서정보 가져오고 저장하기.
        String ParentSeqName = "UppDeptSeq";
        // Tables without an UppDeptSeq column fall back to ParentSeq for the parent link.
        if (!db.tables.get(0).columns.hasColumn(ParentSeqName))
            ParentSeqName = "ParentSeq";

        for (int i = 0 ; i < db.tables.get(0).rows.size() ; i++)
        {
            final String DeptSeq = db.tables.get(0).rows.getRow(i).getValueByColumn("DeptSeq");
            final String DeptName = db.tables.get(0).rows.getRow(i).getValueByColumn("DeptName");
            final String ParentSeq = db.tables.get(0).rows.getRow(i).getValueByColumn(ParentSeqName);
            final String UMDeptLevelName = db.tables.get(0).rows.getRow(i).getValueByColumn("UMDeptLevelName");
            final String BegDate = db.tables.get(0).rows.getRow(i).getValueByColumn("BegDate");

            // parseInt throws on a null or non-numeric value, which ends the load before
            // dataLoaded is set and before the dialog is dismissed.
            int nDeptSeq = Integer.parseInt(DeptSeq);
            int nParentSeq = Integer.parseInt(ParentSeq);

            addOrUpdateDept(nDeptSeq, DeptName, nParentSeq, UMDeptLevelName, BegDate);
        }

        dataLoaded = true;

        // If the host declines now, dataLoaded is still true, so a later showOrgTree call will
        // draw the tree.
        if (!deptSelectMode)
        {
            if (listener != null && listener.canShowOrgTree())
                showOrgTree();
        }
        else
            showOrgTree();

        dismissProgress();
    }

    /**
     * When several rows share a department sequence, the row with the greater BegDate wins; the
     * dates are compared as case-insensitive strings, so this ordering holds only if they share
     * one fixed-width format.
     */
    private void addOrUpdateDept(int nDeptSeq, String deptname, int parentseq, String position, String begdate)
    {
        if (deptMap.containsKey(nDeptSeq))
        {
            Department doldpart = deptMap.get(nDeptSeq);
            // An equal BegDate counts as not newer, so among rows with the same date the first one
            // read is kept.
            if (doldpart.getBegDate().compareToIgnoreCase(begdate) >= 0)
                return;

            doldpart.setDeptName(deptname);
            doldpart.setPosition(position);
            doldpart.setBegDate(begdate);

            // if parent id is same, do nothing
            if (parentseq == doldpart.getParentSeq())
                return;

            // Integer.valueOf makes this remove(Object) rather than remove(int index), which would
            // drop the child at that position instead.
            deptChildren.get(doldpart.getParentSeq()).remove(Integer.valueOf(nDeptSeq));
            doldpart.setParentSeq(parentseq);

            // The department then joins its new parent's list, which is created if that parent had
            // no children yet.
            ArrayList<Integer> child = deptChildren.containsKey(parentseq)
                    ? deptChildren.get(parentseq)
                    : new ArrayList<Integer>();
            child.add(nDeptSeq);

            deptChildren.put(parentseq, child);
        }
        else
        {
            // The parent need not be in deptMap; top-level rows are simply listed under whatever
            // parent sequence they carry.
            Department deptinfo = new Department(nDeptSeq, deptname, parentseq, position, begdate);
            deptMap.put(nDeptSeq, deptinfo);

            ArrayList<Integer> child = deptChildren.containsKey(parentseq) ? deptChildren.get(parentseq) : new ArrayList<Integer>();
            child.add(nDeptSeq);

            deptChildren.put(parentseq, child);
        }

    }

    @Override
    public void onEmpInfoReceived(DataSet.Database db) { }

    @Override
    public void onCodeListReceived(DataSet.Database db) { }

    @Override
    public void onDutyListReceived(DataSet.Database db) { }

    @Override
    public void onCompanyListReceived(DataSet.Database db) { }

    @Override
    public void onPositionListReceived(DataSet.Database db) { }

    @Override
    public void onFavoriteListReceived(DataSet.Database db) { }

    @Override
    public void onGroupListReceived(DataSet.Database db) { }

    public void setListener(OrgHost listener)
    {
        // Only the first listener is kept here, while onAttach assigns it unconditionally.
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    public void loadOrgTree()
    {
        // The flag is set even when already true, so only the first call sends a request.
        if (!loadStarted)
        {
            showProgressDialog();
            orgLoader = new OrgInfoRequest(context, this);
            orgLoader.request();
        }

        loadStarted = true;
    }

    public void showProgressDialog()
    {
        // A single dialog at a time; the null check stops a second one stacking over the first.
        if (progressDialog == null)
        {
            FragmentActivity activity = requireActivity();
            progressDialog = new ProgressDialog(activity, R.style.SpinnerTheme);
            progressDialog.setCancelable(false);
            progressDialog.show();

            FrameLayout layout = new FrameLayout(activity);

            LoadingView view = new LoadingView(activity);
            int size = (int) getResources().getDimension(R.dimen.loading_anim_size);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
            view.setLayoutParams(params);

            layout.addView(view);

            // The custom layout replaces the dialog's default content, showing only the centred
            // LoadingView sized from loading_anim_size.
            progressDialog.setContentView(layout);
            view.startAnimation();
        }
    }

    public void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            // Nulled so the next showProgressDialog builds a fresh dialog.
            progressDialog = null;
        }
    }

    public void showOrgTree()
    {
        // A call before the department list arrives does nothing.
        if (!dataLoaded)
            return;

        DeptMapView.SelectionListener deptMapViewSelectionListener = new DeptMapView.SelectionListener()
        {
            private HashMap<Integer, List<Integer>> deptToEmpMap;
            private HashMap<Integer, EmpDto> empInfoMap;
            private ArrayList<Integer> deptList = new ArrayList<Integer>();

            // 하위 부서까지 재귀적으로 돌며 직원이 있는 부서를 모은다.
            private void collectDepartments(int deptId)
            {
                // Ids absent from deptMap, such as the parent sequence of a top-level department,
                // are skipped.
                if (!deptMap.containsKey(deptId))
                    return;

                // Only departments with employees are collected, but the walk still descends
                // through empty ones; for A without staff over B with staff and C without, C over
                // D with staff, clicking A gives [B, D].
                if (!deptList.contains(deptId) && deptToEmpMap.containsKey(deptId))
                    deptList.add(deptId);

                if (deptChildren.containsKey(deptId)) {
                    for (int itemId : deptChildren.get(deptId)) {
                        if (!deptList.contains(itemId)) {
                            collectDepartments(itemId);
                        }
                    }
                }
            }

            @Override
            public void onSelectionChanged(ArrayList<Department> selectedDepartments)
            {
                listener.onDeptSelectionChanged(selectedDepartments);
            }

            @Override
            public void onNodeClick(int deptId)
            {
                // The anonymous listener reuses one list, so it is emptied before every click.
                deptList.clear();

                if (listener != null)
                {
                    // Maps are fetched fresh per click; with no listener the values from the
                    // previous click remain.
                    deptToEmpMap = listener.getDeptToEmpMap();
                    empInfoMap = listener.getEmpInfoMap();
                }

                if (deptToEmpMap != null && empInfoMap != null)
                    collectDepartments(deptId);

                // An empty list means no employee anywhere under the node, so a toast shows
                // instead.
                if (deptList.size() > 0)
                {
                    Intent intent = new Intent(context, OrgDetailActivity.class);
                    // HashMap and ArrayList are Serializable, which lets them travel as intent
                    // extras.
                    intent.putExtra("DeptHashMap", deptMap);
                    intent.putExtra("DeptToEmpHashMap", deptToEmpMap);
                    intent.putExtra("EmpInfoHashMap", empInfoMap);
                    intent.putExtra("DeptList", deptList);

                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(requireActivity(), R.string.org_no_employee, Toast.LENGTH_SHORT).show();
                }

            }
        };

        DeptMapView deptMapView = new DeptMapView(context, deptMap, deptChildren, deptMapViewSelectionListener,
                deptSelectMode, selectedDepts);
        // Views are built before the map is added; clipping is off so children may draw outside
        // its bounds.
        deptMapView.buildViews(context);
        deptMapView.setClipChildren(false);
        contentLayout.addView(deptMapView);
    }
}
