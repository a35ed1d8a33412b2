package app.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.database.DatabaseUtils;
import android.util.Base64;
import android.util.Log;

import app.model2.DataSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the server's replies into DataSet. A reply is "schema&lt;!--SPLIT--!&gt;data":
 * the schema is &lt;Schema&gt;&lt;Table Name="T"&gt;&lt;Column Name="C"/&gt;...&lt;/Table&gt;&lt;/Schema&gt;,
 * the data either XML, &lt;NewDataSet&gt;&lt;T&gt;&lt;C&gt;value&lt;/C&gt;&lt;/T&gt;...&lt;/NewDataSet&gt; (one element per
 * row), or after the JSON marker {"T":[{"C":"value"}]}. The whole reply travels gzip-compressed
 * and Base64-encoded. A failed call answers with a table whose column "ErrorMessage" holds the
 * server's message.
 */
public class DataSetHelper {
    private static final String TAG = "DataSetHelper";

    public static int parseIntOr(String value, int defValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static double parseDoubleOr(String value, double defValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static String valueOrMasked(String code, String defValue) {
        return defValue;
    }

    public static Document stringToDocument(String xml) {
        if (xml == null || xml.trim().isEmpty())
            return null;
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Log.w(TAG, "not XML: " + e.getMessage());
            return null;
        }
    }

    public static DataSet.Database nodeListToDataSet(NodeList nodes) {
        DataSet ds = new DataSet();
        return fillFromXml(ds, ds.new Database(), nodes);
    }

    public static DataSet.Database xmlDocumentToDataSet(Document schema, NodeList nodes) {
        DataSet ds = new DataSet();
        return fillFromXml(ds, schemaToDataSet(ds, schema), nodes);
    }

    public static DataSet.Database jsonToDataSet(String json) {
        DataSet ds = new DataSet();
        return fillFromJson(ds, ds.new Database(), json);
    }

    public static DataSet.Database documentToDataSet(Document schema, String json) {
        DataSet ds = new DataSet();
        return fillFromJson(ds, schemaToDataSet(ds, schema), json);
    }

    private static DataSet.Database schemaToDataSet(DataSet ds, Document schema) {
        DataSet.Database db = ds.new Database();
        NodeList tables = schema.getElementsByTagName("Table");
        for (int i = 0; i < tables.getLength(); i++) {
            Element t = (Element) tables.item(i);
            DataSet.Table table = ds.new Table(t.getAttribute("Name"));
            NodeList columns = t.getElementsByTagName("Column");
            for (int j = 0; j < columns.getLength(); j++)
                table.columns.addColumn(ds.new Column(((Element) columns.item(j)).getAttribute("Name")));
            db.tables.addTable(table);
        }
        return db;
    }

    private static DataSet.Database fillFromXml(DataSet ds, DataSet.Database db, NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            for (Node row = nodes.item(i).getFirstChild(); row != null; row = row.getNextSibling()) {
                if (row.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                Map<String, String> values = new LinkedHashMap<>();
                for (Node cell = row.getFirstChild(); cell != null; cell = cell.getNextSibling())
                    if (cell.getNodeType() == Node.ELEMENT_NODE)
                        values.put(cell.getNodeName(), cell.getTextContent());
                addRow(ds, table(ds, db, row.getNodeName()), values);
            }
        }
        return padRows(db);
    }

    private static DataSet.Database fillFromJson(DataSet ds, DataSet.Database db, String json) {
        try {
            JSONObject root = new JSONObject(json);
            for (Iterator<String> names = root.keys(); names.hasNext(); ) {
                String name = names.next();
                DataSet.Table table = table(ds, db, name);
                JSONArray rows = root.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    Map<String, String> values = new LinkedHashMap<>();
                    for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.put(key, row.isNull(key) ? null : row.get(key).toString());
                    }
                    addRow(ds, table, values);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "not JSON: " + e.getMessage());
            return null;
        }
        return padRows(db);
    }

    private static DataSet.Table table(DataSet ds, DataSet.Database db, String name) {
        if (db.tables.hasTable(name))
            return db.tables.getTableByName(name);
        DataSet.Table table = ds.new Table(name);
        db.tables.addTable(table);
        return table;
    }

    private static void addRow(DataSet ds, DataSet.Table table, Map<String, String> values) {
        for (String name : values.keySet())
            if (!table.columns.hasColumn(name))
                table.columns.addColumn(ds.new Column(name));
        DataSet.Row row = ds.new Row();
        row.values = new String[table.columns.size()];
        for (int i = 0; i < row.values.length; i++) {
            String value = values.get(table.columns.get(i).name);
            row.values[i] = value;
        }
        table.rows.addRow(row, false);
    }

    /** Rows read before a later row added a column get null (no value) for it, as a NULL cell does. */
    private static DataSet.Database padRows(DataSet.Database db) {
        for (DataSet.Table table : db.tables)
            for (DataSet.Row row : table.rows)
                if (row.values.length < table.columns.size())
                    row.values = java.util.Arrays.copyOf(row.values, table.columns.size());
        return db;
    }

    /** A reply is valid when it was read and holds no error row. */
    public static boolean isValidDataSet(DataSet.Database db) {
        return db != null && errorRow(db) == null;
    }

    public static String getErrorMessage(DataSet.Database db) {
        DataSet.Row row = db == null ? null : errorRow(db);
        return row == null ? "" : row.getValueByColumn("ErrorMessage");
    }

    private static DataSet.Row errorRow(DataSet.Database db) {
        for (DataSet.Table table : db.tables)
            if (table.columns.hasColumn("ErrorMessage") && table.rows.size() > 0)
                return table.rows.getRow(0);
        return null;
    }

    /**
     * The condition MessageDatabase.selectTable appends to its query: " where A = 'a' and B = 'b'"
     * for the {column, value} pairs, each value quoted as an SQL literal.
     */
    public static String buildWhereClause(ArrayList<String[]> conditions) {
        StringBuilder where = new StringBuilder();
        for (String[] condition : conditions)
            where.append(where.length() == 0 ? " where " : " and ").append(condition[0]).append(" = ")
                    .append(DatabaseUtils.sqlEscapeString(String.valueOf(condition[1])));
        return where.toString();
    }

    /** The device's accounts that contacts can be saved to: each row is {account type, account name}. */
    public static String[][] getAccountsArray(Context context) {
        Account[] accounts = AccountManager.get(context).getAccounts();
        String[][] rows = new String[accounts.length][];
        for (int i = 0; i < accounts.length; i++)
            rows[i] = new String[]{accounts[i].type, accounts[i].name};
        return rows;
    }

    /**
     * Saves one person to the contacts of the account {type, name}: the name, the phone numbers
     * (the first as mobile, the others as work numbers; empty ones are left out) and the e-mail.
     */
    public static void saveContact(Context context, String[] account, String name, String[] phones, String email) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account[0])
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account[1]).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        for (int i = 0; i < phones.length; i++) {
            if (phones[i] == null || phones[i].isEmpty())
                continue;
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phones[i])
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, i == 0 ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                            : ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
        }
        if (email != null && !email.isEmpty())
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email).build());
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Log.w(TAG, "contact not saved: " + e.getMessage());
        }
    }

    /** Days from a date given as yyyyMMdd (other characters are ignored) until today. */
    public static int daysSince(String date) {
        String digits = date.replaceAll("\\D", "");
        try {
            long then = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(digits.substring(0, 8)).getTime();
            return (int) ((System.currentTimeMillis() - then) / 86400000L);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String decodeGzipBase64(String text) throws IOException {
        byte[] packed;
        try {
            packed = Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(packed));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Appends the reply to files/ServerLog.txt when the setting "SaveServerLog" is "1". */
    public static void saveLogIfEnabled(Context context, String response, String action) {
        if (!new PreferenceStore(context).getString("SaveServerLog", "0").equals("1"))
            return;
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "ServerLog.txt"), true)) {
            writer.write(action + "\n" + response + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log not saved: " + e.getMessage());
        }
    }

    public static void logDataSet(DataSet.Database db) {
        if (db == null) {
            Log.d(TAG, "no data");
            return;
        }
        for (DataSet.Table table : db.tables)
            logDataTable(table);
    }

    public static void logDataTable(DataSet.Table table) {
        StringBuilder text = new StringBuilder(table.name).append(':');
        for (DataSet.Column column : table.columns)
            text.append(' ').append(column.name);
        for (DataSet.Row row : table.rows)
            text.append("\n  ").append(String.join(" | ", row.values));
        Log.d(TAG, text.toString());
    }
}
