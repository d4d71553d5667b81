// Replacement for Qiniu's UploadManager (the served SDK lacks the configuration API the app calls): a form upload
// (multipart POST of token, key, crc32, custom parameters and the file) to each zone host in turn, on a worker
// thread; progress and completion are handed to the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public final class UploadManager {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Configuration configuration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration configuration) {
        this.configuration = configuration;
    }

    public void put(String filePath, String key, String token, UpCompletionHandler completionHandler,
                    UploadOptions options) {
        executor.execute(() -> {
            JSONObject[] response = new JSONObject[1];
            ResponseInfo info = upload(new File(filePath), key, token, options, response);
            mainHandler.post(() -> completionHandler.complete(key, info, response[0]));
        });
    }

    private ResponseInfo upload(File file, String key, String token, UploadOptions options, JSONObject[] response) {
        if (!file.isFile()) return new ResponseInfo(ResponseInfo.INVALID_FILE, "file not exist: " + file);
        if (token == null || token.split(":").length != 3) return new ResponseInfo(ResponseInfo.INVALID_TOKEN, "invalid token");
        ResponseInfo info = null;
        for (String host : configuration.zone.getUpHosts()) {
            if (cancelled(options)) break;
            String url = host.contains("://") ? host : (configuration.useHttps ? "https://" : "http://") + host;
            try {
                return post(url, file, key, token, options, response);
            } catch (IOException e) {
                info = new ResponseInfo(ResponseInfo.NETWORK_ERROR, e.toString());
            }
        }
        // A cancel wins over the network error it caused.
        return cancelled(options) ? new ResponseInfo(ResponseInfo.CANCELLED, "cancelled by user") : info;
    }

    private ResponseInfo post(String url, File file, String key, String token, UploadOptions options,
                              JSONObject[] response) throws IOException {
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        field(head, boundary, "token", token);
        if (key != null) field(head, boundary, "key", key);
        if (options.checkCrc) field(head, boundary, "crc32", String.valueOf(crc32(file)));
        if (options.params != null) {
            for (Map.Entry<String, String> param : options.params.entrySet()) field(head, boundary, param.getKey(), param.getValue());
        }
        String mimeType = options.mimeType == null ? "application/octet-stream" : options.mimeType;
        head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(configuration.connectTimeoutMillis);
        connection.setReadTimeout(configuration.responseTimeoutMillis);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        long total = file.length();
        connection.setFixedLengthStreamingMode(head.size() + total + tail.length);
        try {
            try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
                head.writeTo(out);
                byte[] buffer = new byte[64 * 1024];
                long sent = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (cancelled(options)) throw new IOException("cancelled");
                    out.write(buffer, 0, n);
                    sent += n;
                    progress(options, key, total == 0 ? 0.95 : 0.95 * sent / total);
                }
                out.write(tail);
            }
            int status = connection.getResponseCode();
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
            JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (status != 200) return new ResponseInfo(status, json.optString("error", "HTTP " + status));
            response[0] = json;
            progress(options, key, 1.0);
            return new ResponseInfo(status, null);
        } catch (org.json.JSONException e) {
            return new ResponseInfo(connection.getResponseCode(), "bad response: " + e.getMessage());
        } finally {
            connection.disconnect();
        }
    }

    private static void field(ByteArrayOutputStream out, String boundary, String name, String value) throws IOException {
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value
                + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static long crc32(File file) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) crc.update(buffer, 0, n);
        }
        return crc.getValue();
    }

    private static boolean cancelled(UploadOptions options) {
        return options.cancellationSignal != null && options.cancellationSignal.isCancelled();
    }

    private void progress(UploadOptions options, String key, double percent) {
        if (options.progressHandler != null) mainHandler.post(() -> options.progressHandler.progress(key, percent));
    }
}
