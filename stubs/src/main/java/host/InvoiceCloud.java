// Stand-in for the invoice-cloud API (an outside server that can't be had here): a small HTTP server on
// 127.0.0.1 that checks each request's sign or secret against the clients it was started with: /base/oauth/token
// and the image service's /archivebase/scan/login/token (sign), /api/getAppToken.do (appSecret), /api/login.do (app token).
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class InvoiceCloud {
    private final HttpServer server;
    private final JSONObject clients;
    private final Set<String> appTokens = ConcurrentHashMap.newKeySet();

    /** clients: {"clients": [{"client_id", "client_secret"}], "apps": [{"appId", "appSecret"}]} */
    public InvoiceCloud(int port, JSONObject clients) throws IOException {
        this.clients = clients;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject find(String list, String idKey, String id) {
        JSONArray rows = clients.getJSONArray(list);
        if (rows != null) {
            for (Object r : rows) {
                if (id != null && id.equals(((JSONObject) r).getString(idKey))) {
                    return (JSONObject) r;
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            body = JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
        if (body == null) {
            body = new JSONObject();
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject answer = new JSONObject();
        boolean image = path.endsWith("/archivebase/scan/login/token");
        if (path.endsWith("/base/oauth/token") || image) {
            // 影像服务的取令牌接口用 clientId，开放平台用 client_id；签名都是 md5(id + secret + timestamp)
            JSONObject client = find("clients", "client_id", body.getString(image ? "clientId" : "client_id"));
            String expected = client == null ? null
                    : DigestUtils.md5Hex(client.getString("client_id") + client.getString("client_secret") + body.getString("timestamp"));
            if (expected != null && expected.equals(body.getString("sign"))) {
                answer.put("errcode", "0000");
                answer.put("data", map("access_token", java.util.UUID.randomUUID().toString()));
            } else {
                status = 401;
                answer.put("errcode", "1001");
                answer.put("description", "签名错误");
            }
        } else if (path.endsWith("/api/getAppToken.do")) {
            JSONObject app = find("apps", "appId", body.getString("appId"));
            boolean ok = app != null && app.getString("appSecret").equals(body.getString("appSecret"));
            String token = ok ? java.util.UUID.randomUUID().toString() : null;
            if (ok) {
                appTokens.add(token);
            }
            answer.put("success", ok);
            answer.put("error_code", ok ? "0" : "1");
            answer.put("data", ok ? map("app_token", token) : new JSONObject());
        } else if (path.endsWith("/api/login.do")) {
            String apptoken = body.getString("apptoken");
            boolean ok = apptoken != null && appTokens.contains(apptoken);
            JSONObject data = map("success", String.valueOf(ok));
            data.put("error_code", ok ? "0" : "1");
            if (ok) {
                data.put("access_token", java.util.UUID.randomUUID().toString());
            }
            answer.put("success", ok);
            answer.put("data", data);
        } else {
            status = 404;
            answer.put("errcode", "404");
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject map(String key, Object value) {
        JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }
}
