// Small working replacement of the Tencent common AI component's HTTP client (the real library isn't served).
package com.tencent.could.component.common.ai.net;

import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.utils.ThreadPoolUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs a {@link NetWorkParam} over HTTP(S) on a worker thread, retrying on transport errors, and
 * hands the reply body to the listener (a non-2xx status is a failure). Headers go out as given,
 * Host included.
 */
public final class TXCHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static volatile Call currentCall;

    private TXCHttp() {
    }

    public static void sendRequest(NetWorkParam param, IJsonDataListener listener) {
        ThreadPoolUtil.getInstance().addWork(() -> {
            String error = "request failed";
            for (int attempt = 0; attempt <= Math.max(0, param.getRetryTimes()); attempt++) {
                try {
                    String body = execute(param);
                    if (listener != null) {
                        listener.onSuccess(body);
                    }
                    return;
                } catch (HttpStatusException e) {
                    error = e.getMessage();
                    break;
                } catch (IOException e) {
                    error = String.valueOf(e.getMessage());
                    if (currentCall != null && currentCall.isCanceled()) {
                        break;
                    }
                }
            }
            if (listener != null) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Cancels the request in flight, if any; its listener gets onFailed.
     */
    public static void stopCurrentRequest() {
        Call call = currentCall;
        if (call != null) {
            call.cancel();
        }
    }

    private static String execute(NetWorkParam param) throws IOException {
        OkHttpClient client = CLIENT;
        String verifyHost = param.getHttpsVerifyHost();
        if (verifyHost != null && !verifyHost.isEmpty()) {
            client = CLIENT.newBuilder().hostnameVerifier((hostname, session) ->
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(verifyHost, session)).build();
        }
        Request.Builder builder = new Request.Builder().url(param.getUrl());
        for (Map.Entry<String, String> header : param.getRequestHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        byte[] data = param.getRequestData().getBytes(StandardCharsets.UTF_8);
        if (param.isGzip()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(data);
            }
            data = out.toByteArray();
            builder.header("Content-Encoding", "gzip");
        }
        String type = param.getRequestHeaders().get("Content-Type");
        builder.post(RequestBody.create(data, MediaType.parse(type == null ? "application/json; charset=utf-8" : type)));
        Call call = client.newCall(builder.build());
        currentCall = call;
        try (Response response = call.execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new HttpStatusException("http status " + response.code() + ": " + body);
            }
            return body;
        }
    }

    private static final class HttpStatusException extends IOException {
        HttpStatusException(String message) {
            super(message);
        }
    }
}
