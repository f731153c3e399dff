// Stand-in for the platform SDK's servers (login, order, pay notify) and for the address lookup
// that AppActivityBase.getNetIp calls. start() serves them on this machine and points the JVM's
// http proxy (http.proxyHost/http.proxyPort) at it, so the code's http hosts reach it unchanged.
// Answers come from the request: a pid from the ticket, a new trade code for each order, a paid
// mark for a trade code it issued; a request that lacks what it needs is refused with a code.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Serves four paths on a free loopback port. /ip echoes the caller's address. /v1/login gives the
 * floorMod of the ticket's hash by 1000000000 as the pid, so ticket "a" gets pid "97". /ymn/create
 * issues codes such as T<millis>-1 into issued, and /v1/notify moves an issued code into paid. A
 * body that fails to parse gets status 200 with a code-400 JSON, and an unknown path gets 404.
 */
public class SdkServerStub {
    public static final String NOTIFY_URL = "http://pay-test.sdk.example/v1/notify";
    public static final Set<String> issued = ConcurrentHashMap.newKeySet();
    public static final Set<String> paid = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger sOrders = new AtomicInteger();
    private static HttpServer sServer = null;

    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sServer.createContext("/", SdkServerStub::handle);
        sServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sServer.getAddress().getPort()));
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        int status = 200;
        try {
            if (path.equals("/ip")) {
                answer = exchange.getRemoteAddress().getAddress().getHostAddress();
            } else if (path.equals("/v1/login")) {
                answer = login(body(exchange));
            } else if (path.equals("/ymn/create")) {
                answer = createOrder(body(exchange));
            } else if (path.equals("/v1/notify")) {
                answer = notifyPaid(body(exchange));
            } else {
                status = 404;
                answer = "not found";
            }
        } catch (Exception e) {
            answer = "{\"code\":400,\"msg\":\"bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JSONObject body(HttpExchange exchange) throws Exception {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    private static String refuse(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("data", data).put("ext", new JSONObject()).toString();
    }

    private static String login(JSONObject request) throws Exception {
        JSONObject data = request.getJSONObject("data");
        String ticket = data.optString("token");
        if (ticket.isEmpty() || data.optString("app_id").isEmpty() || data.optString("platform_id").isEmpty()) {
            return refuse(1001, "missing ticket, app id or platform");
        }
        String pid = String.valueOf(Math.floorMod(ticket.hashCode(), 1000000000));
        return ok(new JSONObject().put("pid", pid).put("ticket", ticket).put("platform_name", data.optString("platform_name")));
    }

    private static String createOrder(JSONObject request) throws Exception {
        JSONObject data = request.getJSONObject("data");
        if (request.optString("pid").isEmpty() || data.optString("order_id").isEmpty()) {
            return refuse(2001, "missing pid or order id");
        }
        String tradeCode = "T" + System.currentTimeMillis() + "-" + sOrders.incrementAndGet();
        issued.add(tradeCode);
        return ok(new JSONObject().put("trade_code", tradeCode).put("client_callback", "")
                .put("platform_callback", "").put("platform_notify_url", NOTIFY_URL));
    }

    private static String notifyPaid(JSONObject request) throws Exception {
        String tradeCode = request.optString("order_id");
        if (!issued.contains(tradeCode)) {
            return refuse(3001, "unknown order " + tradeCode);
        }
        paid.add(tradeCode);
        return "OK";
    }
}
