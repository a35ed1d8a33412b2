package app.login;

import android.os.AsyncTask;

import app.model2.DataSet;
import app.util.DataSetHelper;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Parses a response off the main thread. As an AsyncTask, onPostExecute then delivers the result
 * on the main thread.
 */
public class ResponseParseTask extends AsyncTask<String, Integer, DataSet.Database> {
    private boolean             resolveRedirects = false;
    private ResultCallback      listener;

    public interface ResultCallback {
        public void onResult(DataSet.Database data);
    }

    public ResponseParseTask(ResultCallback listener) {
        this.listener = listener;
    }

    // params: format ("xml" or "json"), first response part, second response part
    @Override
    protected DataSet.Database doInBackground(String... params) {
        // Data stays null when the format is "xml" and the second part does not parse.
        DataSet.Database data = null;
        Document xmlDoc = DataSetHelper.stringToDocument(params[1]);
        // Any format other than "xml" takes the JSON path.
        if (params[0].equals("xml")) {
            Document dataDoc = DataSetHelper.stringToDocument(params[2]);
            if (dataDoc != null) {
                NodeList children = dataDoc.getChildNodes();
                if (xmlDoc != null)
                    data = DataSetHelper.xmlDocumentToDataSet(xmlDoc, children);
                else
                    data = DataSetHelper.nodeListToDataSet(children);
            }
        }
        else if (xmlDoc != null)
            data = DataSetHelper.documentToDataSet(xmlDoc, params[2]);
        else
            data = DataSetHelper.jsonToDataSet(params[2]);
        // The first cell may hold an escaped XML document that replaces the result
        if (resolveRedirects && DataSetHelper.isValidDataSet(data) && data.tables != null && data.tables.size() > 0 && data.tables.getItem(0).rows.size() > 0) {
            // Order matters: &lt; and &gt; are unescaped first, then every remaining & is escaped.
            // So "&lt;a&gt;x&y" becomes "<a>x&amp;y". Escaping & first would turn &lt; into
            // &amp;lt;.
            String response = data.tables.getItem(0).rows.getItem(0).getValue(0).replace("&lt;", "<").replace("&gt;", ">").replace("&", "&amp;");
            // The parsed cell replaces the whole result, not just its first table.
            Document redirect = DataSetHelper.stringToDocument(response);
            if (redirect != null)
                data = DataSetHelper.nodeListToDataSet(redirect.getChildNodes());
        }
        return data;
    }

    @Override
    protected void onPostExecute(DataSet.Database result) {
        // Runs on the main thread and may pass null when parsing yields nothing.
        listener.onResult(result);
    }

    public void setResolveRedirects(boolean resolveRedirects) {
        this.resolveRedirects = resolveRedirects;
    }

}
