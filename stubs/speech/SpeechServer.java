// Stand-in for the speech recognition and translation engine that the transcription library calls
// (POST recognize/{lang} with the form field audio_url, POST translate/{lang} with the form field text),
// an HTTP server on a loopback port.
package speech;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recognition reads the audio at audio_url (file: or http:) and takes the words it carries as UTF-8
 * text: a voice file made of printable text is "heard" as that text, any other (or empty) audio as
 * nothing, and audio that cannot be read is a failure (500). Translation answers the text marked
 * with the target language ("[en] text") and the direction "auto-en". Every request is kept
 * (getRequests). Run: main, port from -Dspeech.port or SPEECH_PORT (0 or unset: a free port,
 * printed).
 */
public class SpeechServer {

    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws Exception {
        String setting = System.getProperty("speech.port", System.getenv("SPEECH_PORT"));
        int port = setting == null || setting.isEmpty() ? 0 : Integer.parseInt(setting);
        SpeechServer server = new SpeechServer();
        server.start(port);
        System.out.println("Speech server listening on 127.0.0.1:" + server.getPort());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/recognize/", this::recognize);
        server.createContext("/translate/", this::translate);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The base URL the transcription library takes (with the closing slash).
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * "recognize/ru-RU" or "translate/en", one per request received.
     */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private void recognize(HttpExchange exchange) throws IOException {
        String lang = lastSegment(exchange);
        Map<String, String> form = readForm(exchange);
        record("recognize/" + lang);
        String text;
        try {
            text = heard(readAll(new URL(form.get("audio_url")).openStream()));
        } catch (IOException | RuntimeException e) {
            reply(exchange, 500, object("error", String.valueOf(e.getMessage())));
            return;
        }
        reply(exchange, 200, object("transcription", text));
    }

    private void translate(HttpExchange exchange) throws IOException {
        String lang = lastSegment(exchange);
        Map<String, String> form = readForm(exchange);
        record("translate/" + lang);
        String text = form.get("text");
        if (text == null) {
            reply(exchange, 400, object("error", "no text"));
            return;
        }
        JsonObject answer = object("lang", "auto-" + lang);
        answer.addProperty("code", 200);
        JsonArray texts = new JsonArray();
        texts.add("[" + lang + "] " + text);
        answer.add("text", texts);
        reply(exchange, 200, answer);
    }

    private synchronized void record(String request) {
        requests.add(request);
    }

    /**
     * The audio's words: its bytes as UTF-8 when they are printable text, else nothing.
     */
    private static String heard(byte[] audio) {
        String text = new String(audio, StandardCharsets.UTF_8).trim();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isISOControl(c) && !Character.isWhitespace(c) || c == '\uFFFD') {
                return "";
            }
        }
        return text;
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static JsonObject object(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    private static void reply(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
