// Shared part of the eKYC area's local replacement servers (eKYC backend, Tencent Cloud APIs): JSON over HTTP on 127.0.0.1.
package com.prilalin.stubs.ekycbackend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Reads its data file, listens on a free loopback port and answers every request with the JSON
 * object {@link #answer} makes of it.
 */
public abstract class LocalJsonServer {
    protected final JsonObject data;
    private final HttpServer server;

    protected LocalJsonServer(String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataFile).toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The reply to one request; body is its UTF-8 text. */
    protected abstract JsonObject answer(HttpExchange exchange, String body);

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:40123. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] bytes = new Gson().toJson(answer(exchange, body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Whether base64 text decodes to a JPEG or PNG file. */
    protected static boolean isImage(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            boolean jpeg = bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
            boolean png = bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
            return jpeg || png;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
