/*
 * Stand-in for the SDK's platform server, which can't be had here: a small working replacement
 * on this machine (the JDK's HTTP server, loopback only). It checks each request's signature
 * (key AppConfig.SECRETTOKEN + AppConfig.appKey), answers fuseLogin with the platform account for
 * the channel uid, getAdId from the ad table in stubs/ad_table.txt, and keeps and logs the role
 * reports of setExtData. A bad signature gets HTTP 403.
 * Start: java -cp target/classes:<gson> stubs.PlatformServer [port], or see the README.
 */
package stubs;

import com.EldaLio.config.AppConfig;
import com.EldaLio.remote.retrofit.util.TransformUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformServer {
    /** the role reports received */
    public final List<Map<String, String>> roles = new CopyOnWriteArrayList<>();
    private final Map<String, String> accounts = new HashMap<>(); //  channel uid -> platform account
    private final Map<String, String[]> adTable = new HashMap<>(); //  name -> {ad id, type}
    private final Gson gson = new Gson();
    private final String key;
    private final HttpServer server;

    public PlatformServer(int port, String key, String adTableFile) throws IOException {
        this.key = key;
        for (String line : Files.readAllLines(Paths.get(adTableFile))) {
            String[] cols = line.trim().split("\\s+");
            if (cols.length == 3 && !line.startsWith("#")) {
                adTable.put(cols[0], new String[]{cols[1], cols[2]});
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params;
        try {
            params = gson.fromJson(body, new TypeToken<Map<String, String>>() {}.getType());
        } catch (RuntimeException e) {
            params = null;
        }
        int status = 200;
        Object reply;
        if (params == null || !TransformUtil.sign(params, key).equals(params.get("sign"))) {
            status = 403;
            reply = "签名错误";
        } else {
            switch (exchange.getRequestURI().getPath()) {
                case "/fuseLogin":
                    reply = login(params);
                    break;
                case "/getAdId":
                    reply = adId(params.get("name"));
                    break;
                case "/setExtData":
                    roles.add(params);
                    System.out.println("role report: " + params);
                    reply = "{\"code\":0}";
                    break;
                default:
                    status = 404;
                    reply = "no such request";
            }
        }
        if (reply == null) {
            status = 400;
            reply = "登录参数错误";
        }
        byte[] out = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** the platform account for the channel uid, made at its first login; null without uid or token */
    private synchronized Map<String, String> login(Map<String, String> params) {
        String uid = params.get("uid");
        if (uid == null || uid.isEmpty() || params.get("token") == null || params.get("token").isEmpty()) {
            return null;
        }
        String userId = accounts.computeIfAbsent(uid, u -> String.valueOf(100001 + accounts.size()));
        String userName = params.get("userName");
        Map<String, String> account = new LinkedHashMap<>();
        account.put("userId", userId);
        account.put("userName", userName == null || userName.isEmpty() ? "player" + userId : userName);
        account.put("token", UUID.randomUUID().toString());
        return account;
    }

    private Map<String, Object> adId(String name) {
        String[] row = adTable.get(name);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Adv", row == null ? "" : row[0]);
        reply.put("Type", row == null ? 0 : Integer.parseInt(row[1]));
        reply.put("Msg", row == null ? "广告位 " + name + " 未配置" : "");
        return reply;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        PlatformServer server = new PlatformServer(port, AppConfig.SECRETTOKEN + AppConfig.appKey, "stubs/ad_table.txt");
        System.out.println("platform server stand-in on http://localhost:" + server.getPort() + "/");
    }
}
