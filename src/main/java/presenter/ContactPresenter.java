package presenter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import app.config.SessionInfo;
import app.login.RequestSender;
import app.model2.DataSet;

/**
 * Org list queries through RequestSender: the whole list and the profile text update.
 */
public class ContactPresenter implements RequestSender.ResultListener {
    /** Callers override what they use; the rest do nothing. */
    public interface ContactPresenterListener {
        default void onLoadStart(DataSet.Database result) {
        }

        default void onLoadFinish(DataSet.Database result) {
        }

        default void onLoadError(DataSet.Database result) {
        }

        default void onLoadCancel(DataSet.Database result) {
        }

        /** loadContacts: table 0 the signed-in employee, table 1 the departments, table 2 the employees. */
        void onListResult(DataSet.Database result);

        /** updateProfile: table 0 with the saved "Profile" column. */
        default void onSave(DataSet.Database result) {
        }

        default void onDelete(DataSet.Database result) {
        }

        default void onUpdate(DataSet.Database result) {
        }

        default void onRefresh(DataSet.Database result) {
        }
    }

    static final String ORG_LIST = "_SCAMobile_GetOrgList";
    static final String UPDATE_PROFILE = "_SCAMobile_UpdateProfile";

    private final Context context;
    private final ContactPresenterListener listener;

    public ContactPresenter(Context context, ContactPresenterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadContacts() {
        new RequestSender(context, this, 0, null).sendList(ORG_LIST,
                new ArrayList<>(Arrays.asList(String.valueOf(SessionInfo.companySeq), String.valueOf(SessionInfo.empSeq))), false);
    }

    /** Loads the list again after one's own photo changed; same request as loadContacts(). */
    public void loadContacts(boolean reload) {
        loadContacts();
    }

    public void updateProfile(int companySeq, int empSeq, String profile) {
        new RequestSender(context, this, 0, null).sendList(UPDATE_PROFILE,
                new ArrayList<>(Arrays.asList(String.valueOf(companySeq), String.valueOf(empSeq), profile)), false);
    }

    @Override
    public void onResult(DataSet.Database data, String key, String action) {
        if (ORG_LIST.equals(action))
            listener.onListResult(data);
        else if (UPDATE_PROFILE.equals(action))
            listener.onSave(data);
    }
}
