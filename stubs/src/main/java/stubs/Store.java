/*
 * Stand-in for the company server (stubs/): its store. An in-memory H2 database made from
 * stubs/schema.sql and stubs/seed.sql, and the procedures the app calls by name, one file each
 * under stubs/procedures/<name>.sql. Replies are written in the format that the app's
 * app.util.DataSetHelper reads.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class Store {
    private static final AtomicInteger COUNT = new AtomicInteger();
    /** A placeholder: ":3" is the third "~,"-joined parameter, ":Name" a named one. */
    private static final Pattern PLACEHOLDER = Pattern.compile("'(?:[^']|'')*'|:([A-Za-z0-9_]+)");

    /** One result table of a procedure. */
    public static class Table {
        public final String name;
        public final List<String> columns = new ArrayList<>();
        public final List<String[]> rows = new ArrayList<>();

        Table(String name) {
            this.name = name;
        }
    }

    private final String url = "jdbc:h2:mem:company" + COUNT.incrementAndGet() + ";DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";

    public Store() throws SQLException, IOException {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            for (String file : new String[] {"stubs/schema.sql", "stubs/seed.sql"})
                for (String sql : resource(file).split(";\\s*\\n"))
                    if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty())
                        st.execute(sql);
        }
    }

    static {
        // Registers the H2 driver of this class loader: each Robolectric sandbox loads its own copy of it.
        org.h2.Driver.load();
    }

    /**
     * SQL function TagText(xml, tag), for the procedures: the text of the first tag element of xml, with the
     * entities that the app writes for angle brackets, quotes and ampersands decoded; null when there is none.
     */
    public static String tagText(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml == null ? "" : xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&") : null;
    }

    public Connection connect() throws SQLException {
        return DriverManager.getConnection(url, "sa", "");
    }

    static String resource(String name) throws IOException {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    static byte[] bytes(String name) throws IOException {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null)
                throw new IOException("no " + name);
            return in.readAllBytes();
        }
    }

    /**
     * Runs procedure spName: each statement of its file in turn, with placeholders bound as
     * parameters; a statement after a "-- table: NAME" line gives a result table. Lists (JSON
     * arrays of the notification service) are rows (Name, Item) of the session's ParamList.
     * A failure answers one ErrorMessage table; an ErrorMessage table without rows is left out.
     */
    public synchronized List<Table> run(String spName, List<String> params, Map<String, String> named, Map<String, List<String>> lists) {
        List<Table> tables = new ArrayList<>();
        try (Connection con = connect()) {
            if (!spName.matches("[A-Za-z0-9_]+"))
                throw new SQLException("bad procedure name");
            String text;
            try {
                text = resource("stubs/procedures/" + spName + ".sql");
            } catch (IOException e) {
                throw new SQLException("unknown procedure " + spName);
            }
            try (Statement st = con.createStatement()) {
                st.execute("CREATE LOCAL TEMPORARY TABLE ParamList (Name VARCHAR(100), Item VARCHAR(4000))");
            }
            try (PreparedStatement ps = con.prepareStatement("INSERT INTO ParamList VALUES (?, ?)")) {
                for (Map.Entry<String, List<String>> list : lists.entrySet())
                    for (String value : list.getValue()) {
                        ps.setString(1, list.getKey());
                        ps.setString(2, value);
                        ps.executeUpdate();
                    }
            }
            for (String chunk : text.split(";\\s*\\n")) {
                Matcher marker = Pattern.compile("(?m)^--\\s*table:\\s*(\\S+)").matcher(chunk);
                String tableName = marker.find() ? marker.group(1) : null;
                String sql = chunk.replaceAll("(?m)^--.*$", "").trim();
                if (sql.isEmpty())
                    continue;
                List<String> values = new ArrayList<>();
                StringBuffer bound = new StringBuffer();
                Matcher m = PLACEHOLDER.matcher(sql);
                while (m.find()) {
                    if (m.group(1) == null)
                        continue;
                    String key = m.group(1);
                    String value = key.matches("\\d+")
                            ? (Integer.parseInt(key) <= params.size() ? params.get(Integer.parseInt(key) - 1) : "")
                            : named.getOrDefault(key, "");
                    values.add(value);
                    m.appendReplacement(bound, "CAST(? AS VARCHAR)");
                }
                m.appendTail(bound);
                try (PreparedStatement ps = con.prepareStatement(bound.toString())) {
                    for (int i = 0; i < values.size(); i++)
                        ps.setString(i + 1, values.get(i));
                    boolean hasRows = ps.execute();
                    if (tableName != null && hasRows) {
                        Table table = read(tableName, ps.getResultSet());
                        if (!(table.name.equals("ErrorMessage") && table.rows.isEmpty()))
                            tables.add(table);
                    }
                }
            }
        } catch (SQLException e) {
            return error(e.getMessage());
        }
        return tables;
    }

    /** The answer of a failed call: one ErrorMessage table holding the message. */
    public static List<Table> error(String message) {
        Table error = new Table("ErrorMessage");
        error.columns.add("ErrorMessage");
        error.rows.add(new String[] {message});
        return new ArrayList<>(List.of(error));
    }

    private static Table read(String name, ResultSet rs) throws SQLException {
        Table table = new Table(name);
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++)
            table.columns.add(meta.getColumnLabel(i));
        while (rs.next()) {
            String[] row = new String[table.columns.size()];
            for (int i = 0; i < row.length; i++)
                row[i] = rs.getString(i + 1);
            table.rows.add(row);
        }
        return table;
    }

    /** schema&lt;!--SPLIT--!&gt;data, the data as XML or, when json, after the JSON marker. */
    public static String reply(List<Table> tables, boolean json) {
        StringBuilder schema = new StringBuilder("<Schema>");
        StringBuilder xml = new StringBuilder("<NewDataSet>");
        StringBuilder js = new StringBuilder("{");
        for (Table t : tables) {
            schema.append("<Table Name=\"").append(escape(t.name)).append("\">");
            for (String c : t.columns)
                schema.append("<Column Name=\"").append(escape(c)).append("\"/>");
            schema.append("</Table>");
            js.append(js.length() > 1 ? "," : "").append(quote(t.name)).append(":[");
            for (int r = 0; r < t.rows.size(); r++) {
                String[] row = t.rows.get(r);
                xml.append('<').append(t.name).append('>');
                js.append(r > 0 ? ",{" : "{");
                for (int i = 0; i < row.length; i++) {
                    String c = t.columns.get(i);
                    if (row[i] != null)
                        xml.append('<').append(c).append('>').append(escape(row[i])).append("</").append(c).append('>');
                    js.append(i > 0 ? "," : "").append(quote(c)).append(':').append(row[i] == null ? "null" : quote(row[i]));
                }
                xml.append("</").append(t.name).append('>');
                js.append('}');
            }
            js.append(']');
        }
        schema.append("</Schema>");
        xml.append("</NewDataSet>");
        return schema + "<!--SPLIT--!>" + (json ? "<!--JSON--!>" + js + "}" : xml.toString());
    }

    /** Data XML alone, for answers read as a plain document. */
    public static String dataXml(List<Table> tables) {
        String reply = reply(tables, false);
        return reply.substring(reply.indexOf("<!--SPLIT--!>") + "<!--SPLIT--!>".length());
    }

    public static String gzipBase64(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\')
                out.append('\\').append(ch);
            else if (ch < 0x20)
                out.append(String.format("\\u%04x", (int) ch));
            else
                out.append(ch);
        }
        return out.append('"').toString();
    }
}
