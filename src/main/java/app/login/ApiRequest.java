package app.login;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.common.DecryptFileTask;
import app.model2.DataSet;
import app.remote.SoapClient;

/**
 * Board attachment queries, sent through RequestSender. A reply whose first table is
 * "ErrorMessage" goes to onFailure, any other to onSuccess.
 */
public class ApiRequest implements RequestSender.ResultListener {
    public interface ApiCallback {
        void onSuccess(boolean result, DataSet.Database dataset);

        void onFailure(boolean result, DataSet.Database dataset, String errorCode, String error);
    }

    private final ApiCallback callback;
    private final RequestSender sender;
    private final Context context;
    private String filePath, fileName;

    public ApiRequest(Context context, ApiCallback callback, int mode, SoapClient.ErrorListener onError) {
        this.callback = callback;
        this.context = context;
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

    /**
     * Downloads one file, using the information fetch returned: the file (FileData, encrypted, Base64)
     * is written to cache/<filePath>/<fileName>, where DecryptFileTask reads it, and decrypted to
     * cache/Temp/<filePath>/<fileName> before onSuccess.
     */
    public void sendCached(DataSet.Database info, String attachFileSeq, String attachFileNo, String filePath,
                           String realFilePath, String fileName, String realFileName) {
        this.filePath = filePath;
        this.fileName = fileName;
        sender.sendList("_SCAMobileBoardFileDownload", new ArrayList<>(Arrays.asList(info.tables.getTable(0).rows.getRow(0).getValue(0),
                attachFileSeq, attachFileNo, filePath, realFilePath, fileName, realFileName)), false);
    }

    @Override
    public void onResult(DataSet.Database data, String key, String action) {
        DataSet.Table first = data == null || data.tables.size() == 0 ? null : data.tables.getTable(0);
        if (first != null && "ErrorMessage".equals(first.name)) {
            DataSet.Row row = first.rows.size() > 0 ? first.rows.getRow(0) : null;
            callback.onFailure(false, data, row == null ? "" : row.getValueByColumn("ErrorCode"), row == null ? "" : row.getValueByColumn("ErrorMessage"));
        } else if (fileName != null) {
            save(data);
        } else {
            callback.onSuccess(data != null, data);
        }
    }

    private void save(DataSet.Database data) {
        DataSet.Table table = data == null || data.tables.size() == 0 ? null : data.tables.getTable(0);
        if (table == null || table.rows.size() == 0) {
            callback.onFailure(false, data, "", "no such file");
            return;
        }
        File file = new File(context.getCacheDir() + filePath.replace("\\", File.separator), fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(table.rows.getRow(0).getValueByColumn("FileData"), Base64.DEFAULT));
        } catch (IOException e) {
            callback.onFailure(false, data, "", e.getMessage());
            return;
        }
        new DecryptFileTask(context, new DecryptFileTask.DecryptListener() {
            @Override
            public void onDecryptFinished(boolean isFinished) {
                if (isFinished)
                    callback.onSuccess(true, data);
                else
                    callback.onFailure(false, data, "", "the file cannot be decrypted");
            }
        }).execute(fileName, filePath);
    }
}
