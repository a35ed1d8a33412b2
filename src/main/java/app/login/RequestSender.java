/*
 * Builds "~,"-delimited parameter strings for named server actions and sends each one through a
 * new DbCommandRequest that calls back into this object. onResult stores the response key, splits
 * the response text into its two parts, and starts a ResponseParseTask in XML or JSON mode. The
 * task's callback hands the resulting DataSet.Database to the ResultListener together with the
 * stored key and action name. Every send method overwrites actionName and requester first, so
 * these fields always describe the latest request. For the page-jump action, the raw response is
 * also cached in MessageDatabase.
 */
package app.login;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;

import app.config.SessionInfo;
import app.model2.DataSet;
import app.remote.DbCommandRequest;
import app.remote.SoapClient;
import app.store.MessageDatabase;
import app.util.CipherUtil;
import app.util.PreferenceStore;

public class RequestSender implements DbCommandRequest.ResultCallback {
    private SoapClient.ErrorListener       errorListener;
    private ResultListener                 listener;
    private int                            timeout;
    private String                         lastKey = "";
    private Context                        context;
    /**
     * Passed to each parse task as setResolveRedirects; when true, the parsed data is replaced by
     * the escaped XML document in its first cell, if that document parses.
     */
    private boolean                        detailed = false;
    /**
     * Written with the raw response into the page-jump cache in onResult.
     */
    private String                         branch = "", sessionId = "", userId = "", token = "", actionName;
    private boolean                        silent;
    /**
     * Replaced by a fresh DbCommandRequest on every send, so only the latest request is referenced
     * here.
     */
    private DbCommandRequest               requester;

    /**
     * Receives the parsed data (null if parsing produced nothing), the key of the response and the
     * action name.
     */
    public interface ResultListener {
        public void onResult(DataSet.Database data, String key, String action);
    }

    public RequestSender(Context context, ResultListener listener, int timeout, SoapClient.ErrorListener errorListener) {
        this.context = context;
        this.listener = listener;
        this.timeout = timeout;
        this.errorListener = errorListener;
    }

    /**
     * XML mode: the task parses both parts as XML; if the second part doesn't parse, the listener
     * receives null.
     */
    private void sendXmlRequest(String xml, String json) {
        ResponseParseTask task = new ResponseParseTask(new ResponseParseTask.ResultCallback() {
            @Override
            public void onResult(DataSet.Database data) {
                // lastKey and actionName are read when parsing finishes, so a request started in
                // the meantime changes what is reported.
                listener.onResult(data, lastKey, actionName);
            }
        });
        task.setResolveRedirects(detailed);
        task.execute(new String[] { "xml", xml, json });
    }

    @Override
    public void onResult(String result, String key) {
        // Stored before parsing starts so that the callback started below reports this key.
        lastKey = key;
        // A response holds two parts split by the SPLIT marker; the JSON marker selects the JSON parser
        boolean isXml = result.contains("<!--SPLIT--!>");
        boolean isJson = result.contains("<!--JSON--!>");
        // Without the split marker nothing is parsed, and the listener is not called for this
        // response.
        if (isXml) {
            // The -1 limit keeps trailing empty strings, so "a<!--SPLIT--!>" yields ["a", ""] and
            // index 1 exists whenever the marker is present; text after a second marker is
            // dropped.
            String xml = result.split("<!--SPLIT--!>", -1)[0];
            String json = result.split("<!--SPLIT--!>", -1)[1];
            if (isJson)
                requestJson(xml, json.replace("<!--JSON--!>", ""));
            else
                sendXmlRequest(xml, json);
        }
        // Runs whether or not parsing started: unless silent, the cached entry for sessionId is
        // deleted, then the raw response, markers included, is stored with token, userId and
        // branch.
        if (actionName != null && actionName.equals("_SCAGetPageJumpQuery") && !silent) {
            MessageDatabase database = MessageDatabase.getInstance(context);
            database.deletePgmJump(sessionId);
            database.insertPgmJump(token, userId, branch, result);
            database.close();
        }
    }

    public void startRequest(String name, String payload, boolean flag, String alternate) {
        new PreferenceStore(context);
        actionName = name;
        requester = new DbCommandRequest(context, this, 1, timeout, errorListener);
        // The flag and alternate are passed through unchanged.
        requester.executeSqlCommand(name, payload, flag, alternate);
    }

    public void sendChangeBio(String bio, boolean ok) {
        String status = ok ? "1" : "0";
        // An empty bio skips encryption and is sent as an empty field; if encryption throws, the
        // stack trace is printed and the bio goes into the key as given.
        if (!bio.isEmpty())
            try {
                bio = CipherUtil.encrypt(bio, "ENCRYPTION_KEY_PLACEHOLDER");
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Fields are company, user, device ANDROID_ID, bio and status, each followed by "~,"; e.g.
        // company 3, user 7, device d, bio b and ok true give "3~,7~,d~,b~,1~,".
        String key = SessionInfo.companySeq + "~," + SessionInfo.userSeq + "~," + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "~," + bio + "~," + status + "~,";
        actionName = "_SCAMobileAppChangeBio";
        requester = new DbCommandRequest(context, this, 1, timeout, errorListener);
        requester.runQuery(actionName, key, false);
    }

    public void sendAutoLogOut() {
        // The leading "~," makes the first field empty, ahead of company, user and device ID.
        String key = "~," + SessionInfo.companySeq + "~," + SessionInfo.userSeq + "~," + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "~,";
        actionName = "_SCAMobileAppChangeLogOutIsAuto";
        requester = new DbCommandRequest(context, this, 1, timeout, errorListener);
        requester.runQuery(actionName, key, false);
    }

    public void sendChangePattern(String oldValue, String pattern, boolean ok) {
        String status = ok ? "1" : "0";
        // If encryption throws, the exception is swallowed and the pattern goes into the key as
        // given.
        if (!pattern.equals("")) {
            try {
                pattern = CipherUtil.encrypt(pattern, "ENCRYPTION_KEY_PLACEHOLDER");
            } catch (Exception e) {
            }
        }
        // oldValue leads, before company, user, device ID, pattern and status.
        String key = oldValue + "~," + SessionInfo.companySeq + "~," + SessionInfo.userSeq + "~," + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "~," + pattern + "~," + status + "~,";
        actionName = "_SCAMobileAppChangePatternPW";
        requester = new DbCommandRequest(context, this, 1, timeout, errorListener);
        requester.runQuery(actionName, key, false);
    }

    public void sendKeyedRequest(String name, String payload, boolean flag) {
        actionName = name;
        requester = new DbCommandRequest(context, this, 1, timeout, errorListener);
        // The caller's payload goes through unchanged, with the last argument false.
        requester.runQueryAsync(actionName, payload, flag, false);
    }

    public void sendList(String name, ArrayList<String> items, boolean flag) {
        sendListWithFlag(name, items, flag, false);
    }

    /**
     * Puts "~," after each item: ["a", "b"] gives "a~,b~,", and an empty list gives an empty
     * string.
     */
    public void sendListWithFlag(String name, ArrayList<String> items, boolean flag, boolean extra) {
        String key = "";
        for (String item: items)
            key += item + "~,";
        actionName = name;
        requester = new DbCommandRequest(context, this, 1, timeout, errorListener);
        requester.runQueryAsync(actionName, key, flag, extra);
    }

    public void sendBeaconList(String group) {
        String key = group + "~,";
        actionName = "_SCAMobileBeaconList";
        requester = new DbCommandRequest(context, this, 1, timeout, errorListener);
        requester.runQuery(actionName, key, false);
    }

    public void sendBoardItemList(String companySeq, String appId, String userSeq, String boardSeq, String searchText, String pageSize, String page) {
        // Seven fields in parameter order, each followed by "~,".
        String key = companySeq + "~," + appId + "~," + userSeq + "~," + boardSeq + "~," + searchText + "~," + pageSize + "~," + page + "~,";
        actionName = "_SCAMobileBoardItemList";
        requester = new DbCommandRequest(context, this, 1, timeout, errorListener);
        requester.runQuery(actionName, key, false);
    }

    public void sendMenuBoardQuery(String screen, String board, String menu, String message) {
        String key = screen + "~," + board + "~," + menu + "~," + message + "~,";
        actionName = "_SCAMobileMenuBoardQuery";
        requester = new DbCommandRequest(context, this, 1, timeout, errorListener);
        requester.runQuery(actionName, key, false);
    }

    public void sendMsgQuery(String keyword) {
        // An empty first field, then company and keyword; this is the only runQuery call in this
        // class whose last argument is true.
        String key = "~," + SessionInfo.companySeq + "~," + keyword + "~,";
        actionName = "_SCAMobileMsgQuery";
        requester = new DbCommandRequest(context, this, 1, timeout, errorListener);
        requester.runQuery(actionName, key, true);
    }

    /**
     * JSON mode: if the first part parses as XML, it is combined with the JSON text; otherwise the
     * JSON alone is converted; onResult calls this after removing the JSON marker.
     */
    public void requestJson(String xml, String json) {
        ResponseParseTask task = new ResponseParseTask(new ResponseParseTask.ResultCallback() {
            @Override
            public void onResult(DataSet.Database data) {
                listener.onResult(data, lastKey, actionName);
            }
        });
        task.setResolveRedirects(detailed);
        task.execute(new String[] { "json", xml, json });
    }

}
