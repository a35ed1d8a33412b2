/*
 * Builds SOAP requests for stored-procedure SQL commands and queries, and passes the response text
 * with its action name to a ResultCallback. Each public method picks either the plain action or
 * the JSON-suffixed one from the "parsingVersion" preference. It then fills the params list with
 * connection info and call arguments and dispatches through ServiceCallTask or on a dedicated
 * HandlerThread. The action and params fields are overwritten on every call and read by dispatch.
 */
package app.remote;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.config.SessionInfo;
import app.util.DataSetHelper;
import app.util.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;

public class DbCommandRequest implements ServiceCallTask.ResultListener {

	public interface ResultCallback {
		void onResult(String result, String action);
	}

	private ServiceCallTask task;

	private String action;
	private ArrayList<String[]> params;
	private Context context;
	private int port;
	private int timeout;
	private SoapClient.ErrorListener listener;
	private ResultCallback callback;

	public DbCommandRequest(Context context, ResultCallback callback, int port, int timeout, SoapClient.ErrorListener listener) {
		this.context = context;
		this.callback = callback;
		this.port = port;
		this.timeout = timeout;
		this.listener = listener;
	}

	/**
	 * On the async path the worker decodes the response from gzip-base64, logs it if logging is
	 * enabled, calls back on the worker thread, and then quits its own thread. If decoding throws
	 * an IOException, the undecoded response is passed on instead.
	 */
	private void dispatch(boolean isAsync) {
		if(isAsync){
			final HandlerThread handlerThread = new HandlerThread("thumbnail thread", 9);
			handlerThread.start();

			Handler messageHandler = new Handler(handlerThread.getLooper());
			// These are copied into finals so that a later request, which overwrites the fields,
			// cannot change the request already posted.
			final String reqAction = action;
			final ArrayList<String[]> reqParams = params;
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					String response = new SoapClient(reqAction, port, timeout, listener).invoke(reqParams);
					try {
						response = DataSetHelper.decodeGzipBase64(response);
					} catch (IOException e){
						e.printStackTrace();
					}

					DataSetHelper.saveLogIfEnabled(context, response, reqAction);
					callback.onResult(response, reqAction);
					handlerThread.quitSafely();
				}
			});

		}else{
			task = new ServiceCallTask(DbCommandRequest.this, action, params, port, timeout, listener, context);
			task.execute();
		}
	}

	/**
	 * Passes on the action field as it stands when the result arrives, which is the action of the
	 * most recent request.
	 */
	@Override
	public void onResult(String result) {
		callback.onResult(result, action);
	}


	/**
	 * Always dispatched synchronously through ServiceCallTask, never through the HandlerThread
	 * path.
	 */
	public void executeSqlCommand(String procName, String sqlStatement, boolean isDsnBis, String dbType) {
		// A non-numeric preference makes parseInt throw. For example, "2" gives ver 2 and selects
		// the _json action, while the default "0" selects the plain one.
		int ver = Integer.parseInt(new PreferenceStore(context).getString("parsingVersion", "0"));
		action = ver > 0 ? "ExecuteSqlCommandDBTypeMobileApp_json" : "ExecuteSqlCommandDBTypeMobileApp";
		params = new ArrayList<String[]>();

		// The flag decides which SessionInfo connection, dsnBis or dsnOper, is encoded into
		// connInfo.
		if (isDsnBis)
			params.add(new String[] {"connInfo", app.util.ConnectionInfoCodec.encode(SessionInfo.dsnBis)});
		else
			params.add(new String[] {"connInfo", app.util.ConnectionInfoCodec.encode(SessionInfo.dsnOper)});

		params.add(new String[] {"spName", procName });
		params.add(new String[] {"sqlString", sqlStatement });
		params.add(new String[] {"dbType", dbType});
		params.add(new String[] {"isDBSessionCheck", "false"});
		params.add(new String[] {"intCommandTimeOut", "20"});
		dispatch(false);
	}

	public void runQuery(String queryName, String param, boolean isDsnBis) {
		runQueryAsync(queryName, param, isDsnBis, false);
	}

	public void runQueryAsync(String queryName, String param, boolean isDsnBis, boolean isAsync) {
		int ver = Integer.parseInt(new PreferenceStore(context).getString("parsingVersion", "0"));
		action = ver > 0 ? "QueryExecuteMobileApp_json" : "QueryExecuteMobileApp";
		params = new ArrayList<String[]>();

		if (isDsnBis)
			params.add(new String[] {"connInfo", app.util.ConnectionInfoCodec.encode(SessionInfo.dsnBis)});
		else
			params.add(new String[] {"connInfo", app.util.ConnectionInfoCodec.encode(SessionInfo.dsnOper)});

		params.add(new String[] {"spName", queryName });
		params.add(new String[] {"stringParam", param });
		params.add(new String[] {"intCommandTimeOut", "20"});
		dispatch(isAsync);
	}
}
