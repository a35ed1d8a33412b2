/*
 * Posts a JSON-wrapped string to a notification service and routes the reply to a
 * NotificationCallback. send starts an AsyncTask whose background step performs the HTTP POST and
 * returns the body, or null. onPostExecute then either hands the raw text back, or splits it at a
 * marker and passes both parts to ResponseParseTask in xml or json mode. The parsed
 * DataSet.Database from that task comes back through onParsedResult.
 */
package app.remote;

import android.content.Context;
import android.os.AsyncTask;

import app.login.ResponseParseTask;
import app.model2.DataSet;
import app.util.PreferenceStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationClient {

    private String baseUrl;
    private NotificationCallback callback;

    public interface NotificationCallback {
        void onRawResponse(String result);
        void onParsedResult(DataSet.Database ds);
    }

    public NotificationClient(NotificationCallback callback, Context context) {
        this.callback = callback;
        // The base URL is read once here from the "NotiServiceUrl" preference, so a later change
        // to that preference only affects clients created afterwards.
        baseUrl = new PreferenceStore(context).getString("NotiServiceUrl", "");
    }

    public void send(String jsonStr) {
        final PostTask task = new PostTask();
        task.execute(jsonStr);
    }


    private class PostTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            URL url;
            try {
                // The endpoint is the base URL with "postRequest" appended directly, so the stored
                // URL must end with its own separator. A malformed result returns null, which ends
                // up as onParsedResult(null).
                url = new URL(baseUrl + "postRequest");
            } catch (MalformedURLException me1) {
                me1.printStackTrace();
                return null;
            }

            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) url.openConnection();
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");

                // The payload is an object with a single "jsonStr" field holding the argument as a
                // string, so the caller's JSON is sent escaped rather than nested.
                JSONObject JSONCode = new JSONObject();
                try {
                    JSONCode.put("jsonStr", params[0]);
                } catch (JSONException je) {
                    je.printStackTrace();
                }

                OutputStreamWriter writer = null;
                try {
                    writer = new OutputStreamWriter(con.getOutputStream());
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                if (writer == null) {
                    return null;
                }
                writer.write(JSONCode.toString());
                writer.close();

                // Only status 200 reads the body; any other status, or an IOException, returns
                // null.
                int responseCode = con.getResponseCode();
                if (responseCode == 200) {
                    StringBuilder builder = new StringBuilder();
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                    try {
                        String line;
                        while ((line = in.readLine()) != null) {
                            // Every line gets a trailing newline, so a non-empty result always
                            // ends with one.
                            builder.append(line + "\n");
                        }
                    } finally {
                        in.close();
                    }
                    return builder.toString();
                }
                return null;
            } catch (IOException me2) {
                me2.printStackTrace();
                return null;
            } finally {
                // This runs on every exit path, including the early null returns.
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                boolean isXmlJson = false;
                boolean isJson = false;
                // The JSON marker is searched for anywhere in the response, but it only takes
                // effect once the split marker is found.
                if(result.contains("<!--SPLIT--!>")) isXmlJson = true;
                if(result.contains("<!--JSON--!>")) isJson = true;
                if(isXmlJson) {
                    // Limit -1 keeps trailing empty parts. For example,
                    // "A<!--SPLIT--!>B<!--JSON--!>" gives old "A" and json "B<!--JSON--!>", which
                    // becomes "B" and is parsed in json mode. With two split markers, index 1
                    // holds only the text between them.
                    String old = result.split("<!--SPLIT--!>", -1)[0];
                    String json = result.split("<!--SPLIT--!>", -1)[1];
                    if (isJson) {
                        postJson(old, json.replace("<!--JSON--!>", ""));
                    } else {
                        postXml(old, json);
                    }
                } else {
                    callback.onRawResponse(result);
                }
            } else {
                // A null from the background step (bad URL, non-200 status or I/O error) is
                // reported as a null parsed result, not as a raw response.
                callback.onParsedResult(null);
            }
        }

        private void postXml(String old, String json) {
            final ResponseParseTask responseParseTask = new ResponseParseTask(new ResponseParseTask.ResultCallback() {
                @Override
                public void onResult(DataSet.Database ds) {
                    callback.onParsedResult(ds);
                }
            });
            responseParseTask.execute("xml", old, json);
        }

        private void postJson(String old, String json) {
            final ResponseParseTask responseParseTask = new ResponseParseTask(new ResponseParseTask.ResultCallback() {
                @Override
                public void onResult(DataSet.Database ds) {
                    callback.onParsedResult(ds);
                }
            });
            responseParseTask.execute("json", old, json);
        }
    }
}
