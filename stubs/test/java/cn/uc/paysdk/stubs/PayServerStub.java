// Stand-in for the pay server (billing), which is not rebuilt: an HTTP server on loopback that
// answers the pay API's services from orders it keeps in memory. Its order query answers unpaid
// until a test's own call to markPaid marks that trade paid.
package cn.uc.paysdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PayServerStub {
    private final HttpServer server;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final Set<String> synced = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextTrade = new AtomicInteger(1);

    public PayServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    public void markPaid(String tradeId) {
        paid.add(tradeId);
    }

    /** The parameters of each request of a service, in the order they came. */
    public List<Map<String, String>> requests(String service) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        synchronized (requests) {
            for (Map<String, String> params : requests) {
                if (service.equals(params.get("service"))) {
                    found.add(params);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        requests.add(params);
        byte[] answer;
        try {
            answer = answer(params).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject answer(Map<String, String> params) throws JSONException {
        String tradeId = params.get("trade_id");
        JSONObject data = new JSONObject();
        switch (String.valueOf(params.get("service"))) {
            case "order.create":
                double amount;
                try {
                    amount = Double.parseDouble(params.get("amount"));
                } catch (RuntimeException e) {
                    amount = 0;
                }
                if (amount <= 0) {
                    return error(4001, "amount must be a positive number");
                }
                tradeId = "T" + nextTrade.getAndIncrement();
                data.put("trade_id", tradeId);
                data.put("order_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                data.put("pay_info", "trade_id=" + tradeId + "&amount=" + params.get("amount"));
                return ok(data);
            case "order.query":
                data.put("trade_id", tradeId);
                data.put("paid", paid.contains(tradeId));
                return ok(data);
            case "order.report":
                return ok(data);
            case "order.sync":
                return synced.add(tradeId) ? ok(data) : error(4108, "order already synced");
            default:
                return error(4000, "unknown service");
        }
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", "ok").put("code", 0).put("message", "").put("data", data);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("status", "fail").put("code", code).put("message", message);
    }
}
