// Stand-in for the payment server, which can't be had here: a small HTTP server on loopback.
// smc/auth.htm answers a device authentication with return code 0 (a test's own call can set
// another), a fresh ticket, a ticket version, the phone numbers it was sent and its RSA public
// key. hybridpay.htm stands for billing: whatever it gets, it answers that the order is unpaid.
// It prints each request and answer, and keeps the requests for the tests.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentServer {
    public final KeyPair keys;
    /** Each request as "path body". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String returnCode = "0";
    private final HttpServer server;

    public PaymentServer() throws IOException, NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/smc/auth.htm", exchange -> answer(exchange, this::authenticate));
        server.createContext("/hybridpay.htm", exchange -> answer(exchange, body -> unpaid()));
        server.start();
    }

    /** For tests only: the return code that the following authentications answer. */
    public void answerWith(String code) {
        returnCode = code;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private interface Answer {
        Map<String, Object> to(String body) throws JSONException;
    }

    private void answer(HttpExchange exchange, Answer answer) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestURI().getPath() + " " + body);
        System.out.println("server <- " + exchange.getRequestURI() + " " + body);
        byte[] json;
        try {
            json = new JSONObject(answer.to(body)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            json = new byte[0];
        }
        System.out.println("server -> " + new String(json, StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(json.length == 0 ? 400 : 200, json.length == 0 ? -1 : json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    private Map<String, Object> authenticate(String body) throws JSONException {
        JSONObject request = new JSONObject(body);
        Map<String, Object> answer = new TreeMap<>();
        answer.put("returnCode", returnCode);
        answer.put("returnMsg", "0".equals(returnCode) ? "ok" : "code " + returnCode);
        answer.put("ticket", UUID.randomUUID().toString());
        answer.put("ticketVersion", "1");
        answer.put("phoneNo1", request.optString("phoneNo1"));
        answer.put("phoneNo2", request.optString("phoneNo2"));
        answer.put("pubKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        return answer;
    }

    private static Map<String, Object> unpaid() {
        Map<String, Object> answer = new TreeMap<>();
        answer.put("returnCode", "0");
        answer.put("payStatus", "UNPAID");
        answer.put("returnMsg", "the order is not paid");
        return answer;
    }
}
