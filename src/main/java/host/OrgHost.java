package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.Department;
import model.EmpDto;

/** The activity that hosts the department chart (ui.deptmap.OrgListFragment). */
public interface OrgHost {
    /** Select mode only: the department list has arrived, before the chart is drawn. */
    void onOrgDataLoaded();

    /** Browse mode: whether the chart may be drawn as soon as the department list arrives. */
    boolean canShowOrgTree();

    /** Select mode: the selected departments after every tap. */
    void onDeptSelectionChanged(ArrayList<Department> selected);

    /** Department seq to the seqs of its employees; null or empty means no employees known. */
    HashMap<Integer, List<Integer>> getDeptToEmpMap();

    /** Employee seq to employee. */
    HashMap<Integer, EmpDto> getEmpInfoMap();
}
