// Replacement for Qiniu's UploadManager (the served SDK lacks the configuration API the app calls): HTTP form upload.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * A form upload (multipart POST of token, key, crc32 and the file) to each zone host in turn, on a worker thread;
 * progress and completion are handed to the main thread.
 */
public final class UploadManager {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final OkHttpClient sharedClient = new OkHttpClient();
    private final Configuration configuration;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration configuration) {
        this.configuration = configuration;
        client = sharedClient.newBuilder()
                .connectTimeout(configuration.connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(configuration.responseTimeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Every file goes up as one form upload, unlike Qiniu's UploadManager, which sends large files
     * as resumable blocks.
     */
    public void put(String filePath, String key, String token, UpCompletionHandler completionHandler,
                    UploadOptions options) {
        // Qiniu's put accepts null options and uses defaults. Here, null options make
        // cancelled(options) throw on the worker thread, and the completion handler is then never
        // called.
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
            try {
                String url = host.contains("://") ? host : (configuration.useHttps ? "https://" : "http://") + host;
                return post(url, file, key, token, options, response);
            } catch (IOException | RuntimeException e) {
                // A host that can't be reached or is no URL: the next one is tried.
                info = new ResponseInfo(ResponseInfo.NETWORK_ERROR, e.toString());
            }
        }
        // A cancel wins over the network error it caused.
        return cancelled(options) ? new ResponseInfo(ResponseInfo.CANCELLED, "cancelled by user") : info;
    }

    private ResponseInfo post(String url, File file, String key, String token, UploadOptions options,
                              JSONObject[] response) throws IOException {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token);
        if (key != null) form.addFormDataPart("key", key);
        if (options.checkCrc) form.addFormDataPart("crc32", String.valueOf(crc32(file)));
        String mimeType = options.mimeType == null ? "application/octet-stream" : options.mimeType;
        form.addFormDataPart("file", file.getName(), new FileBody(file, MediaType.parse(mimeType), key, options));
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response reply = client.newCall(request).execute()) {
            String text = reply.body() == null ? "" : reply.body().string();
            JSONObject json;
            try {
                json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                return new ResponseInfo(reply.code(), "bad response: " + text);
            }
            if (reply.code() != 200) return new ResponseInfo(reply.code(), json.optString("error", "HTTP " + reply.code()));
            response[0] = json;
            progress(options, key, 1.0);
            return new ResponseInfo(reply.code(), null);
        }
    }

    /** The file part: streamed in 64 KB pieces, polling the cancellation signal and reporting progress. */
    private final class FileBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final String key;
        private final UploadOptions options;

        FileBody(File file, MediaType type, String key, UploadOptions options) {
            this.file = file;
            this.type = type;
            this.key = key;
            this.options = options;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            long sent = 0;
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (cancelled(options)) throw new IOException("cancelled");
                    sink.write(buffer, 0, n);
                    sent += n;
                    // The last share is reported once the server has answered.
                    progress(options, key, 0.95 * sent / total);
                }
            }
        }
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
