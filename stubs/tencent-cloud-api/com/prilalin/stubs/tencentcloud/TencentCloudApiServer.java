// Small working replacement of the Tencent Cloud OCR and FaceID APIs (their servers can't be had): checks the TC3-HMAC-SHA256 signature on 127.0.0.1.
package com.prilalin.stubs.tencentcloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilalin.stubs.ekycbackend.LocalJsonServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One server for both services (the Host header names which). Credentials and the fields each
 * OCR action reads come from {@code tencent-cloud-api.json} beside this folder. A request passes
 * when its Authorization header carries a valid TC3 signature by a known secret id, over the
 * content-type and host headers it sent, dated within five minutes, with the matching X-TC-Token.
 * An image counts as readable when it decodes as a JPEG or PNG.
 */
public final class TencentCloudApiServer extends LocalJsonServer {
    public static final String DATA_FILE = "stubs/tencent-cloud-api/tencent-cloud-api.json";
    /**
     * This pattern accepts only the exact SignedHeaders list "content-type;host", so a request
     * that also signs other headers, such as x-tc-action, fails here. The real Tencent Cloud API
     * 3.0 service accepts any signed header list that includes those two.
     */
    private static final Pattern AUTHORIZATION = Pattern.compile(
            "TC3-HMAC-SHA256 Credential=([^/]+)/(\\d{4}-\\d{2}-\\d{2})/([^/]+)/tc3_request, SignedHeaders=content-type;host, Signature=([0-9a-f]{64})");

    /** Card verification tokens and how many polls each still answers PROCESSING. */
    private final Map<String, Integer> verifications = new ConcurrentHashMap<>();

    private TencentCloudApiServer() throws IOException {
        super(DATA_FILE);
    }

    public static TencentCloudApiServer start() throws IOException {
        return new TencentCloudApiServer();
    }

    /** The reply: {"Response": {…, "RequestId"}}. */
    @Override
    protected JsonObject answer(HttpExchange exchange, String body) {
        JsonObject response;
        try {
            response = respond(exchange, body);
        } catch (RuntimeException e) {
            response = error("InvalidParameter", String.valueOf(e.getMessage()));
        }
        response.addProperty("RequestId", UUID.randomUUID().toString());
        JsonObject reply = new JsonObject();
        reply.add("Response", response);
        return reply;
    }

    private JsonObject respond(HttpExchange exchange, String body) {
        String authFailure = checkSignature(exchange, body);
        if (authFailure != null) {
            // Every authentication failure is reported as AuthFailure.SignatureFailure in this
            // stub. The real API answers AuthFailure.SignatureExpire for a stale timestamp,
            // AuthFailure.SecretIdNotFound for an unknown secret id and AuthFailure.TokenFailure
            // for a wrong token.
            return error("AuthFailure.SignatureFailure", authFailure);
        }
        // Only X-TC-Action is read; X-TC-Version and X-TC-Region are ignored, whereas the real API
        // requires X-TC-Version as a common parameter.
        String action = exchange.getRequestHeaders().getFirst("X-TC-Action");
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        if ("ApplyCardVerification".equals(action)) {
            if (!isImage(text(request.get("ImageBase64Front")))) {
                return error("FailedOperation.ImageDecodeFailed", "ImageBase64Front");
            }
            JsonObject verification = data.getAsJsonObject("verification");
            String token = UUID.randomUUID().toString();
            verifications.put(token, verification.get("PendingPolls").getAsInt());
            JsonObject out = new JsonObject();
            out.addProperty("CardVerificationToken", token);
            out.addProperty("AsyncCardVerificationMaxPollingTimes", verification.get("MaxPollingTimes").getAsInt());
            out.addProperty("AsyncCardVerificationWaitTime", verification.get("WaitTime").getAsInt());
            out.addProperty("AsyncCardVerificationPollingWaitTime", verification.get("PollingWaitTime").getAsInt());
            return out;
        }
        if ("GetCardVerificationResult".equals(action)) {
            String token = request.get("CardVerificationToken").getAsString();
            Integer pending = verifications.get(token);
            if (pending == null) {
                return error("InvalidParameterValue.CardVerificationToken", "unknown token");
            }
            if (pending > 0) {
                verifications.put(token, pending - 1);
                JsonObject out = new JsonObject();
                out.addProperty("Status", "PROCESSING");
                return out;
            }
            verifications.remove(token);
            return data.getAsJsonObject("verification").getAsJsonObject("Result").deepCopy();
        }
        JsonObject fields = action == null ? null : data.getAsJsonObject("actions").getAsJsonObject(action);
        if (fields == null) {
            return error("InvalidAction", "action " + action + " is not served");
        }
        if (!isImage(text(request.get("ImageBase64")))) {
            return error("FailedOperation.ImageDecodeFailed", "ImageBase64");
        }
        return fields.deepCopy();
    }

    /** Returns null when the request is signed right, else why not. */
    private String checkSignature(HttpExchange exchange, String body) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String host = exchange.getRequestHeaders().getFirst("Host");
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String timestamp = exchange.getRequestHeaders().getFirst("X-TC-Timestamp");
        Matcher m = authorization == null ? null : AUTHORIZATION.matcher(authorization);
        if (m == null || !m.matches() || host == null || contentType == null || timestamp == null) {
            return "Authorization, Host, Content-Type or X-TC-Timestamp missing or malformed";
        }
        JsonObject credential = data.getAsJsonObject("credentials").getAsJsonObject(m.group(1));
        if (credential == null) {
            return "unknown SecretId";
        }
        String token = credential.has("Token") ? credential.get("Token").getAsString() : "";
        String sentToken = exchange.getRequestHeaders().getFirst("X-TC-Token");
        if (!token.isEmpty() && !token.equals(sentToken)) {
            return "X-TC-Token does not match";
        }
        long seconds = Long.parseLong(timestamp);
        if (Math.abs(System.currentTimeMillis() / 1000 - seconds) > 300) {
            return "X-TC-Timestamp expired";
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = day.format(new Date(seconds * 1000));
        String service = host.split("\\.")[0];
        if (!date.equals(m.group(2)) || !service.equals(m.group(3))) {
            return "credential scope does not match date or service";
        }
        try {
            // The canonical request is fixed to POST on path "/" with an empty query string, so
            // only signed POST bodies can pass. The real TC3-HMAC-SHA256 scheme also accepts GET
            // requests signed over their query string.
            String canonicalRequest = "POST\n/\n\ncontent-type:" + contentType + "\nhost:" + host + "\n\ncontent-type;host\n" + sha256Hex(body);
            String stringToSign = "TC3-HMAC-SHA256\n" + timestamp + "\n" + date + "/" + service + "/tc3_request\n" + sha256Hex(canonicalRequest);
            byte[] key = hmac(("TC3" + credential.get("SecretKey").getAsString()).getBytes(StandardCharsets.UTF_8), date);
            key = hmac(hmac(key, service), "tc3_request");
            String expected = hex(hmac(key, stringToSign));
            return expected.equals(m.group(4)) ? null : "signature does not match";
        } catch (Exception e) {
            return "signature check failed: " + e.getMessage();
        }
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static JsonObject error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        error.addProperty("Message", message);
        JsonObject out = new JsonObject();
        out.add("Error", error);
        return out;
    }

    private static byte[] hmac(byte[] key, String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256Hex(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }
}
