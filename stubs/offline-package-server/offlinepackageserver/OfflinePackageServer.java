// Local replacement of the offline-package server (version API of every label and the zip download host): serves the
// H5 package versions kept in a folder, <root>/<h5ProjectName>/<versionCode>/ (the package's files, zipped on request)
// with an optional <root>/<h5ProjectName>/release.properties (sw=0|1, upgradeType=next_effective|force_upgrade).
package offlinepackageserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OfflinePackageServer {
    /** The version query of the family label (GET with query parameters). */
    static final String FAMILY_PATH = "/version/offlinePackage";
    /** Version queries that post a JSON body and answer {code, msg, status, data}. */
    static final List<String> POST_PATHS = Arrays.asList("/common/getAppGetOfflinePackageVersion/v1",
            "/offlinePackage/getAppGetOfflinePackageVersion");
    /** The geek labels' version query, answering {code, message, success, data}. */
    static final String GEEK_PATH = "/api/v1/version/getOfflinePackageVersion";
    static final String ZIP_PATH = "/packages/";

    private final File root;
    private final HttpServer server;
    private final Gson gson = new Gson();

    private OfflinePackageServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (a free port) for the packages under {@code root}. */
    public static OfflinePackageServer start(File root) throws IOException {
        return new OfflinePackageServer(root);
    }

    /** Host-only base URL, as the API base URLs are. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals(FAMILY_PATH) && method.equals("GET")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                versions(exchange, query.get("appProjectName"), query.get("h5ProjectNames"), false);
            } else if ((POST_PATHS.contains(path) || path.equals(GEEK_PATH)) && method.equals("POST")) {
                JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                        JsonObject.class);
                versions(exchange, string(body, "appProjectName"), string(body, "h5ProjectNames"), path.equals(GEEK_PATH));
            } else if (path.startsWith(ZIP_PATH) && path.endsWith(".zip") && method.equals("GET")) {
                zip(exchange, path.substring(ZIP_PATH.length(), path.length() - ".zip".length()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Latest version of each requested project that has one; a missing app or project name is refused. */
    private void versions(HttpExchange exchange, String appProjectName, String h5ProjectNames, boolean geek)
            throws IOException {
        List<Map<String, Object>> data = new ArrayList<>();
        String error = null;
        if (appProjectName == null || appProjectName.isEmpty()) error = "appProjectName is required";
        else if (h5ProjectNames == null || h5ProjectNames.isEmpty()) error = "h5ProjectNames is required";
        else {
            for (String name : h5ProjectNames.split(",")) {
                Integer latest = latestVersion(name.trim());
                if (latest == null) continue;
                Properties release = release(name.trim());
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("h5ProjectName", name.trim());
                item.put("sw", Integer.parseInt(release.getProperty("sw", "1")));
                item.put("downloadUrl", getBaseUrl() + ZIP_PATH + name.trim() + "/" + latest + ".zip");
                item.put("versionCode", latest);
                item.put("upgradeType", release.getProperty("upgradeType", "next_effective"));
                data.add(item);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if (geek) {
            reply.put("code", error == null ? 200 : 400);
            reply.put("message", error == null ? "ok" : error);
            reply.put("success", error == null);
        } else {
            reply.put("code", error == null ? "200" : "400");
            reply.put("msg", error == null ? "ok" : error);
            reply.put("status", error == null ? "1" : "0");
        }
        reply.put("data", error == null ? data : null);
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** A version's zip, or with the query {@code qhash/md5} the zip's MD5 as {"hash": hex}. */
    private void zip(HttpExchange exchange, String nameAndVersion) throws IOException {
        File dir = new File(root, nameAndVersion);
        if (!nameAndVersion.matches("[^/.][^/]*/\\d+") || !dir.isDirectory()) {
            send(exchange, 404, "text/plain", "no such package".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] zip = zipOf(dir);
        if ("qhash/md5".equals(exchange.getRequestURI().getRawQuery())) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("hash", md5(zip));
            send(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/zip", zip);
        }
    }

    private Integer latestVersion(String name) {
        File[] dirs = new File(root, name).listFiles(file -> file.isDirectory() && file.getName().matches("\\d+"));
        if (name.isEmpty() || name.startsWith(".") || dirs == null) return null;
        Integer latest = null;
        for (File dir : dirs) {
            int code = Integer.parseInt(dir.getName());
            if (latest == null || code > latest) latest = code;
        }
        return latest;
    }

    private Properties release(String name) throws IOException {
        Properties properties = new Properties();
        File file = new File(new File(root, name), "release.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        return properties;
    }

    /** The directory's files in a zip; entry times are fixed so each request gets the same bytes (and hash). */
    private static byte[] zipOf(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addTo(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addTo(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            ZipEntry entry = new ZipEntry(prefix + file.getName() + (file.isDirectory() ? "/" : ""));
            entry.setTime(0);
            zip.putNextEntry(entry);
            if (file.isFile()) zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
            if (file.isDirectory()) addTo(zip, file, entry.getName());
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new LinkedHashMap<>();
        if (rawQuery == null) return values;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String string(JsonObject body, String key) {
        return body == null || !body.has(key) || body.get(key).isJsonNull() ? null : body.get(key).getAsString();
    }

    /** Sends the whole body with its Content-Length (never chunked or gzip-encoded). */
    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
