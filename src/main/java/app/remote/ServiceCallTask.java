package app.remote;

import android.content.Context;
import android.os.AsyncTask;

import app.util.DataSetHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Runs one SoapClient call off the main thread, unpacks the reply and hands it to the listener
 * on the main thread. A reply that is not packed is handed on as it came.
 */
public class ServiceCallTask extends AsyncTask<Void, Void, String> {

    public interface ResultListener {
        void onResult(String result);
    }

    private final ResultListener listener;
    private final String action;
    private final ArrayList<String[]> params;
    private final int port;
    private final int timeout;
    private final SoapClient.ErrorListener errorListener;
    private final Context context;

    public ServiceCallTask(ResultListener listener, String action, ArrayList<String[]> params, int port, int timeout, SoapClient.ErrorListener errorListener, Context context) {
        this.listener = listener;
        this.action = action;
        this.params = params;
        this.port = port;
        this.timeout = timeout;
        this.errorListener = errorListener;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String response = new SoapClient(action, port, timeout, errorListener).invoke(params);
        try {
            response = DataSetHelper.decodeGzipBase64(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        DataSetHelper.saveLogIfEnabled(context, response, action);
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result);
    }
}
