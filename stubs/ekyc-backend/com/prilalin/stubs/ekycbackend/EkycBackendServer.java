// Small working replacement of the eKYC backend (its server can't be had): serves the paths the eKYC flow calls on 127.0.0.1.
package com.prilalin.stubs.ekycbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tokens, their card OCR config and try count, and the fields each card type is read as come from
 * {@code ekyc-backend.json} beside this folder. Every request names its token as the query
 * parameter {@code token}; an unknown token gets code 1002. A card image is recognised when it
 * decodes as a JPEG or PNG; each failed read uses up one try.
 */
public final class EkycBackendServer extends LocalJsonServer {
    public static final String DATA_FILE = "stubs/ekyc-backend/ekyc-backend.json";

    private EkycBackendServer() throws IOException {
        super(DATA_FILE);
    }

    public static EkycBackendServer start() throws IOException {
        return new EkycBackendServer();
    }

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /** Per-token state: tries left, the last recognised card, a pending async job. */
    static final class Session {
        int tryTimes;
        JsonObject lastCard;
        JsonObject asyncJob;
        int pendingPolls;
    }

    @Override
    protected JsonObject answer(HttpExchange exchange, String body) {
        try {
            return route(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery(), "token"), body);
        } catch (RuntimeException e) {
            return result(400, "bad request: " + e.getMessage());
        }
    }

    private JsonObject route(String path, String token, String body) {
        JsonObject tokenData = token == null || !data.getAsJsonObject("tokens").has(token)
                ? null : data.getAsJsonObject("tokens").getAsJsonObject(token);
        if (tokenData == null) {
            return result(1002, "token not found");
        }
        Session session = sessions.computeIfAbsent(token, t -> {
            Session s = new Session();
            s.tryTimes = tokenData.get("TryTimes").getAsInt();
            return s;
        });
        switch (path) {
            case "/api/v1/ekyc/config":
                return config(token, tokenData, body);
            case "/api/v1/crypt/card/ocr":
                return syncOcr(session, tokenData, JsonParser.parseString(body).getAsJsonObject());
            case "/api/v1/crypt/card/ocr/async":
                return asyncOcr(session, tokenData, JsonParser.parseString(body).getAsJsonObject());
            case "/api/v1/crypt/card/ocr/asyncresult":
                return asyncResult(session);
            case "/api/v1/crypt/card/ocr/edit":
                return edit(session, JsonParser.parseString(body).getAsJsonObject());
            case "/api/v1/liveness/compare":
                return compare(session, JsonParser.parseString(body).getAsJsonObject());
            default:
                return result(404, "unknown path " + path);
        }
    }

    private JsonObject config(String token, JsonObject tokenData, String body) {
        JsonElement bodyToken = JsonParser.parseString(body).getAsJsonObject().get("token");
        if (bodyToken == null || !token.equals(bodyToken.getAsString())) {
            return result(1003, "token in body does not match");
        }
        JsonObject reply = result(0, "");
        JsonObject payload = new JsonObject();
        payload.add("CardOCRConfig", tokenData.getAsJsonObject("CardOCRConfig").deepCopy());
        reply.add("data", payload);
        return reply;
    }

    private JsonObject syncOcr(Session session, JsonObject tokenData, JsonObject request) {
        String cardType = request.get("IdCardType").getAsString();
        JsonObject reply = result(0, "");
        reply.add("data", read(session, tokenData, cardType, request.get("ImageBase64").getAsString(), false));
        return reply;
    }

    private JsonObject asyncOcr(Session session, JsonObject tokenData, JsonObject request) {
        JsonElement front = request.get("ImageBase64Front");
        if (front == null) {
            return result(1004, "ImageBase64Front is missing");
        }
        String cardType = tokenData.getAsJsonObject("CardOCRConfig").get("CardType").getAsString();
        JsonElement back = request.get("ImageBase64Back");
        JsonObject job = read(session, tokenData, cardType, front.getAsString(), true);
        if (back != null && job.get("ResultCode").getAsInt() == 0 && !isImage(back.getAsString())) {
            job = read(session, tokenData, cardType, back.getAsString(), true);
        }
        session.asyncJob = job;
        session.pendingPolls = tokenData.has("AsyncPendingPolls") ? tokenData.get("AsyncPendingPolls").getAsInt() : 0;
        return result(0, "");
    }

    private JsonObject asyncResult(Session session) {
        if (session.asyncJob == null) {
            return result(1005, "no card OCR job");
        }
        JsonObject reply = result(0, "");
        if (session.pendingPolls > 0) {
            session.pendingPolls--;
            JsonObject pending = new JsonObject();
            pending.addProperty("ResultCode", 3003);
            pending.addProperty("TryTimes", session.tryTimes);
            reply.add("data", pending);
            return reply;
        }
        reply.add("data", session.asyncJob);
        session.asyncJob = null;
        return reply;
    }

    private JsonObject edit(Session session, JsonObject request) {
        JsonElement content = request.get("OcrContent");
        if (session.lastCard == null) {
            return result(1006, "no recognised card to edit");
        }
        if (content == null || !content.isJsonObject() || content.getAsJsonObject().size() == 0) {
            return result(1007, "OcrContent is empty");
        }
        return result(0, "");
    }

    private JsonObject compare(Session session, JsonObject request) {
        JsonObject payload = new JsonObject();
        JsonElement live = request.get("LiveData");
        boolean ok = session.lastCard != null && live != null && !live.getAsString().isEmpty();
        payload.addProperty("ResultCode", ok ? "0" : "1001");
        payload.addProperty("TryTimes", session.tryTimes);
        JsonObject reply = result(0, ok ? "" : "no card or no live data");
        reply.add("data", payload);
        return reply;
    }

    /**
     * Reads one card image: the fields of the card type when it is an image, else an image error
     * that uses up a try. numericCode gives ResultCode as a number, as the async poll reply has it.
     */
    private JsonObject read(Session session, JsonObject tokenData, String cardType, String imageBase64, boolean numericCode) {
        JsonObject out = new JsonObject();
        JsonObject card = data.getAsJsonObject("cards").getAsJsonObject(cardType);
        if (card == null || !isImage(imageBase64)) {
            session.tryTimes = Math.max(0, session.tryTimes - 1);
            out.addProperty("ResultCode", card == null ? "FailedOperation.UnsupportedCardType" : "FailedOperation.ImageDecodeFailed");
            out.addProperty("ResultMsg", card == null ? "card type " + cardType : "image");
            out.addProperty("TryTimes", session.tryTimes);
            return out;
        }
        if (numericCode) {
            out.addProperty("ResultCode", 0);
        } else {
            out.addProperty("ResultCode", "0");
        }
        out.addProperty("TryTimes", session.tryTimes);
        out.add("CardInfo", card.getAsJsonObject("CardInfo").deepCopy());
        out.add("WarnCardInfos", card.has("WarnCardInfos") ? card.getAsJsonArray("WarnCardInfos").deepCopy() : new JsonArray());
        out.addProperty("DisableChangeOcrResult", tokenData.get("DisableChangeOcrResult").getAsBoolean());
        session.lastCard = out;
        return out;
    }

    private static JsonObject result(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
