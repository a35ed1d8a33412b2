package request;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.config.SessionInfo;
import app.login.RequestSender;
import app.model2.DataSet;
import app.store.MessageDatabase;

/**
 * Org chart queries through RequestSender: the department list and one employee's info rows.
 */
public class OrgInfoRequest implements RequestSender.ResultListener {
    public interface OrgInfoRequestListener {
        void onEmpListReceived(DataSet.Database db);

        /** Table 0: DeptSeq, DeptName, UppDeptSeq or ParentSeq, UMDeptLevelName, BegDate. */
        void onDeptListReceived(DataSet.Database db);

        /** Table 0: one row per info line, columns MobileColumnName and Value. */
        void onEmpInfoReceived(DataSet.Database db);

        void onCodeListReceived(DataSet.Database db);

        void onDutyListReceived(DataSet.Database db);

        void onCompanyListReceived(DataSet.Database db);

        void onPositionListReceived(DataSet.Database db);

        void onFavoriteListReceived(DataSet.Database db);

        void onGroupListReceived(DataSet.Database db);
    }

    static final String DEPT_LIST = "_SCAMobile_GetDeptList";
    static final String EMP_INFO = "_SCAMobile_GetEmpInfo";

    private final Context context;
    private final OrgInfoRequestListener listener;

    public OrgInfoRequest(Context context, OrgInfoRequestListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Loads the department list of the signed-in company. */
    public void request() {
        new RequestSender(context, this, 0, null).sendList(DEPT_LIST,
                new ArrayList<>(Arrays.asList(String.valueOf(SessionInfo.companySeq))), false);
    }

    /** Loads the info rows of one employee. */
    public void requestInfo(int companySeq, int empSeq) {
        new RequestSender(context, this, 0, null).sendList(EMP_INFO,
                new ArrayList<>(Arrays.asList(String.valueOf(companySeq), String.valueOf(empSeq))), false);
    }

    /**
     * Records that the signed-in employee's profile photo (true) or background photo (false)
     * changed now; the stored time keys the photo's image cache, so it is loaded afresh.
     */
    public void requestOrgInfo(boolean profile) {
        MessageDatabase db = MessageDatabase.getInstance(context);
        db.upsertLastQueried(String.valueOf(SessionInfo.empSeq),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                SessionInfo.dsnBis, SessionInfo.sessionToken, SessionInfo.companySeq, !profile);
        db.close();
    }

    @Override
    public void onResult(DataSet.Database data, String key, String action) {
        if (DEPT_LIST.equals(action))
            listener.onDeptListReceived(data);
        else if (EMP_INFO.equals(action))
            listener.onEmpInfoReceived(data);
    }
}
