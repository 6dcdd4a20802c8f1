// Stand-in for the speech-recognition server, which can't be had here (and no served package
// recognises speech): a small HTTP server on loopback. It recognises no words: its answer says how
// much sound above silence it has heard in the session so far, worked out from the 16-bit PCM it
// received; partial until the session's last request, then final (no sound at all: no result). It
// sets a session cookie on a client that sends none.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SpeechServer {
    private static final int BYTES_PER_10MS = 320;
    private static final double SOUND_RMS = 300;
    private final Map<String, long[]> sessions = new ConcurrentHashMap<>();
    private final int port;
    private HttpServer server;

    public SpeechServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        server.createContext("/asr", this::recognise);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + port + "/asr";
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts again on the same port. */
    public void restart() throws IOException {
        server.stop(0);
        server = new SpeechServer(port).server;
    }

    private void recognise(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String session = parameter(query, "sessionid");
        boolean last = "1".equals(parameter(query, "last"));
        byte[] pcm = exchange.getRequestBody().readAllBytes();
        long[] heard = sessions.computeIfAbsent(session, k -> new long[2]);
        for (int at = 0; at + BYTES_PER_10MS <= pcm.length; at += BYTES_PER_10MS) {
            double sum = 0;
            for (int i = at; i < at + BYTES_PER_10MS; i += 2) {
                int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                sum += (double) sample * sample;
            }
            heard[0] += Math.sqrt(sum / (BYTES_PER_10MS / 2)) > SOUND_RMS ? 10 : 0;
            heard[1] += 10;
        }
        JSONArray nbest = new JSONArray();
        if (!last || heard[0] > 0) {
            nbest.put(new JSONObject(Collections.singletonMap("result", "heard " + heard[0] + " ms of sound in " + heard[1] + " ms")));
        }
        if (exchange.getRequestHeaders().getFirst("Cookie") == null) {
            exchange.getResponseHeaders().add("Set-Cookie", "ASRSESSION=" + UUID.randomUUID() + "; Path=/");
        }
        if (last) {
            sessions.remove(session);
        }
        byte[] answer = new JSONObject(Collections.singletonMap("nbest", nbest)).toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    static String parameter(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }
}
