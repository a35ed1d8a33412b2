package app.login;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import app.model2.DataSet;
import app.remote.SoapClient;

/**
 * Board attachment queries, sent through RequestSender. A reply whose first table is
 * "ErrorMessage" goes to onFailure, any other to onSuccess. The procedure names are this class's
 * own; the first commit does not name them.
 */
public class ApiRequest implements RequestSender.ResultListener {
    public interface ApiCallback {
        void onSuccess(boolean result, DataSet.Database dataset);

        void onFailure(boolean result, DataSet.Database dataset, String errorCode, String error);
    }

    private final ApiCallback callback;
    private final RequestSender sender;

    public ApiRequest(Context context, ApiCallback callback, int mode, SoapClient.ErrorListener onError) {
        this.callback = callback;
        this.sender = new RequestSender(context, this, mode, onError);
    }

    /** Lists the attachments of one file sequence (table "Query"). */
    public void execute(String fileSeq) {
        sender.sendList("_SCAMobileBoardFileList", new ArrayList<>(Arrays.asList(fileSeq)), false);
    }

    /** Fetches the download information of one working tag; the reply is handed to sendCached. */
    public void fetch(String workingTag) {
        sender.sendList("_SCAMobileBoardFileInfo", new ArrayList<>(Arrays.asList(workingTag)), false);
    }

    /** Asks for one file's download, using the information fetch returned. */
    public void sendCached(DataSet.Database info, String attachFileSeq, String attachFileNo, String filePath,
                           String realFilePath, String fileName, String realFileName) {
        sender.sendList("_SCAMobileBoardFileDownload", new ArrayList<>(Arrays.asList(info.tables.getTable(0).rows.getRow(0).getValue(0),
                attachFileSeq, attachFileNo, filePath, realFilePath, fileName, realFileName)), false);
    }

    @Override
    public void onResult(DataSet.Database data, String key, String action) {
        DataSet.Table first = data == null || data.tables.size() == 0 ? null : data.tables.getTable(0);
        if (first != null && "ErrorMessage".equals(first.name)) {
            DataSet.Row row = first.rows.size() > 0 ? first.rows.getRow(0) : null;
            callback.onFailure(false, data, row == null ? "" : row.getValueByColumn("ErrorCode"), row == null ? "" : row.getValueByColumn("ErrorMessage"));
        } else {
            callback.onSuccess(data != null, data);
        }
    }
}
