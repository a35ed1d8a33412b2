package app.remote;

import android.text.TextUtils;
import android.util.Log;

import app.util.DataSetHelper;
import app.util.PreferenceStore;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Calls one SOAP 1.1 action of the company server, whose address is the setting "ServiceUrl".
 * Each parameter pair becomes an element of the action; the answer is the text of the
 * "{action}Result" element. A failed call reports to the error listener, on the calling thread,
 * and answers "".
 */
public class SoapClient {
    private static final String NAMESPACE = "http://tempuri.org/";

    public interface ErrorListener {
        void onError(boolean isTimeout);
    }

    private final String action;
    private final int port;
    private final int timeout;
    private final ErrorListener listener;

    public SoapClient(String action, int port, int timeout, ErrorListener listener) {
        this.action = action;
        this.port = port;
        this.timeout = timeout;
        this.listener = listener;
    }

    public String invoke(ArrayList<String[]> params) {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + action + " xmlns=\"" + NAMESPACE + "\">");
        for (String[] param : params)
            body.append('<').append(param[0]).append('>').append(TextUtils.htmlEncode(param[1])).append("</").append(param[0]).append('>');
        body.append("</").append(action).append("></soap:Body></soap:Envelope>");
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(new PreferenceStore().getString("ServiceUrl", "")).openConnection();
            con.setConnectTimeout(timeout > 0 ? timeout * 1000 : 20000);
            con.setReadTimeout(timeout > 0 ? timeout * 1000 : 20000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", "\"" + NAMESPACE + action + "\"");
            OutputStream out = con.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new java.io.IOException("HTTP " + con.getResponseCode());
            Document doc = DataSetHelper.stringToDocument(new String(FileService.readAll(con.getInputStream()), StandardCharsets.UTF_8));
            NodeList result = doc == null ? null : doc.getElementsByTagName(action + "Result");
            if (result == null || result.getLength() == 0)
                throw new java.io.IOException("no " + action + "Result");
            return result.item(0).getTextContent();
        } catch (Exception e) {
            Log.w("SoapClient", action + ": " + e);
            if (listener != null)
                listener.onError(e instanceof SocketTimeoutException);
            return "";
        }
    }
}
