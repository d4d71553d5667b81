// Replacement for Qiniu's upload host (its servers can't be had here): a form-upload server on 127.0.0.1.
package qiniu.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Takes a form upload (multipart POST of token, key, optional crc32 and the file), checks the token's put policy and
 * the CRC, stores the file under its key in a folder and answers {hash, key} with the file's Qiniu etag (the key
 * defaults to the hash).
 */
public final class QiniuUploadServer implements AutoCloseable {
    private static final int BLOCK_SIZE = 4 * 1024 * 1024;
    private final HttpServer server;
    private final File storage;

    /** Starts the server on 127.0.0.1 at a free port; files go into {@code storage}. */
    public QiniuUploadServer(File storage) throws IOException {
        this.storage = storage;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The upload host, as the app's uploadHosts or qiniu.upload.host take it. */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            int at = contentType.indexOf("boundary=");
            if (!"POST".equals(exchange.getRequestMethod()) || at < 0) {
                fail(exchange, 400, "multipart form upload expected");
                return;
            }
            Map<String, byte[]> form = parseForm(exchange.getRequestBody().readAllBytes(), contentType.substring(at + 9));
            String error = checkToken(text(form.get("token")));
            if (error != null) {
                fail(exchange, 401, error);
                return;
            }
            byte[] file = form.get("file");
            if (file == null) {
                fail(exchange, 400, "file not specified");
                return;
            }
            String crc = text(form.get("crc32"));
            CRC32 actual = new CRC32();
            actual.update(file);
            if (crc != null && Long.parseLong(crc) != actual.getValue()) {
                fail(exchange, 406, "crc32 not match");
                return;
            }
            String hash = etag(file);
            String key = form.containsKey("key") ? text(form.get("key")) : hash;
            // Qiniu stores the file in the bucket named by the policy's scope. Here every upload
            // lands in the one storage folder, whatever the scope says.
            File target = new File(storage, key);
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), file);
            answer(exchange, 200, new JSONObject().put("hash", hash).put("key", key).toString());
        } catch (Exception e) {
            fail(exchange, 400, String.valueOf(e));
        }
    }

    /** An upload token is access key, signature and the URL-safe Base64 put policy {scope, deadline}. */
    private static String checkToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        // Only the token's shape and policy are checked. The access key and signature are never
        // verified, unlike Qiniu, which checks the HMAC-SHA1 signature against the secret key.
        if (parts.length != 3) return "bad token";
        try {
            JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
            if (policy.optString("scope").isEmpty()) return "bad token";
            return policy.optLong("deadline") * 1000 < System.currentTimeMillis() ? "expired token" : null;
        } catch (Exception e) {
            return "bad token";
        }
    }

    private static Map<String, byte[]> parseForm(byte[] body, String boundary) {
        Map<String, byte[]> form = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                form.put(headers.substring(name + 6, headers.indexOf('"', name + 6)),
                        Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Qiniu's etag: SHA-1 of a file of one 4 MB block, else SHA-1 of the blocks' SHA-1s; prefixed, URL-safe Base64. */
    static String etag(byte[] data) throws Exception {
        MessageDigest all = MessageDigest.getInstance("SHA-1");
        int blocks = Math.max(1, (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE);
        byte[] digest = null;
        for (int i = 0; i < blocks; i++) {
            MessageDigest block = MessageDigest.getInstance("SHA-1");
            block.update(data, i * BLOCK_SIZE, Math.min(BLOCK_SIZE, data.length - i * BLOCK_SIZE));
            digest = block.digest();
            all.update(digest);
        }
        byte[] hash = new byte[21];
        hash[0] = (byte) (blocks == 1 ? 0x16 : 0x96);
        System.arraycopy(blocks == 1 ? digest : all.digest(), 0, hash, 1, 20);
        return Base64.getUrlEncoder().encodeToString(hash);
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static void fail(HttpExchange exchange, int status, String error) throws IOException {
        answer(exchange, status, "{\"error\":" + JSONObject.quote(error) + "}");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
