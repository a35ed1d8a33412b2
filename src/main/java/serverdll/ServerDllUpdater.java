package serverdll;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import app.config.SessionInfo;
import app.login.RequestSender;
import app.model2.DataSet;
import app.util.DataSetHelper;
import app.util.PreferenceStore;

/**
 * Keeps the preference "ServerDllVersion", the server version that gates the pattern (1+),
 * fingerprint (2+) and password-change (1+) features. update() runs after a sign-in and asks the
 * company's server for its version (_SCAMobileServerDllVersion), which it records when the answer
 * comes; delete() drops it on logout.
 */
public class ServerDllUpdater implements RequestSender.ResultListener {

    private final Context context;
    private final PreferenceStore prefs;

    public ServerDllUpdater(Context context) {
        this.context = context;
        prefs = new PreferenceStore(context);
    }

    public void update() {
        new RequestSender(context, this, 0, null).sendList("_SCAMobileServerDllVersion",
                new ArrayList<>(Arrays.asList(String.valueOf(SessionInfo.companySeq))), false);
    }

    @Override
    public void onResult(DataSet.Database data, String key, String action) {
        if (DataSetHelper.isValidDataSet(data) && data.tables.size() > 0 && data.tables.item(0).rows.size() > 0)
            prefs.putString("ServerDllVersion", data.tables.item(0).rows.item(0).getValue("ServerDllVersion"));
    }

    public void delete() {
        prefs.remove("ServerDllVersion");
    }
}
