/*
 * Stand-in for the company server (stubs/): one small HTTP server on 127.0.0.1 that answers what
 * the app calls, from the store in Store.
 *   POST /Service.asmx          SOAP actions QueryExecuteMobileApp[_json] and
 *                               ExecuteSqlCommandDBTypeMobileApp[_json]: runs procedure spName
 *                               with the "~,"-joined stringParam (or sqlString); the result is the
 *                               reply, gzip-compressed and Base64-encoded.   (setting ServiceUrl)
 *   POST /noti/postRequest      {"jsonStr": ...}: runs _NotiCreate, _NotiModify or _NotiRemind by
 *                               OperationType 1, 2, 3.                      (setting NotiServiceUrl)
 *   /file/upload, delete, downloadImage?filePath=, downloadWithInfo: files kept under a folder.
 *                                                                           (setting FileServiceUrl)
 *   GET /web/                   the web screen's plain page, stubs/web/index.html (setting WebServiceUrl)
 *   GET /FlexSvc/api/FileDownload?SessionId=&ServerId=&FileFullPath=   the page's file download, from the
 *                               same folder (D:\Files\Web\manual.txt is seeded there)
 *   GET /search?q=&start=       web search over a page list of its own (SearchService).
 *                                                                           (setting SearchServiceUrl)
 * Run: mvn -q -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.CompanyServer
 *      [-Dstubs.port=PORT] [-Dstubs.files=FOLDER]   (or java -cp ... stubs.CompanyServer [PORT [FOLDER]])
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CompanyServer {
    private final HttpServer http;
    private final Store store;
    private final Path files;

    public CompanyServer(int port, Path files) throws Exception {
        this.store = new Store();
        this.files = files;
        seedFiles();
        seedPhotos();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/Service.asmx", ex -> handle(ex, this::soap));
        http.createContext("/noti/postRequest", ex -> handle(ex, this::notification));
        http.createContext("/file/", ex -> handle(ex, this::file));
        http.createContext("/web/", ex -> handle(ex, (e, b) -> new Object[] {200, "text/html; charset=utf-8", Store.resource("stubs/web/index.html")}));
        http.createContext("/FlexSvc/api/FileDownload", ex -> handle(ex, this::webFile));
        http.createContext("/search", ex -> handle(ex, (e, body) -> new Object[] {200, "application/json; charset=utf-8", SearchService.answer(e.getRequestURI())}));
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubs.port", "0"));
        String dir = args.length > 1 ? args[1] : System.getProperty("stubs.files");
        Path folder = dir != null ? Paths.get(dir) : Files.createTempDirectory("company-files");
        CompanyServer server = new CompanyServer(port, folder);
        System.out.println("Company server stand-in on " + server.baseUrl() + " (files in " + folder + ")");
        System.out.println("  ServiceUrl=" + server.baseUrl() + "Service.asmx");
        System.out.println("  NotiServiceUrl=" + server.baseUrl() + "noti/");
        System.out.println("  FileServiceUrl=" + server.baseUrl() + "file/");
        System.out.println("  WebServiceUrl=" + server.baseUrl() + "web/");
        System.out.println("  SearchServiceUrl=" + server.baseUrl() + "search");
    }

    private interface Handler {
        /** Answers {status, content type, body}. */
        Object[] answer(HttpExchange ex, byte[] body) throws Exception;
    }

    private void handle(HttpExchange ex, Handler handler) throws IOException {
        Object[] answer;
        try {
            answer = handler.answer(ex, ex.getRequestBody().readAllBytes());
        } catch (Exception e) {
            answer = new Object[] {500, "text/plain", String.valueOf(e)};
        }
        byte[] out = answer[2] instanceof byte[] ? (byte[]) answer[2] : ((String) answer[2]).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (String) answer[1]);
        ex.sendResponseHeaders((Integer) answer[0], out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Document parse(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(new String(body, StandardCharsets.UTF_8))));
    }

    private static String child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (name.equals(n.getLocalName()) || name.equals(n.getNodeName()))
                return n.getTextContent();
        return null;
    }

    private Object[] soap(HttpExchange ex, byte[] body) throws Exception {
        Element bodyElement = (Element) parse(body).getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
        Element call = null;
        for (Node n = bodyElement.getFirstChild(); n != null && call == null; n = n.getNextSibling())
            if (n instanceof Element)
                call = (Element) n;
        String action = call.getLocalName();
        List<Store.Table> tables;
        if (!action.matches("(QueryExecuteMobileApp|ExecuteSqlCommandDBTypeMobileApp)(_json)?")) {
            return new Object[] {500, "text/plain", "unknown action " + action};
        }
        String dsn;
        try {
            dsn = new String(Base64.getDecoder().decode(child(call, "connInfo")), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            dsn = null;
        }
        String param = child(call, action.startsWith("Query") ? "stringParam" : "sqlString");
        if (dsn == null)
            tables = Store.error("connInfo cannot be read");
        else
            tables = store.run(child(call, "spName"), new ArrayList<>(Arrays.asList((param == null ? "" : param).split("~,"))), Map.of(), Map.of());
        String result = Store.gzipBase64(Store.reply(tables, action.endsWith("_json")));
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + action + "Response xmlns=\"http://tempuri.org/\"><" + action + "Result>" + result + "</" + action + "Result></"
                + action + "Response></soap:Body></soap:Envelope>";
        return new Object[] {200, "text/xml; charset=utf-8", envelope};
    }

    private Object[] notification(HttpExchange ex, byte[] body) {
        JsonObject outer = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject json = JsonParser.parseString(outer.get("jsonStr").getAsString()).getAsJsonObject();
        Map<String, String> named = new HashMap<>();
        Map<String, List<String>> lists = new HashMap<>();
        for (Map.Entry<String, JsonElement> field : json.entrySet()) {
            if (field.getValue().isJsonArray()) {
                List<String> values = new ArrayList<>();
                field.getValue().getAsJsonArray().forEach(v -> values.add(v.getAsString()));
                lists.put(field.getKey(), values);
            } else if (field.getValue().isJsonPrimitive())
                named.put(field.getKey(), field.getValue().getAsString());
        }
        String type = named.getOrDefault("OperationType", "");
        String procedure = type.equals("1") ? "_NotiCreate" : type.equals("2") ? "_NotiModify" : type.equals("3") ? "_NotiRemind" : "_NotiUnknown";
        List<Store.Table> tables = store.run(procedure, List.of(), named, lists);
        return new Object[] {200, "text/xml; charset=utf-8", type.equals("3") ? Store.dataXml(tables) : Store.reply(tables, false)};
    }

    /**
     * The seeded company photos and paper attachments as files, under the company's file folder
     * (FileServerDir\Companity\ and its PaperAttachments folder): a small solid-colour PNG for each image, the
     * one-second MP4 of stubs/video.mp4 for each video, a line of text for any other; and the web page's manual
     * (D:\Files\Web\manual.txt).
     */
    private void seedFiles() throws Exception {
        String sql = "SELECT c.FileServerDir || '\\Companity\\' || i.MediaURL, 1 FROM CompanyImage i JOIN Company c ON c.CompanySeq = i.CompanySeq"
                + " UNION ALL SELECT c.FileServerDir || '\\Companity\\PaperAttachments\\' || a.MediaURL, a.AttachType FROM PaperAttachment a"
                + " JOIN Paper p ON p.PaperId = a.PaperId JOIN Company c ON c.CompanySeq = p.CompanySeq WHERE a.MediaURL IS NOT NULL";
        try (java.sql.Connection con = store.connect(); java.sql.ResultSet rs = con.createStatement().executeQuery(sql)) {
            for (int n = 0; rs.next(); n++)
                if (rs.getInt(2) == 1)
                    placeholder(local(rs.getString(1)), "png", 64, 48, new int[] {0xC0C0C0, 0x808080, 0x404040}[n % 3]);
                else if (rs.getInt(2) == 2)
                    write(local(rs.getString(1)), Store.bytes("stubs/video.mp4"));
                else
                    text(local(rs.getString(1)), "A placeholder of a seeded attachment.");
        }
        text(local("D:\\Files\\Web\\manual.txt"), Store.resource("stubs/web/manual.txt"));
    }

    /** A text file, its folder made where there is none. */
    private static void text(Path file, String text) throws IOException {
        write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A file, its folder made where there is none. */
    private static void write(Path file, byte[] data) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, data);
    }

    /**
     * A server path such as "D:\\Files\\Org\\x.jpg" is kept as FOLDER/D/Files/Org/x.jpg; as on the company's
     * (Windows) server, each name finds the folder or file of that name whatever its case (x.JPG here).
     */
    private Path local(String serverPath) throws IOException {
        Path path = files;
        for (String part : serverPath.replace(":", "").split("[\\\\/]+"))
            if (!part.isEmpty() && !part.equals(".") && !part.equals(".."))
                path = anyCase(path, part);
        if (path.equals(files))
            throw new IOException("no file path");
        return path;
    }

    /** The entry of folder named name in any case; folder/name when there is none. */
    private static Path anyCase(Path folder, String name) throws IOException {
        if (!Files.isDirectory(folder) || Files.exists(folder.resolve(name)))
            return folder.resolve(name);
        try (java.util.stream.Stream<Path> entries = Files.list(folder)) {
            return entries.filter(p -> p.getFileName().toString().equalsIgnoreCase(name)).findFirst().orElse(folder.resolve(name));
        }
    }

    /** A placeholder image: one solid colour. */
    private static void placeholder(Path file, String format, int width, int height, int rgb) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < width * height; i++)
            image.setRGB(i % width, i / width, rgb);
        Files.createDirectories(file.getParent());
        javax.imageio.ImageIO.write(image, format, file.toFile());
    }

    /**
     * The seeded employees' photos on the file service: a small solid-colour placeholder as each one's
     * profile photo and thumbnail (fileServerDir\Org\{Profile|Thumbnail}\EmpSeq_n.Jpg), where none is kept yet.
     */
    private void seedPhotos() throws Exception {
        try (java.sql.Connection con = store.connect(); java.sql.ResultSet rs = con.createStatement().executeQuery(
                "SELECT c.FileServerDir, e.EmpSeq FROM Employee e JOIN Company c ON c.CompanySeq = e.CompanySeq")) {
            while (rs.next())
                for (String folder : new String[] {"Profile", "Thumbnail"}) {
                    Path file = local(rs.getString(1) + "\\Org\\" + folder + "\\EmpSeq_" + rs.getInt(2) + ".Jpg");
                    if (!Files.exists(file))
                        placeholder(file, "jpg", 64, 64, 0x5B8DB8);
                }
        }
    }

    private Object[] file(HttpExchange ex, byte[] body) throws Exception {
        String op = ex.getRequestURI().getPath().substring("/file/".length());
        String query = ex.getRequestURI().getRawQuery();
        String path = query != null && query.startsWith("filePath=")
                ? URLDecoder.decode(query.substring("filePath=".length()), StandardCharsets.UTF_8)
                : child(parse(body).getDocumentElement(), "path");
        Path file = local(path);
        switch (op) {
            case "upload":
                Files.createDirectories(file.getParent());
                Files.write(file, Base64.getDecoder().decode(child(parse(body).getDocumentElement(), "data")));
                return new Object[] {200, "text/xml; charset=utf-8", "<UploadResult><FileName>" + Store.escape(file.getFileName().toString())
                        + "</FileName><Url>" + Store.escape(baseUrl() + "file/downloadImage?filePath=" + URLEncoder.encode(path, StandardCharsets.UTF_8))
                        + "</Url></UploadResult>"};
            case "delete":
                return Files.deleteIfExists(file) ? new Object[] {200, "text/plain", "true"} : new Object[] {404, "text/plain", "false"};
            case "downloadImage":
            case "downloadWithInfo":
                return Files.isRegularFile(file) ? new Object[] {200, "application/octet-stream", Files.readAllBytes(file)}
                        : new Object[] {404, "text/plain", "no such file"};
            default:
                return new Object[] {404, "text/plain", "unknown operation " + op};
        }
    }

    /** The web page's download: the file FileFullPath names, from the files folder. */
    private Object[] webFile(HttpExchange ex, byte[] body) throws Exception {
        String path = "";
        for (String pair : ex.getRequestURI().getRawQuery().split("&"))
            if (pair.startsWith("FileFullPath="))
                path = URLDecoder.decode(pair.substring("FileFullPath=".length()), StandardCharsets.UTF_8);
        Path file = local(path);
        return Files.isRegularFile(file) ? new Object[] {200, "application/octet-stream", Files.readAllBytes(file)}
                : new Object[] {404, "text/plain", "no such file"};
    }
}
